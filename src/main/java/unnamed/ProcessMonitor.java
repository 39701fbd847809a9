/*
 * Samples running processes and CPU time from /proc to build process lists and usage figures as
 * JSON, and kills processes by pid. refresh must run before toJsonChunks or getCpuPercentage. It
 * reads /proc/stat, lists the processes, records each one's CPU ticks and resident memory, and
 * sleeps 100 ms. It then reads /proc/stat and each process again, so every percentage is a share
 * of the CPU ticks in that short window. The static helpers look up a pid in the running-process
 * list, taken from ProcessLister on API 22 and later and from ActivityManager before that.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessMonitor {

	/**
	 * One row of the process list. procTime and prevProcTime hold utime plus stime in clock ticks
	 * from the two reads, and hidden marks a process whose second read failed.
	 */
	class ProcessInfo {
		int pid;
		int cpuPercent;
		long procTime;
		long prevProcTime;
		long rssPages;
		String label;
		String memory;
		String processName;
		String icon;
		boolean hidden = false;
		public ProcessInfo(int pid){
			this.pid = pid;
		}
	}
	private ArrayList<ProcessInfo> processes = new ArrayList<ProcessMonitor.ProcessInfo>();
	/**
	 * System tick counters from /proc/stat; the prev values persist between updateCpuUsage calls
	 * so that each call yields a delta.
	 */
	private long totalTimeDelta, prevTotalTime, idleTimeDelta, prevIdleTime;
	private int cpuPercent;
	private boolean showIcons = false;
	public void refresh(Context context){
	
		// showIcons is only ever set to true here, so once set it stays true for this instance.
		if (DeviceInfo.getNetworkTypeCode(context) == 1){
			showIcons = true;
		}
		updateCpuUsage();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager packageManager = context.getPackageManager();
		List<RunningAppProcessInfo> runningAppProcesses;
		if(Build.VERSION.SDK_INT >= 22){
			runningAppProcesses = ProcessLister.getRunningProcesses(context);
		}else {
			runningAppProcesses = activityManager.getRunningAppProcesses();
		}
		// The list is rebuilt from scratch on each refresh.
		processes.clear();
		for (RunningAppProcessInfo appProcess : runningAppProcesses) {
			ProcessInfo processInfo = new ProcessInfo(appProcess.pid);
			// This first read stores the process's CPU ticks as prevProcTime, the baseline that
			// updateProcessCpu subtracts.
			readProcessMemory(context, processInfo);
			try {
				processInfo.label = getAppLabel(appProcess.processName, packageManager);
			} catch (Exception e) {
				processInfo.label = appProcess.processName;
			}
			processInfo.processName = appProcess.processName;
			processInfo.icon = null;
			processes.add(processInfo);
		}
		
		// The 100 ms pause is the sampling window: the system delta from the second updateCpuUsage
		// and each process delta both span it. If the sleep is interrupted, the window is just
		// shorter.
		try { Thread.sleep(100); } catch(Exception e) { e.printStackTrace(); }
		updateCpuUsage();
		for (ProcessInfo processInfo : processes) {
			if (!updateProcessCpu(processInfo)) {
				// A process whose stat file can no longer be read, for example because it exited
				// during the pause, is left out of the JSON.
				processInfo.hidden = true;
			}
		}
	}
	
	 public ArrayList<String> toJsonChunks() {
		ArrayList<String> processDataChunks = new ArrayList<String>();
		if (processes.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (ProcessInfo processInfo : processes) {
				try {
					if (!processInfo.hidden) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("pid", processInfo.pid);
						jsonObject.put("mem", processInfo.memory);
						jsonObject.put("label", processInfo.label);
						jsonObject.put("cpu", processInfo.cpuPercent);
						jsonObject.put("name", processInfo.processName);
						if (showIcons) {
							jsonObject.put("icon", processInfo.icon);
						}
						jsonArray.put(jsonObject);
					}
				} catch (JSONException e) {
					Logger.error("AnySupport", "tester[Main] get Process Json Data " + e.toString());
				}
				// Once the serialized array passes 30,000,000 characters it is emitted as one
				// chunk and a new array is started, so a chunk exceeds that size by at most one
				// entry.
				if (jsonArray.toString().length() > 30000000) {
					processDataChunks.add(jsonArray.toString());
					jsonArray = new JSONArray();
				}
			}
			// The last array is always added, so a list whose processes are all hidden still
			// yields one chunk "[]", while an empty process list yields no chunks.
			processDataChunks.add(jsonArray.toString());
		}
		return processDataChunks;
	}
	
	 public static boolean killProcess(Context context, int pid){
		 boolean isSuccess = false;
		 // From API 22 the kill is requested whatever the importance, and success means the pid is
		 // gone from the list one second later.
		 if(Build.VERSION.SDK_INT >= 22) {
			String name = getProcessName(context, pid);
			ActivityManager activity = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			activity.killBackgroundProcesses(name);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return isSuccess;
			}
			isSuccess = !isProcessRunning(context, pid);
		}else {
			int importance = getProcessImportance(context, pid);
			// Before API 22 only service, background and empty processes are asked to stop, and
			// success is reported without checking again.
			if (importance == RunningAppProcessInfo.IMPORTANCE_SERVICE ||
					importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND ||
					importance == RunningAppProcessInfo.IMPORTANCE_EMPTY) {
				String name = getProcessName(context, pid);
				ActivityManager activity = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				activity.killBackgroundProcesses(name);
				isSuccess = true;
			}
		}
		 return isSuccess;
	 }
	 
	 public static String getProcessName(Context context, int pid){
		 ActivityManager activity = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		 List<RunningAppProcessInfo> procInfos;
		 if (Build.VERSION.SDK_INT >= 22) {
			 procInfos = ProcessLister.getRunningProcesses(context);
		}else {
			 procInfos = activity.getRunningAppProcesses();
		}
		 for(RunningAppProcessInfo procInfo : procInfos){
			 if(procInfo.pid == pid) return procInfo.processName;
		 }
		 // An empty name is returned when the pid is not in the running list.
		 return "";
	 }
	 
	 public static boolean isProcessRunning(Context context, int pid){
		ActivityManager activity = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procInfos;
		if (Build.VERSION.SDK_INT >= 22) {
			procInfos = ProcessLister.getRunningProcesses(context);
		}else {
			procInfos = activity.getRunningAppProcesses();
		}
		for(RunningAppProcessInfo procInfo : procInfos){
			if(procInfo.pid == pid) return true;
		}
		return false;
	}
	 
	 public static int getProcessImportance(Context context, int pid){
		 ActivityManager activity = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		 List<RunningAppProcessInfo> procInfos;
		 if (Build.VERSION.SDK_INT >= 22) {
			procInfos = ProcessLister.getRunningProcesses(context);
		 }else {
			 procInfos = activity.getRunningAppProcesses();
		 }
		 for(RunningAppProcessInfo procInfo : procInfos){
			 if(procInfo.pid == pid) return procInfo.importance;
		 }
		 // A pid not in the list yields 100, which matches none of the three importances
		 // killProcess accepts, so that pid is not killed.
		 return 100;
	 }
	 
	private String getAppLabel(String packageName, PackageManager pkgm){
		String name;
		try {
			// Falls back to the given name when no installed package matches; refresh also catches
			// any other exception and uses the process name.
			name = pkgm.getApplicationLabel(pkgm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
		} catch (NameNotFoundException e) {
			name = packageName;
		}
		return name;
	}
	
	public void updateCpuUsage() {
		long[] sysCpu = readCpuStat();
		// sysCpu[0] is the sum of the non-idle columns and sysCpu[1] is the idle column, so
		// totalTime covers all seven columns read.
		long totalTime = sysCpu == null ? 0 : sysCpu[0] + sysCpu[1];
		// A zero previous total means there is no earlier sample, so the first call only sets the
		// baseline and the delta stays zero.
		if (prevTotalTime != 0) {
			totalTimeDelta = totalTime - prevTotalTime;
		}
		prevTotalTime = totalTime;
		// sysCpu[0] is the non-idle sum, so cpuPercent below is the busy share: 30 busy ticks out
		// of a total delta of 100 gives 30.
		long idleTime = sysCpu == null ? 0 : sysCpu[0];
		if (prevIdleTime != 0) {
			idleTimeDelta = idleTime - prevIdleTime;
		}
		prevIdleTime = idleTime;
		cpuPercent = (int)(totalTimeDelta == 0 ? 0 : 100 * idleTimeDelta / totalTimeDelta);
		if (cpuPercent < 0) {
			cpuPercent = 0;
		} else if (cpuPercent > 100) {
			cpuPercent = 100;
		}
	}
	public int getCpuPercentage() {
		return cpuPercent;
	}
	
	private long[] readCpuStat(){
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 256);
			String line = reader.readLine();
			// Only the aggregate "cpu " first line is parsed; anything else returns null, which
			// updateCpuUsage treats as totals of zero.
			if (line != null && line.startsWith("cpu ")) {
				line = line.substring(3).trim();
				StringTokenizer tokenizer = new StringTokenizer(line);
				int tokenCount = 0;
				long totalTime = 0, idleTime = 0;
				// Only the first seven values are read (user, nice, system, idle, iowait, irq,
				// softirq), so any later columns are left out.
				while (tokenizer.hasMoreTokens() && tokenCount < 7) {
					String token = tokenizer.nextToken();
					if (tokenCount == 3) { // Idle time is the 4th column
						idleTime = Long.parseLong(token);
					} else {
						totalTime += Long.parseLong(token);
					}
					++tokenCount;
				}
				return new long[] { totalTime, idleTime };
			}
			return null;
		} catch (Exception ex) {
			Logger.warn(ProcessMonitor.class.getName(),
					ex.getLocalizedMessage() + ex.toString());
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ie) {
					Logger.warn(ProcessMonitor.class.getName(),
							ie.getLocalizedMessage() + ie.toString());
				}
			}
		}
	}
	
	private static void readProcessMemory(Context context, ProcessInfo procInfo){
		InputStream in = null;
		try {
			in = new FileInputStream("/proc/" + procInfo.pid + "/stat");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			while (true) {
				int n = in.read(buf);
				if (n == -1) {
					break;
				}
				out.write(buf, 0, n);
			}
			out.close();
			String statLine = out.toString();
			if (statLine != null) {
				statLine = statLine.trim();
				// The process name in parentheses may contain spaces or ')', so fields are counted
				// from the last ')', after which token 0 is the state field.
				int closeParenIndex = statLine.lastIndexOf(')');
				if (closeParenIndex != -1) {
					statLine = statLine.substring(closeParenIndex + 1).trim();
					StringTokenizer st = new StringTokenizer(statLine);
					int token = 0;
					String utime = null, stime = null, rss = null;
					while (st.hasMoreTokens()) {
						String s = st.nextToken();
						// Tokens 11, 12 and 21 are utime, stime and rss, the 14th, 15th and 24th
						// fields of /proc/[pid]/stat; the loop stops once rss is found.
						if (token == 11) { 
							utime = s;
						} else if (token == 12) { 
							stime = s;
						} else if (token == 21) { 
							rss = s;								
						}
						if (rss != null) {
							break;
						}
						++token;
					}
					if (utime != null) {
						procInfo.procTime = Long.parseLong(utime);
					} 
					if (stime != null) {
						procInfo.procTime += Long.parseLong(stime);
					}
					procInfo.prevProcTime = procInfo.procTime;
					// If the rss field is absent, parseLong throws and the exception is printed,
					// so memory stays null while procTime is already set.
					long rssPages = Long.parseLong(rss);
					if (procInfo.rssPages != rssPages || procInfo.memory == null) {
						procInfo.rssPages = rssPages;
						// rss counts pages, each taken as 4 KiB, so 2,500 pages gives 10,240,000
						// bytes, formatted as a readable size.
						procInfo.memory = Formatter.formatFileSize(context, procInfo.rssPages * 4L * 1024);							
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private boolean updateProcessCpu(ProcessInfo procInfo) {
		InputStream in = null;
		try {
			in = new FileInputStream("/proc/" + procInfo.pid + "/stat");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			while (true) {
				int n = in.read(buf);
				if (n == -1) {
					break;
				}
				out.write(buf, 0, n);
			}
			out.close();
			String statLine = out.toString();
			if (statLine != null) {
				statLine = statLine.trim();
				int closeParenIndex = statLine.lastIndexOf(')');
				if (closeParenIndex != -1) {
					statLine = statLine.substring(closeParenIndex + 1).trim();
					StringTokenizer st = new StringTokenizer(statLine);
					int token = 0;
					String utime = null, stime = null;
					// Unlike readProcessMemory, this loop runs through every token, since only the
					// two time fields are needed.
					while (st.hasMoreTokens()) {
						String s = st.nextToken();
						if (token == 11) { 
							utime = s;
						} else if (token == 12) { 
							stime = s;
						} 
						++token;
					}
					if (utime != null) {
						procInfo.procTime = Long.parseLong(utime);
					} 
					if (stime != null) {
						procInfo.procTime += Long.parseLong(stime);
					}
					// A zero baseline, whether from a failed first read or a process with no ticks
					// yet, gives 0%; otherwise 5 ticks against a system delta of 40 gives 12.
					long procTimeDelta = procInfo.prevProcTime == 0 ? 0 : (procInfo.procTime - procInfo.prevProcTime);
					procInfo.cpuPercent = (int)(totalTimeDelta == 0 ? 0 : 100 * procTimeDelta / totalTimeDelta);
					if (procInfo.cpuPercent < 0) {
						procInfo.cpuPercent = 0;
					}
					if (procInfo.cpuPercent > 100) {
						procInfo.cpuPercent = 100;
					}
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed read returns false so refresh hides the process; a stat line without ')'
			// still returns true with cpuPercent left at 0.
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * Figures are in KB via ByteUtils. Memory usage is the first storage value minus the third;
	 * disk usage is the first minus the second. Each percentage is taken against the first value:
	 * 1,500,000 of 4,000,000 KB gives 37. A zero memory total throws ArithmeticException, while
	 * the disk path divides as double. Returns null if building the JSON fails.
	 */
	public String getMemoryInfoJson(Context context) {
		String memoryInfoJson = null;

		DeviceInfo deviceInfo = new DeviceInfo();
		long[] memoryLongs = deviceInfo.getStorageBytes(context, 0);
		long[] diskLongs = deviceInfo.getStorageBytes(context, 2);
		
		long memoryUsage = ByteUtils.bytesToKb(memoryLongs[0] - memoryLongs[2]);
		int memoryPercentage = (int)(100 * memoryUsage / ByteUtils.bytesToKb(memoryLongs[0]));
		
		// This is the figure from the last updateCpuUsage, so it only reflects real usage after
		// refresh has run.
		int cpuPercent = getCpuPercentage();

		long diskUsage = ByteUtils.bytesToKb(diskLongs[0] - diskLongs[1]);
		int diskPercentage = (int)((double)(100 * diskUsage) / (double)ByteUtils.bytesToKb(diskLongs[0]));
		
		Logger.error("AnySupport", String.format("[Main] get Memory Info <diskUsage : %d><disk[0] : %d><disk[1] : %d><diskPercentage :%d>", diskUsage, diskLongs[0], diskLongs[1], diskPercentage));
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("MemoryUsage", memoryUsage);
			jsonObject.put("MemoryPercentage", memoryPercentage);
			jsonObject.put("CPUPercentage", cpuPercent);
			jsonObject.put("DiskUsage", diskUsage);
			jsonObject.put("DiskPercentage", diskPercentage);
			memoryInfoJson = jsonObject.toString();
		} catch (JSONException e) {
			Logger.error("AnySupport", String.format("[Main] get Memory Info <error : %s>", e.toString()));
		}
		return memoryInfoJson;
	}
}
