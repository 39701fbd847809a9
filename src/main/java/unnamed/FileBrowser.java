/*
 * Lists one directory at a time and offers static helpers for storage space and for creating,
 * renaming and deleting paths. changeDirectory adds a trailing "/", and loadDirectory refills the
 * directory and file lists from disk, each sorted by name. Only when that load succeeds are
 * currentPath and the merged entry list updated, directories first. The getters return the live
 * lists. selectedFiles and both sorters are static and shared by every instance.
 */
package unnamed;

import android.os.Environment;
import android.os.StatFs;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileBrowser {

	private ArrayList<BrowserEntry> entries = new ArrayList<BrowserEntry>();
	private ArrayList<DirectoryEntry> dirs = new ArrayList<DirectoryEntry>();
	private ArrayList<FileEntry> files = new ArrayList<FileEntry>();
	private ArrayAdapter<String> adapter = null;
	private static final String rootPath = Environment.getExternalStorageDirectory().toString();
	private String currentPath = "";
	
	public static ArrayList<File> selectedFiles = new ArrayList<File>();
	public static FileNameComparator nameSorter = new FileNameComparator(); 
	public static Comparator<BrowserEntry> entrySorter = new Comparator<BrowserEntry>() {
		
		@Override
		public int compare(BrowserEntry object1, BrowserEntry object2) {
			return compareEntries(object1, object2);
		}

		public int compareEntries(BrowserEntry firstEntry, BrowserEntry secondEntry) {
			return nameSorter.compareNames(firstEntry.getName(), secondEntry.getName());
		}		
	};

	/**
	 * Both lists are cleared before listing. A failed listFiles therefore leaves just a ".." entry
	 * and returns false, while currentPath keeps its old value.
	 */
	private boolean loadDirectory(String p) {
		boolean ret = false;
		dirs.clear();
		files.clear();
		File f = new File(p);
		File[] localfiles = f.listFiles();
		if (localfiles != null) {
			
			int s = localfiles.length;			
			for(int i=0; i<s; i++) {
				if (localfiles[i].isDirectory()) {
					DirectoryEntry rec = new DirectoryEntry(localfiles[i].getName(), BrowserEntry.TYPE_DIRECTORY);
					rec.setLastModified(localfiles[i].lastModified());
					dirs.add(rec);
				}else {		
					FileEntry rec = new FileEntry(localfiles[i].getName(), BrowserEntry.TYPE_FILE);
					rec.setSize(localfiles[i].length());
					rec.setLastModified(localfiles[i].lastModified());
					files.add(rec);
				}
			}
			
			Collections.sort(dirs, entrySorter);
			Collections.sort(files, entrySorter);
			ret = true;
			// ".." is inserted after sorting so it stays first. It is left out at "/" and at the
			// storage root, which arrives here with the slash added by changeDirectory.
			if (!p.equals("/") && !p.equals(rootPath + "/")) {
				dirs.add(0, new DirectoryEntry("..", BrowserEntry.TYPE_DIRECTORY));
			}
		}else {
			dirs.add(0, new DirectoryEntry("..", BrowserEntry.TYPE_DIRECTORY));
		}
		return ret;
	}
	
	private void mergeEntries() {
		entries.clear();
		entries.addAll(dirs);
		entries.addAll(files);
	}
	
	public void changeDirectory(String p) {
		// An empty path stays empty. Otherwise "/a/b" becomes "/a/b/" and "/a/b/" is left
		// unchanged.
		if (p.length() == 0) {
			p = "";
		}else {
			String s = p.substring(p.length()-1, p.length());
			if (!s.matches("/")) {
				p += "/";
			}
		}
		boolean add = loadDirectory(p);
		if (add) {
			currentPath = p;
			mergeEntries();
		}
	}

	public String getCurrentPath() {
		return currentPath;
	}
	
	public ArrayList<DirectoryEntry> getDirs() {
		return dirs;
	}

	public ArrayList<FileEntry> getFiles() {
		return files;
	}
	
	public static boolean isStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Block count times block size, multiplied as long, or -1 when external storage is not
	 * mounted.
	 */
	public static long getTotalBytes() {
		long ret = -1L;
		if (isStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			ret = totalBlocks * blockSize;
		}
		return ret;
	}
	
	/**
	 * Like getTotalBytes, but counts only the blocks available to applications.
	 */
	public static long getFreeBytes() {
		long ret = -1L;
		if (isStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			ret = availableBlocks * blockSize;
		}
		return ret;
	}
	
	public static void makeDir(String p) {
		File f = new File(p);
		if (!f.exists()) {
			f.mkdir();
		}	
	}
	
	public static void renameFile(String p0, String p1) {
		File f0 = new File(p0);
		File f1 = new File(p1);
		if (f0.exists()) {
			f0.renameTo(f1);
		}
	}
	
	/**
	 * Depth-first, because a directory must be empty before it can be deleted. A failed delete is
	 * ignored, and the walk carries on.
	 */
	public static void deleteRecursive(File file) {
		if (file.exists()) {
			File[] childs = file.listFiles();
			if (childs != null) {
				for (int i=0; i<childs.length; i++) {
					if (childs[i].isDirectory()) {
						deleteRecursive(childs[i]);
					}else {
						childs[i].delete();
					}
				}
			}
			file.delete();
		}
	}
	
	public static void deletePath(String p) {
		deleteRecursive(new File(p));
	}

	public static void deleteFile(String p) {
		File f = new File(p);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * File.length() returns 0 for a missing path.
	 */
	public static long fileSize(String p) {
		return new File(p).length();
	}
}
