/*
 * Runs a remote peer's file operations on the device over two encrypted BlastSocket connections: a
 * command thread reads one-byte opcodes to create, rename, delete, list and measure entries, and a
 * data thread streams whole files in either direction with resume support. Both threads share one
 * FileBrowser, and relative names are joined to its current path. Requests that change files or
 * start a transfer are shown through the callback, and the thread then waits on ConfirmFlags or
 * ChoiceFlags until setConfirm or setChoice wakes it, unless the automatic flag answers at once.
 * connect() opens only the command socket, and command opcode 14 connects and starts a fresh data
 * thread.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

public class FileTransfer {

	/**
	 * Monitor and answer slot for command-channel prompts: a handler waits on this object, and
	 * setConfirm writes confirmed and notifies it. When automatic is set, handlers mark the
	 * request confirmed without prompting.
	 */
	class ConfirmFlags {

		public boolean confirmed = false;
		public boolean automatic = false;

		private ConfirmFlags() {
		}
	}

	/**
	 * Monitor and answer slot for data-channel prompts, shared by transfers and data-channel
	 * directory creation. setChoice can also switch on automatic mode for a batch of transfers.
	 */
	class ChoiceFlags {

		public boolean confirmed = false;
		public boolean automatic = false;
		/**
		 * Number of transfers left in an automatic batch; consumeChoice decrements it after each
		 * transfer and ends the batch once it drops below 1.
		 */
		public int count = 0;

		private ChoiceFlags() {
		}
	}

	/**
	 * Serves the command connection: each loop pass reads one opcode and runs its handler, which
	 * reads its own arguments from the same socket and writes its reply.
	 */
	class CommandThread extends Thread {

		/**
		 * Assigned by connect; it stays null until connect is called, and run's cleanup checks for
		 * that.
		 */
		private BlastSocket socket;

		private CommandThread() {
		}

		/**
		 * The loop checks the interrupt flag only between opcodes, so a stop takes effect after
		 * the current handler returns or a socket read fails.
		 */
		@Override
		public void run() {
			try {
				do {
					dispatch();
				} while (!Thread.interrupted());
				// Turns a normal loop exit into an exception so that it goes through the same
				// cleanup as a failure: close the socket, then callback.stop.
				throw new InterruptedException();
			} catch (Exception err) {
				if (socket != null && socket.isConnected()) {
					socket.close();
				}
				callback.stop();
				Logger.error("AnySupport", String.format("[FileTansfer] Command Thread Disconnected <error : %s>", err.toString()));
			}
		}

		/**
		 * Blocks until one opcode byte arrives. Each handler must consume exactly the bytes its
		 * request carries; otherwise the next opcode is read from the middle of a payload.
		 */
		private void dispatch() throws InterruptedException, IOException {
			byte[] buffer = new byte[1];
			socket.receiveFully(buffer);
			Logger.error("AnySupport", String.format("[FileTansfer] Command Socket <command : %d>", buffer[0]));
			switch (buffer[0]) {
				case 3:
					makeDirectory();
					break;
				case 4:
					renameEntry();
					break;
				case 5:
					deletePath();
					break;
				case 6:
					deleteFile();
					break;
				case 7:
					changeDirectory();
					break;
				case 8:
					sendTotalBytes();
					break;
				case 9:
					sendFreeBytes();
					break;
				case 10:
					sendCurrentPath();
					break;
				case 11:
					sendDirectoryInfo();
					break;
				case 12:
					sendRoot();
					break;
				case 13:
					sendFileSize();
					break;
				case 14:
					restartDataThread();
					break;
				// The payload of an unknown opcode, if it has one, is not read.
				default:
					Logger.error("AnySupport", String.format("[FileTansfer] Command Socket <unknown command : %d>", buffer[0]));
					Thread.interrupted();
					break;
			}
		}

		/**
		 * A Thread object can be started only once, so reconnecting builds a new DataThread
		 * instead of reusing the stopped one. The new thread starts only if its socket connects.
		 */
		private void restartDataThread() {
			stopDataThread();
			dataThread = new DataThread();
			if (dataThread.connect(settings.relayIp, settings.relayPort, settings.serverNumber)) {
				startDataThread();
			}
		}

		/**
		 * Request: a 2-byte byte count, then the UTF-16LE name. A name without any slash is joined
		 * to the current path. Then runs of slashes are collapsed, e.g. "/sdcard/" + "/" + "new"
		 * gives "/sdcard//new", which becomes "/sdcard/new".
		 */
		private void makeDirectory() throws IOException, InterruptedException {
			byte[] lenBuf = new byte[2];
			socket.receiveFully(lenBuf);
			short nameLen = ByteUtils.readShort(lenBuf, 0);
			byte[] nameBuf = new byte[nameLen];
			socket.receiveFully(nameBuf);

			String currentPath = browser.getCurrentPath();
			String path = new String(nameBuf, charsetName);
			if (!path.contains("/")) {
				path = currentPath + "/" + path;
			}
			path = path.replaceAll("///", "/");
			path = path.replaceAll("//", "/");

			// wait() releases the monitor, so setConfirm on another thread can enter, set
			// confirmed and notifyAll. In automatic mode no prompt is shown and the request counts
			// as confirmed.
			synchronized (confirmFlags) {
				if (!confirmFlags.automatic) {
					callback.showMessage(3, 0, path);
					confirmFlags.wait();
				} else {
					confirmFlags.confirmed = true;
				}
			}

			byte[] response = new byte[1];

			// 0: success, 23: canceled
			if (confirmFlags.confirmed) {
				FileBrowser.makeDir(path);
				response[0] = 0;
			} else {
				response[0] = 23;
			}

			// The reply goes to the peer before the local file message is shown.
			socket.sendWithLength(response);
			if (confirmFlags.confirmed) {
				callback.showFileMessage(12, path);
			}
		}

		/**
		 * Request: both byte counts come first, then the old name and then the new name. Both
		 * names are joined to the current path, and duplicate slashes are not collapsed here.
		 */
		private void renameEntry() throws IOException, InterruptedException {
			byte[] lenBuf = new byte[2];
			socket.receiveFully(lenBuf);
			short oldNameLen = ByteUtils.readShort(lenBuf, 0);
			byte[] lenBuf2 = new byte[2];
			socket.receiveFully(lenBuf2);
			short newNameLen = ByteUtils.readShort(lenBuf2, 0);

			byte[] oldNameBuf = new byte[oldNameLen];
			socket.receiveFully(oldNameBuf);
			byte[] newNameBuf = new byte[newNameLen];
			socket.receiveFully(newNameBuf);

			String oldName = new String(oldNameBuf, charsetName);
			String newName = new String(newNameBuf, charsetName);

			synchronized (confirmFlags) {
				if (!confirmFlags.automatic) {
					callback.showDialog(4, 0, oldName, newName);
					confirmFlags.wait();
				} else {
					confirmFlags.confirmed = true;
				}
			}

			byte[] response = new byte[1];

			String currentPath = browser.getCurrentPath();
			String oldPath = currentPath + "/" + oldName;
			String newPath = currentPath + "/" + newName;

			if (confirmFlags.confirmed) {
				FileBrowser.renameFile(oldPath, newPath);
				response[0] = 0;
			} else {
				response[0] = 23;
			}

			socket.sendWithLength(response);
			if (confirmFlags.confirmed) {
				callback.showSystemMessage(14, oldPath, newPath);
			}
		}

		/**
		 * Deletes a path built by always joining the name to the current path and collapsing
		 * duplicate slashes. The prompt and the file message show only the bare name as sent.
		 */
		private void deletePath() throws IOException, InterruptedException {
			byte[] lenBuf = new byte[2];
			socket.receiveFully(lenBuf);
			short nameLen = ByteUtils.readShort(lenBuf, 0);
			byte[] nameBuf = new byte[nameLen];
			socket.receiveFully(nameBuf);

			String directoryName = browser.getCurrentPath();
			String pathName = new String(nameBuf, charsetName);
			String sendPath = directoryName + "/" + pathName;
			sendPath = sendPath.replaceAll("///", "/");
			sendPath = sendPath.replaceAll("//", "/");

			synchronized (confirmFlags) {
				if (!confirmFlags.automatic) {
					callback.showMessage(5, 0,
										 pathName);
					confirmFlags.wait();
				} else {
					confirmFlags.confirmed = true;
				}

			}

			byte[] response = new byte[1];
			if (confirmFlags.confirmed) {
				FileBrowser.deletePath(sendPath);
				response[0] = 0;
			} else {
				response[0] = 23;
			}

			socket.sendWithLength(response);

			if (confirmFlags.confirmed) {
				callback.showFileMessage(10,
										 pathName);
			}
		}

		/**
		 * Same steps as deletePath, but it calls FileBrowser.deleteFile and uses its own message
		 * codes.
		 */
		private void deleteFile() throws IOException, InterruptedException {
			byte[] lenBuf = new byte[2];
			socket.receiveFully(lenBuf);
			short nameLen = ByteUtils.readShort(lenBuf, 0);
			byte[] nameBuf = new byte[nameLen];
			socket.receiveFully(nameBuf);

			String directoryName = browser.getCurrentPath();
			String fileName = new String(nameBuf, charsetName);
			String sendPath = directoryName + "/" + fileName;
			sendPath = sendPath.replaceAll("///", "/");
			sendPath = sendPath.replaceAll("//", "/");

			synchronized (confirmFlags) {
				if (!confirmFlags.automatic) {
					callback.showMessage(6, 0,
										 fileName);
					confirmFlags.wait();
				} else {
					confirmFlags.confirmed = true;
				}
			}

			byte[] response = new byte[1];
			if (confirmFlags.confirmed) {
				FileBrowser.deleteFile(sendPath);
				response[0] = 0;
			} else {
				response[0] = 23;
			}

			socket.sendWithLength(response);
			if (confirmFlags.confirmed) {
				callback.showFileMessage(11,
										 fileName);
			}
		}

		/**
		 * Picks the target as follows. The external storage root, matched without regard to case,
		 * is used as given. Any name containing ".." moves to the parent of the current path, and
		 * the rest of the name is ignored. Any other name is joined to the current path, e.g.
		 * "/sdcard/" + "Download".
		 */
		private void changeDirectory() throws IOException, InterruptedException {
			byte[] lenBuf = new byte[2];
			socket.receiveFully(lenBuf);
			short nameLen = ByteUtils.readShort(lenBuf, 0);
			byte[] nameBuf = new byte[nameLen];
			socket.receiveFully(nameBuf);

			String currentPath = browser.getCurrentPath();
			String path = new String(nameBuf, charsetName);
			String fullPath;

			path = path.replaceAll("///", "/");
			path = path.replaceAll("//", "/");

			if (ROOT_FOLDER.equalsIgnoreCase(path)) {
				fullPath = path;
			} else if (containsDotDot(path)) {
				fullPath = parentPath(currentPath);
			} else {
				fullPath = currentPath + "/" + path;
			}

			Logger.error("AnySupport",
						 String.format("[FileTansfer] <currentPath : %s><fullPath : %s><path : %s><FTROOTFOLDER : %s>",
										   currentPath, fullPath,
										   path, ROOT_FOLDER));

			browser.changeDirectory(fullPath);
			byte[] response = new byte[1];

			// Success means the browser's path now equals the target plus a trailing slash. A ".."
			// request reports success without that check.
			if (containsDotDot(path)
					|| browser.getCurrentPath().equals(fullPath + "/")) {
				response[0] = 0;
			} else {
				response[0] = 23;
			}

			socket.sendWithLength(response);
		}

		/**
		 * Reply: a 9-byte frame holding status 0, then the byte count as an 8-byte long at offset
		 * 1. sendFreeBytes uses the same layout.
		 */
		private void sendTotalBytes() throws IOException, InterruptedException {
			byte[] buffer = new byte[9];
			long totalSize = FileBrowser.getTotalBytes();
			buffer[0] = 0;
			ByteUtils.writeLong(totalSize, buffer, 1);
			socket.sendWithLength(buffer);
		}

		private void sendFreeBytes() throws IOException, InterruptedException {
			byte[] buffer = new byte[9];
			long totalSize = FileBrowser.getFreeBytes();
			buffer[0] = 0;
			ByteUtils.writeLong(totalSize, buffer, 1);
			socket.sendWithLength(buffer);
		}

		/**
		 * Sends two frames: a 3-byte header with status 0 and the UTF-16LE byte length at offset
		 * 1, then the path itself. For example, "/sdcard/" is 8 characters, so 16 bytes.
		 */
		private void sendCurrentPath() throws IOException, InterruptedException {
			byte[] buffer = new byte[3];
			byte[] directoryBytes = browser.getCurrentPath().getBytes(charsetName);
			short directoryLen = (short) directoryBytes.length;
			buffer[0] = 0;
			ByteUtils.writeShort(directoryLen, buffer, 1);
			socket.sendWithLength(buffer);
			socket.sendWithLength(directoryBytes);
		}

		/**
		 * The name is joined to the current path without collapsing slashes, and the size is sent
		 * in the same 9-byte layout as sendTotalBytes.
		 */
		private void sendFileSize() throws IOException, InterruptedException {
			byte[] lenBuf = new byte[2];
			socket.receiveFully(lenBuf);
			short nameLen = ByteUtils.readShort(lenBuf, 0);
			byte[] nameBuf = new byte[nameLen];
			socket.receiveFully(nameBuf);

			String directoryName = browser.getCurrentPath();
			String fileName = new String(nameBuf, charsetName);
			String sendPath = directoryName + "/" + fileName;
			long fileSize = FileBrowser.fileSize(sendPath);

			byte[] buffer = new byte[9];
			buffer[0] = 0;
			ByteUtils.writeLong(fileSize, buffer, 1);
			socket.sendWithLength(buffer);
		}

		/**
		 * Collapses duplicate slashes in the current path and enters it again through
		 * changeDirectory before reading getDirs and getFiles.
		 */
		private void sendDirectoryInfo()
				throws IOException, InterruptedException {
			Logger.error("AnySupport", String.format("[FileTansfer] commandSendDirectoryInfo <start>"));
			String currentPath = browser.getCurrentPath();
			currentPath = currentPath.replaceAll("///", "/");
			currentPath = currentPath.replaceAll("//", "/");
			browser.changeDirectory(currentPath);

			ArrayList<DirectoryEntry> dirs = browser.getDirs();
			// Each 23-byte record is laid out as status at 0, attribute int at 1, size long at 5,
			// modification seconds at 13, and name byte length short at 21. The name follows in
			// its own frame. The buffer is reused, and every field is rewritten for each entry.
			byte[] buffer = new byte[23];

			// entry record: status, attribute (16 directory, 128 file), size, modification time, name length
			for (DirectoryEntry dirEntry : dirs) {
				// At the root, entries whose names contain ".." are left out of the listing.
				if (isRoot(currentPath) && containsDotDot(dirEntry.getName())) {
					continue;
				}
				byte[] nameBuffer = dirEntry.getName()
						.getBytes(charsetName);
				long modTick = dirEntry.getLastModified();
				// Integer division drops the sub-second part, e.g. 1,700,000,123 becomes
				// 1,700,000.
				modTick = modTick / 1000;
				buffer[0] = 0;
				ByteUtils.writeInt(16, buffer, 1);
				ByteUtils.writeLong(0L, buffer, 5);
				ByteUtils.writeLong(modTick, buffer, 13);
				ByteUtils.writeShort((short) nameBuffer.length, buffer, 21);
				socket.sendWithLength(buffer);
				socket.sendWithLength(nameBuffer);
				Logger.error("AnySupport",
							 String.format("[FileTansfer] commandSendDirectoryInfo <currentPath : %s><name : %s><name length : %d><size : %d><data : %d>",
											   currentPath,
											   dirEntry.getName(),
											   nameBuffer.length,
											   0L, modTick));
			}

			// Files follow all directories in the listing. Directories report size 0 and files
			// report their real size.
			for (FileEntry fileEntry : browser.getFiles()) {
				byte[] nameBuffer = fileEntry.getName().getBytes(charsetName);
				long size = fileEntry.getSize();
				long modTick = fileEntry.getLastModified();
				modTick = modTick / 1000;
				buffer[0] = 0;
				ByteUtils.writeInt(128, buffer, 1);
				ByteUtils.writeLong(size, buffer, 5);
				ByteUtils.writeLong(modTick, buffer, 13);
				ByteUtils.writeShort((short) nameBuffer.length, buffer, 21);
				socket.sendWithLength(buffer);
				socket.sendWithLength(nameBuffer);
			}

			// status 2 ends the listing
			byte[] endData = new byte[23];
			endData[0] = 2;
			socket.sendWithLength(endData);
		}

		/**
		 * Sends a one-entry listing that holds only "/": a 7-byte header (status, a zero int at 1,
		 * name byte length at 5), then the name. The terminator reuses that header with its status
		 * changed to 2.
		 */
		private void sendRoot() throws IOException, InterruptedException {
			byte[] buffer = new byte[7];
			byte[] directoryBytes = "/".getBytes(charsetName);
			short directoryLen = (short) directoryBytes.length;
			buffer[0] = 0;
			ByteUtils.writeInt(0, buffer, 1);
			ByteUtils.writeShort(directoryLen, buffer, 5);
			socket.sendWithLength(buffer);
			socket.sendWithLength(directoryBytes);

			buffer[0] = 2;
			socket.sendWithLength(buffer);
		}

		/**
		 * Returns false on any failure, and socket may already be assigned then. With httpsPort
		 * 441 it opens a socket on listenPort; otherwise it connects out to ip:port. With 443 it
		 * runs a key exchange, sends a 52-byte frame holding 700 and serverNumber, and runs a
		 * second exchange; every port value ends with one.
		 */
		private boolean connect(String ip, int port, int serverNumber) {
			boolean result = true;
			try {
				if (settings.httpsPort == 441) {
					socket = new BlastSocket(settings.listenPort);
				} else {
					socket = new BlastSocket(ip, port);
				}
			} catch (Exception e) {
				Logger.error("AnySupport", String.format("[FileTansfer] Connect Command Socket <error : %s>", e.toString()));
				result = false;
				return result;
			}

			if (settings.httpsPort == 443) {
				if (!socket.initCrypt(BlastSocket.BlastSocketOp.BLASTSOCK_CRYPT_RECVAESKEY)) {
					result = false;
					return result;
				}

				byte[] data = new byte[52];
				ByteUtils.writeShort((short) 700, data, 0);
				ByteUtils.writeInt(serverNumber, data, 2);

				try {
					socket.send(data);
				} catch (Exception e) {
					Logger.error("AnySupport", String.format("[FileTansfer] Send ServerNum <error : %s>", e.toString()));
					result = false;
					return result;
				}
			}
			if (!socket.initCrypt(BlastSocket.BlastSocketOp.BLASTSOCK_CRYPT_RECVAESKEY)) {
				result = false;
				return result;
			}
			return result;
		}

		/**
		 * stopCommandThread calls this before interrupting, because the loop sees the interrupt
		 * only after receiveFully returns or fails.
		 */
		public void close() {
			if (socket != null && socket.isConnected()) {
				socket.close();
			}
		}

	}

	/**
	 * Serves the data connection: directory browsing and creation as on the command channel, plus
	 * file sends (opcode 17) and file receives (opcode 16).
	 */
	class DataThread extends Thread {

		private BlastSocket socket;
		/**
		 * Holds the file of the transfer in progress as a field, so the error handlers in dispatch
		 * and the cleanup in run can close it.
		 */
		RandomAccessFile accessFile = null;

		private DataThread() {
		}

		/**
		 * Same loop as the command thread, but cleanup also closes any open transfer file and
		 * calls callback.reset.
		 */
		@Override
		public void run() {
			try {
				do {
					dispatch();
				} while (!Thread.interrupted());
				throw new InterruptedException();
			} catch (Exception err) {
				if (accessFile != null) {
					try {
						accessFile.close();
						accessFile = null;
					} catch (Exception e) {
					} finally {
						accessFile = null;
					}
				}
				if (socket != null && socket.isConnected()) {
					socket.close();
				}
				callback.reset();
				Logger.error("AnySupport",
							 String.format("[FileTansfer] Data Thread Disconnected <error : %s>",
											   err.toString()));
			}
		}

		/**
		 * For a transfer, result 1 goes to showFlag and result 2 to toggleFlag, with true meaning
		 * send and false meaning receive. An IOException closes the file and is thrown again,
		 * which ends the thread.
		 */
		private void dispatch() throws InterruptedException, IOException {
			byte[] buffer = new byte[1];
			socket.receiveFully(buffer);
			switch (buffer[0]) {
				case 3:
					makeDirectory();
					break;
				case 7:
					changeDirectory();
					break;
				case 11:
					sendDirectoryInfo();
					break;
				case 16:
					try {
						int result = receiveFile();
						if (result == 1) {
							Logger.error("AnySupport", String.format("[FileTansfer] Data Socket receivefile failed"));
							callback.showFlag(false);
						} else if (result == 2) {
							Logger.error("AnySupport", String.format("[FileTansfer] Data Socket receivefile is canceled"));
							callback.toggleFlag(false);
						}
					} catch (IOException ex) {
						Logger.error("AnySupport", String.format("[FileTansfer] Data Socket receivefile failed <exception : %s>", ex.toString()));
						callback.showFlag(false);
						if (accessFile != null) {
							try {
								accessFile.close();
							} catch (Exception e) {
							} finally {
								accessFile = null;
							}
						}
						throw ex;
					}
					// Runs after every transfer request, whatever its result, so each request uses
					// up one unit of an automatic batch.
					if (choiceFlags.automatic) {
						consumeChoice();
					}
					break;
				case 17:
					try {
						int result = sendFile();
						if (result == 1) {
							Logger.error("AnySupport", String.format("[FileTansfer] Data Socket sendfile failed"));
							callback.showFlag(true);
						} else if (result == 2) {
							Logger.error("AnySupport", String.format("[FileTansfer] Data Socket sendfile is canceled"));
							callback.toggleFlag(true);
						}
					} catch (IOException ex) {
						Logger.error("AnySupport", String.format("[FileTansfer] Data Socket sendfile failed <exception : %s>", ex.toString()));
						callback.showFlag(true);
						if (accessFile != null) {
							try {
								accessFile.close();
							} catch (Exception e) {
							} finally {
								accessFile = null;
							}
						}
						throw ex;
					}
					if (choiceFlags.automatic) {
						consumeChoice();
					}
					break;
				default:
					Thread.interrupted();
					break;
			}
		}

		// returns 0 on success, 1 on failure, 2 when canceled
		private int sendFile() throws IOException, InterruptedException {
			// Request order: an option short, the path's byte count, then the path. Backslashes
			// become File.separator, and each pair of slashes becomes one, e.g. "\sdcard\a.txt"
			// becomes "/sdcard/a.txt".
			byte[] buffer = new byte[2];
			socket.receiveFully(buffer);
			short option = ByteUtils.readShort(buffer, 0);

			byte[] pathLen = new byte[2];
			socket.receiveFully(pathLen);
			buffer = new byte[ByteUtils.readShort(pathLen, 0)];
			socket.receiveFully(buffer);

			String fullPath = new String(buffer, charsetName).replace("\\", File.separator)
					.replace("//", File.separator);

			Logger.error("AnySupport", String.format("[FileTansfer] send file <path : %s>", fullPath));

			synchronized (choiceFlags) {
				if (!choiceFlags.automatic) {
					callback.showMessage(17,
										 option, fileName(fullPath));
					choiceFlags.wait();
				} else {
					choiceFlags.confirmed = true;
				}
			}

			byte[] responseBuffer = new byte[1];
			int returnValue = 1;

			// After accepting, the handler sends 0 and waits for the peer's reply. Any reply other
			// than 25 returns 1 without sending anything further.
			if (choiceFlags.confirmed) {

				responseBuffer[0] = 0;
				socket.sendWithLength(responseBuffer);
				socket.receiveFully(responseBuffer);
				// 25: the peer requests the file
				if (responseBuffer[0] == 25) {

					callback.notifyWithOption(fileName(fullPath), true,
											  option);

					// The size is read before the file is opened. The open result goes to the peer
					// as 0, or as 1 if the file cannot be opened.
					long fileSize = FileBrowser.fileSize(fullPath);

					try {
						accessFile = new RandomAccessFile(fullPath, "r");
						responseBuffer[0] = 0;
						socket.sendWithLength(responseBuffer);
					} catch (FileNotFoundException e) {
						responseBuffer[0] = 1;
						socket.sendWithLength(responseBuffer);
						Logger.error("AnySupport", String.format("[FileTansfer] Send file <error : %s>", e.toString()));
						Thread.interrupted();
						return 1;
					}
					long offset = 0;
					// After a 19, an 8-byte offset follows. The file seeks there and only the rest
					// is sent, e.g. offset 4,096 in a 10,000-byte file leaves 5,904 bytes to send.
					socket.receiveFully(responseBuffer);
					switch (responseBuffer[0]) {
						// 19: resume from the offset that follows
						case 19:
							byte[] offsetData = new byte[8];
							socket.receiveFully(offsetData);
							offset = ByteUtils.readLong(offsetData, 0);
							accessFile.seek(offset);
							fileSize -= offset;
							break;
						// 21: canceled by the peer
						case 21:
							accessFile.close();
							accessFile = null;
							return 2;

						default:
							break;
					}
					// Full chunks are 4,096 bytes. The last chunk gets a buffer sized to the
					// remainder, so send() writes no trailing bytes. For example, 5,904 bytes go
					// out as 4,096 then 1,808.
					int bufferLength = 4096;
					byte[] sendBuffer = new byte[bufferLength];
					int percent = 0;
					int oldPercent = percent;
					long remainingLength = fileSize;
					long sendBytes = 0;
					long readBytes;
					do {
						if (remainingLength > bufferLength) {
							readBytes = accessFile.read(sendBuffer, 0,
														bufferLength);
						} else {
							sendBuffer = new byte[(int) remainingLength];
							readBytes = accessFile.read(sendBuffer, 0,
														(int) remainingLength);
						}
						if (readBytes == -1) {
							break;
						}
						socket.send(sendBuffer);
						remainingLength -= readBytes;
						sendBytes += readBytes;
						if (fileSize != 0)
							percent = (int) ((sendBytes * 50) / fileSize);
						// UI更新频率判断
						if (percent > oldPercent) {
							callback.showNotification(percent, true);
							oldPercent = percent;
						}
					} while (remainingLength > 0);
					accessFile.close();
					accessFile = null;
					// 27: the peer confirms the end of the file
					if(BrandUtil.isSecureAccess()) {
						socket.receiveFully(responseBuffer);
						if(responseBuffer[0] != 27) {
							Thread.interrupted();
							return 1;
						}
					}
					
					callback.notifyText(fileName(fullPath), fullPath, true);
					callback.showFileMessage(7,
											 fileName(fullPath));
					
					return 0;
				} else {
					Thread.interrupted();
					return 1;
				}
			} else {
				// the refused file's notification, which the cancellation then updates
				callback.notifyWithOption(fileName(fullPath), true, option);
				// A refusal made in automatic mode is sent as 26; a refusal from the prompt is
				// sent as 23. Both return 2.
				if (choiceFlags.automatic) {
					responseBuffer[0] = 26;
				} else {
					responseBuffer[0] = 23;
				}
				socket.sendWithLength(responseBuffer);
				returnValue = 2;
			}
			return returnValue;
		}

		// returns 0 on success, 1 on failure, 2 when canceled
		private int receiveFile() throws IOException, InterruptedException {
			// Request order: an option short, the path's byte count, the path, then the total file
			// size as an 8-byte long. The path is normalized the same way as in sendFile.
			byte[] buffer = new byte[2];
			socket.receiveFully(buffer);
			short option = ByteUtils.readShort(buffer, 0);

			byte[] pathLen = new byte[2];
			socket.receiveFully(pathLen);
			buffer = new byte[ByteUtils.readShort(pathLen, 0)];
			socket.receiveFully(buffer);

			byte[] totalSize = new byte[8];
			socket.receiveFully(totalSize);
			long totalFileSize = ByteUtils.readLong(totalSize, 0);

			String fullPath = new String(buffer, charsetName).replace("\\", File.separator)
					.replace("//", File.separator);

			Logger.error("AnySupport", String.format("[FileTansfer] receive file <path : %s>", fullPath));

			synchronized (choiceFlags) {
				if (!choiceFlags.automatic) {
					callback.showMessage(16,
										 option, fileName(fullPath));
					choiceFlags.wait();
				} else {
					choiceFlags.confirmed = true;
				}
			}

			byte[] responseBuffer = new byte[1];
			int returnValue = 1;

			// After accepting, the handler expects 24 from the peer. Any other byte is logged, and
			// the handler still goes on to open the file.
			if (choiceFlags.confirmed) {
				responseBuffer[0] = 0;
				socket.sendWithLength(responseBuffer);
				socket.receiveFully(responseBuffer);
				if (responseBuffer[0] != 24) {
					Logger.error("AnySupport",
								 String.format("[FileTansfer] receive file <invalid command : %d>",
												   responseBuffer[0]));
					Thread.interrupted();
				}

				callback.notifyWithOption(fileName(fullPath), false, option);

				long existFiledSize = 0;

				try {
					// For an existing file, the handler sends 18 and the current length, then
					// reads the peer's choice: 19 appends after the current end, 20 truncates to
					// zero and restarts, and 21 closes the file and returns 2. A missing file is
					// created and answered with 0. An open failure is answered with 1.
					if (fileExists(fullPath)) {
						// Mode "rws" writes every change to content and metadata through to
						// storage synchronously.
						accessFile = new RandomAccessFile(fullPath, "rws");

						// 18: the file already exists, its size follows
						responseBuffer[0] = 18;
						socket.sendWithLength(responseBuffer);

						existFiledSize = accessFile.length();

						byte[] sizeBuffer = new byte[8];
						ByteUtils.writeLong(existFiledSize, sizeBuffer, 0);
						socket.sendWithLength(sizeBuffer);

						socket.receiveFully(responseBuffer);

						switch (responseBuffer[0]) {
							case 19:
								accessFile.seek(accessFile.length());
								break;
							case 20:
								existFiledSize = 0;
								accessFile.setLength(0);
								break;
							case 21:
								// 中断
								accessFile.close();
								accessFile = null;
								return 2;

							default:
								break;
						}
					} else {
						accessFile = new RandomAccessFile(fullPath, "rws");
						responseBuffer[0] = 0;
						socket.sendWithLength(responseBuffer);
					}
				} catch (FileNotFoundException e) {
					responseBuffer[0] = 1;
					socket.sendWithLength(responseBuffer);
					Logger.error("AnySupport", String.format("[FileTansfer] receive file <error : %s>", e.toString()));
					Thread.interrupted();
					return 1;
				}

				accessFile.getFD().sync();
				byte[] receiveBuffer = new byte[4096];
				Logger.error("AnySupport",
							 String.format("[FileTansfer] Recv file size <totalFileSize : %d><existFiledSize : %d>",
											   totalFileSize, existFiledSize));

				int percent = 0;
				int oldPercent = percent;

				// Only the part not yet on disk is received, e.g. 10,000 total with 4,000 existing
				// leaves 6,000. If the existing size already covers the total, the loop does not
				// run.
				long remainingLength = totalFileSize - existFiledSize;
				while (remainingLength > 0) {
					int readLength = 4096;
					if (remainingLength > 4096) {
						Arrays.fill(receiveBuffer, (byte) 0);
					} else {
						readLength = (int) remainingLength;
						// The last buffer is sized to the remainder, so receiveFully reads exactly
						// the bytes left and write() adds nothing past the file's end.
						receiveBuffer = new byte[readLength];
					}

					socket.receiveFully(receiveBuffer);
					accessFile.write(receiveBuffer);
					remainingLength -= readLength;
					existFiledSize += readLength;

					// 百分比换算
					if (totalFileSize != 0)
						percent = (int) ((existFiledSize * 50) / totalFileSize);

					if (percent > oldPercent) {
						callback.showNotification(percent, false);
						oldPercent = percent;
					}
				}

				// 清理工作
				accessFile.close();
				accessFile = null;
				
				// In secure-access mode, the 27 is sent only after the file is closed, and
				// sendFile waits for it.
				if(BrandUtil.isSecureAccess()) {
					responseBuffer[0] = 27;
					socket.sendWithLength(responseBuffer);
				}
				
				callback.notifyText(fileName(fullPath), fullPath, false);
				callback.showFileMessage(8,
										 fileName(fullPath));
				return 0;
			} else {
				// the refused file's notification, which the cancellation then updates
				callback.notifyWithOption(fileName(fullPath), false, option);
				if (choiceFlags.automatic) {
					responseBuffer[0] = 26;
				} else {
					responseBuffer[0] = 23;
				}
				socket.sendWithLength(responseBuffer);
				returnValue = 2;
			}
			return returnValue;
		}

		/**
		 * Request: an option short, then the name's byte count and the name. Uses choiceFlags
		 * rather than confirmFlags. Backslashes are turned into slashes after any join, but
		 * duplicate slashes are kept.
		 */
		private void makeDirectory() throws IOException, InterruptedException {
			byte[] lenBuf = new byte[2];
			socket.receiveFully(lenBuf);
			short option = ByteUtils.readShort(lenBuf, 0);

			byte[] lenBuf2 = new byte[2];
			socket.receiveFully(lenBuf2);
			byte[] nameBuf = new byte[ByteUtils.readShort(lenBuf2, 0)];
			socket.receiveFully(nameBuf);

			String currentPath = browser.getCurrentPath();
			String path = new String(nameBuf, charsetName);
			if (!path.contains("/")) {
				path = currentPath + "/" + path;
			}
			path = path.replace("\\", "/");

			synchronized (choiceFlags) {
				if (!choiceFlags.automatic) {
					callback.showMessage(10000, option,
										 path);
					choiceFlags.wait();
				} else {
					choiceFlags.confirmed = true;
				}
			}

			byte[] response = new byte[1];

			if (choiceFlags.confirmed) {
				FileBrowser.makeDir(path);
				response[0] = 0;
				socket.sendWithLength(response);

				// 界面提示安卓用户发送新建文件夹成功
				if (choiceFlags.confirmed) {
					callback.showFileMessage(13, path);
				}
			} else {
				response[0] = 23;
				socket.sendWithLength(response);
			}
		}

		/**
		 * Unlike the command-channel version, it has no storage-root case and no slash collapsing,
		 * and it reports failure as 1 instead of 23.
		 */
		private void changeDirectory() throws IOException, InterruptedException {
			byte[] lenBuf = new byte[2];
			socket.receiveFully(lenBuf);
			byte[] nameBuf = new byte[ByteUtils.readShort(lenBuf, 0)];
			socket.receiveFully(nameBuf);

			String currentPath = browser.getCurrentPath();
			String path = new String(nameBuf, charsetName);
			String fullPath;

			if (containsDotDot(path)) {
				fullPath = parentPath(currentPath);
			} else {
				fullPath = currentPath + "/" + path;
			}

			browser.changeDirectory(fullPath);
			byte[] response = new byte[1];

			if (containsDotDot(path)
					|| browser.getCurrentPath().equals(fullPath + "/")) {
				response[0] = 0;
			} else {
				response[0] = 1;
			}

			socket.sendWithLength(response);
		}

		/**
		 * Same record format as the command-channel listing, but the current path is not
		 * normalized and ".." entries are not skipped at the root.
		 */
		private void sendDirectoryInfo()
				throws IOException, InterruptedException {
			Logger.error("AnySupport", String.format("[FileTansfer] commandSendDirectoryInfo <start>"));
			String currentPath = browser.getCurrentPath();
			Logger.error("AnySupport", String.format("[FileTansfer] commandSendDirectoryInfo <currentPath : %s>", currentPath));
			browser.changeDirectory(currentPath);

			ArrayList<DirectoryEntry> dirs = browser.getDirs();
			byte[] buffer = new byte[23];

			for (DirectoryEntry dirEntry : dirs) {
				byte[] nameBuffer = dirEntry.getName()
						.getBytes(charsetName);
				long modTick = dirEntry.getLastModified();
				modTick = modTick / 1000;
				buffer[0] = 0;
				ByteUtils.writeInt(16, buffer, 1);
				ByteUtils.writeLong(0L, buffer, 5);
				ByteUtils.writeLong(modTick, buffer, 13);
				ByteUtils.writeShort((short) nameBuffer.length, buffer, 21);
				socket.sendWithLength(buffer);
				socket.sendWithLength(nameBuffer);
			}

			for (FileEntry fileEntry : browser.getFiles()) {
				byte[] nameBuffer = fileEntry.getName().getBytes(charsetName);
				long size = fileEntry.getSize();
				long modTick = fileEntry.getLastModified();
				modTick = modTick / 1000;
				buffer[0] = 0;
				ByteUtils.writeInt(128, buffer, 1);
				ByteUtils.writeLong(size, buffer, 5);
				ByteUtils.writeLong(modTick, buffer, 13);
				ByteUtils.writeShort((short) nameBuffer.length, buffer, 21);
				socket.sendWithLength(buffer);
				socket.sendWithLength(nameBuffer);
			}

			byte[] endData = new byte[23];
			endData[0] = 2;
			socket.sendWithLength(endData);

			Logger.error("AnySupport", String.format("[FileTansfer] commandSendDirectoryInfo <end>"));
		}

		/**
		 * Same connection and key-exchange sequence as CommandThread.connect.
		 */
		public boolean connect(String ip, int port, int serverNumber) {
			boolean result = true;
			try {
				if (settings.httpsPort == 441) {
					socket = new BlastSocket(settings.listenPort);
				} else {
					socket = new BlastSocket(ip, port);
				}
			} catch (Exception e) {
				Logger.error("AnySupport", String.format("[FileTansfer] Connect Data Socket <error : %s>", e.toString()));
				result = false;
				return result;
			}

			if (settings.httpsPort == 443) {
				if (!socket.initCrypt(BlastSocket.BlastSocketOp.BLASTSOCK_CRYPT_RECVAESKEY)) {
					result = false;
					return result;
				}

				byte[] data = new byte[52];
				ByteUtils.writeShort((short) 700, data, 0);
				ByteUtils.writeInt(serverNumber, data, 2);

				try {
					socket.send(data);
				} catch (Exception e) {
					Logger.error("AnySupport", String.format("[FileTansfer] Send ServerNum <error : %s>", e.toString()));
					result = false;
					return result;
				}
			}
			if (!socket.initCrypt(BlastSocket.BlastSocketOp.BLASTSOCK_CRYPT_RECVAESKEY)) {
				result = false;
				return result;
			}
			return result;
		}

		public void close() {
			if (socket != null && socket.isConnected()) {
				socket.close();
			}
		}

	}

	/**
	 * Every name and path in both directions uses UTF-16LE, and length prefixes count bytes, not
	 * characters, e.g. "a.txt" is 10 bytes.
	 */
	private final String charsetName = "UTF-16LE";
	/**
	 * Read once when the class loads; the command channel's changeDirectory accepts this exact
	 * path as an absolute target.
	 */
	private static final String ROOT_FOLDER = Environment.getExternalStorageDirectory().toString();

	private RemoteControlConfig settings;

	private FileBrowser browser;
	private CommandThread commandThread;
	private DataThread dataThread;

	private FileTransferCallback callback;
	private ConfirmFlags confirmFlags;
	private ChoiceFlags choiceFlags;

	/**
	 * The threads are created but not connected or started. Demo mode starts both flag sets in
	 * automatic mode, and the browser starts at "/".
	 */
	public FileTransfer(FileTransferCallback transferCallback) {
		callback = transferCallback;
		settings = RemoteControlConfig.getInstance();
		commandThread = new CommandThread();
		dataThread = new DataThread();
		browser = new FileBrowser();
		confirmFlags = new ConfirmFlags();
		choiceFlags = new ChoiceFlags();
		if (BrandUtil.isDemoMode()) {
			confirmFlags.automatic = true;
			choiceFlags.automatic = true;
		}
		browser.changeDirectory("/");
	}

	/**
	 * Connects the command socket off the caller's thread and passes the outcome to
	 * callback.pauseTransfer. The data socket is connected later, by command opcode 14.
	 */
	public void connect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = false;
				result = commandThread.connect(settings.relayIp,
											   settings.relayPort,
											   settings.serverNumber);
				callback.pauseTransfer(result);
			}
		}).start();

	}

	/**
	 * When remote input is disabled, every prompt is skipped and requests are accepted. start()
	 * throws if this thread was already started, so a restart needs stopCommandThread and then
	 * connect().
	 */
	public void startCommandThread() {
		if (!settings.isRemoteInputEnabled()) {
			confirmFlags.automatic = true;
			choiceFlags.automatic = true;
		}
		if (commandThread != null) {
			commandThread.start();
		}
	}

	/**
	 * Closes the socket first so the thread can leave any blocking read, then waits up to 3
	 * seconds. It replaces the thread with a fresh, unconnected one even if the old one never ran.
	 */
	public void stopCommandThread() {
		if (commandThread != null && commandThread.isAlive()) {
			commandThread.close();
			commandThread.interrupt();
			try {
				commandThread.join(3000);
			} catch (InterruptedException e) {
				Logger.error("AnySupport", String.format("[FileTansfer] stop Command Thread<error : %s>", e.toString()));
			}
		}
		commandThread = new CommandThread();
	}

	/**
	 * With remote input enabled, both automatic flags are cleared, which overrides the demo-mode
	 * setting from the constructor. Nothing starts if stopDataThread has cleared the field.
	 */
	public void startDataThread() {
		if (settings.isRemoteInputEnabled()) {
			confirmFlags.automatic = false;
			choiceFlags.automatic = false;
		}
		if (dataThread != null) {
			dataThread.start();
		}
	}

	/**
	 * The field is cleared only when a live thread was stopped; restartDataThread then assigns a
	 * new one.
	 */
	public void stopDataThread() {
		if (dataThread != null && dataThread.isAlive()) {
			dataThread.close();
			dataThread.interrupt();
			try {
				dataThread.join(3000);
			} catch (InterruptedException e) {
				Logger.error("AnySupport", String.format("[FileTansfer] stop Data Thread<error : %s>", e.toString()));
			}
			dataThread = null;
		}
	}

	/**
	 * Called from the UI when the user answers a command prompt. notifyAll wakes the handler
	 * waiting on confirmFlags, which then reads confirmed.
	 */
	public void setConfirm(boolean confirmed) {
		synchronized (confirmFlags) {
			confirmFlags.confirmed = confirmed;
			confirmFlags.notifyAll();
		}
	}

	/**
	 * Called from the UI for transfer prompts. Passing automatic true with a count lets that many
	 * further transfers run without prompting.
	 */
	public void setChoice(boolean confirmed, boolean automatic, int count) {
		synchronized (choiceFlags) {
			choiceFlags.confirmed = confirmed;
			choiceFlags.automatic = automatic;
			choiceFlags.count = count;
			choiceFlags.notifyAll();
		}
	}

	/**
	 * Example: after setChoice(true, true, 3), the third transfer brings count to 0. automatic
	 * then goes back to the demo-mode default and count is cleared.
	 */
	private void consumeChoice() {
		choiceFlags.count = choiceFlags.count - 1;
		if (choiceFlags.count < 1) {
			if (BrandUtil.isDemoMode()) {
				choiceFlags.automatic = true;
			} else {
				choiceFlags.automatic = false;
			}
			choiceFlags.count = 0;
		}
	}

	
	
	/**
	 * Returns the parent of a path with a trailing separator: "/sdcard/Download/" gives
	 * "/sdcard/", "/sdcard" gives "/", and "/" stays "/" because the -1 index is clamped to 0.
	 */
	private String parentPath(String path) {
		if (path.endsWith("//")) {
			path = path.substring(0, path.length() - 2);
		}
		boolean endSeparator = path.endsWith(File.separator);
		String parentPath = path.substring(0, Math.max(0, path.lastIndexOf(File.separatorChar,
															   endSeparator ? path.length() - 2
																	   :
																	   path.length() - 1)));
		return parentPath + File.separatorChar;
	}

	private boolean fileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * Matches ".." anywhere in the string, so a name like "a..b" also counts as a move to the
	 * parent.
	 */
	private boolean containsDotDot(String path) {
		return path.indexOf("..") != -1;
	}
	
	private boolean isRoot(String path) {
		return path.equalsIgnoreCase("//") || path.equalsIgnoreCase("/");
	}

	/**
	 * Returns the text after the last separator, e.g. "/sdcard/a.txt" gives "a.txt". A path
	 * without a separator is returned whole.
	 */
	private String fileName(String fullPath) {
		fullPath = fullPath.replace("\\", File.separator);
		return fullPath.substring(fullPath.lastIndexOf(File.separator) + 1,
								  fullPath.length());
	}
}
