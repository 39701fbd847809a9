/*
 * Gathers a snapshot of the device (telephony identifiers, active network and IP, build and CPU
 * details, RAM, internal and removable storage, screen size, language, battery level, plus
 * config-derived labels) and serialises it as a flat JSON string. collect(Context) must run before
 * toJson(), because toJson only reads the fields collect fills and substitutes "Not Available" for
 * most nulls. collect delegates to the nested helpers: CpuInfo parses /proc/cpuinfo and a cpufreq
 * node, MemoryStats parses /proc/meminfo and ActivityManager, StorageInfo runs StatFs on the data
 * directory and on a filtered removable-volume path, and IpAddress scans network interfaces. The
 * static getters also work on their own, without collect.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.os.EnvironmentCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    
    /**
     * Each String field stays null until collect(Context) assigns it, and toJson() only reads
     * these fields.
     */
    private String phoneNumber;
    private String networkOperator;
    /**
     * networkType, networkSubtype, ipAddress and roaming are assigned only while the active
     * network is connected, so without a connection they keep null/false or whatever an earlier
     * collect call left.
     */
    private String networkType;
    private String networkSubtype;
    private String ipAddress;
    private String model;
    private String serialNumber;
    private String androidVersion;
    private String osVersion;
    private String processor;
    private String memUsage;
    private String internalStorage;
    private String externalStorage;
    private String language;
    private String imei;
    private String manufacturer;
    private String appVersionInfo;
    /**
     * Starts at 0; collect overwrites it with the raw battery extra, so a value passed to
     * setBatteryLevel lasts only until the next collect.
     */
    private int batteryLevel = 0;
    /**
     * Set from the Point returned by MainUtils.getRealScreenSize; both stay 0 until collect runs,
     * which toJson writes as 'Width : 0, Height : 0'.
     */
    int screenWidth;
    int screenHeight;

    boolean roaming;

    //constants
    private final int noNetwork = 0;
    private final int wifiNetwork = 1;
    private final int mobileNetwork = 2;
    
    public void setBatteryLevel(int level) {
    	batteryLevel  = level;
    }

    /**
     * Reads every value in one pass, fetching TelephonyManager, ConnectivityManager and
     * WindowManager from the given Context; telephony getters may return null (no SIM, no line
     * number), which toJson later reports as 'Not Available'.
     */
    public void collect(Context context) {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        
        phoneNumber = tManager.getLine1Number();
        networkOperator = tManager.getNetworkOperatorName();
        model = Build.MODEL;
        serialNumber = tManager.getSimSerialNumber();
        // Without a connected active network the network fields and the IP are left untouched.
        if(netInfo != null && netInfo.isConnected()){
            networkType = netInfo.getTypeName();
            networkSubtype = netInfo.getSubtypeName();
            roaming = netInfo.isRoaming();

            String address = RemoteControlConfig.getInstance().getPrivateIp(context);
            if(address.equalsIgnoreCase("0.0.0.0"))
            	ipAddress = IpAddress.getLocalIpAddress(true);
            else
            	ipAddress = address;
        }
        // Release name plus build display id in parentheses, e.g. release '9' and display 'ABC123'
        // give '9(ABC123)'.
        androidVersion = Build.VERSION.RELEASE + "(" + Build.DISPLAY + ")";
        // The JVM property holds the kernel version string, not the Android release.
        osVersion = System.getProperty("os.version");

        Logger.error("AnySupport", "OSVersion" + osVersion);
        // API 26 and later report the primary ABI instead of parsing /proc/cpuinfo.
        if (Build.VERSION.SDK_INT >= 26) {
            processor = DeviceInfo.getCpuAbi();
        } else {
            processor = CpuInfo.getCpuInfo();
        }
        // memSize holds [total, MemFree, availMem] as formatted strings; the 'Free' shown uses
        // index 2, ActivityManager's available memory, not the MemFree value at index 1, and a
        // value that could not be parsed appears as ''.
        String[] memSize = MemoryStats.getMemorySizes(context);

        memUsage = memSize == null ? "Information not available" : String.format("Total: %1$s, Free: %2$s", memSize[0], memSize[2]);

        String[] internalStorageInfo = StorageInfo.getDataStorageInfo(context);
        // Internal storage describes the data partition; a null result becomes 'Information not
        // available', while a null external result becomes 'N/A'.
        internalStorage = internalStorageInfo == null ? "Information not available" : String.format("Total: %1$s, Free: %2$s", internalStorageInfo[0], internalStorageInfo[1]);
        String[] externalStorageInfo = StorageInfo.getExternalStorageInfo(context);
        externalStorage = externalStorageInfo == null ? "N/A" : String.format("Total: %1$s, Free: %2$s", externalStorageInfo[0], externalStorageInfo[1]);
        
        // When both summaries match exactly, e.g. both 'Total: 25.00 GB, Free: 10.00 GB', the
        // external entry is replaced by the unavailable text.
        if (externalStorage.equals(internalStorage)) {
            externalStorage = "Information not available";
        }

        Point winSize = MainUtils.getRealScreenSize(context);
        screenWidth = winSize.x;
        screenHeight = winSize.y;
		language = System.getProperty("user.language");
		Logger.error("AnySupport", "language" + language);
        // getDeviceId may return null, which toJson reports as 'Not Available'.
        imei = tManager.getDeviceId();
        // Overwrites any value given to setBatteryLevel with the level from the sticky battery
        // broadcast.
        batteryLevel = DeviceInfo.getBatteryLevel(context);
        // Manufacturer name followed by two optional bracketed suffixes, each '' when it does not
        // apply, so 'X' + '' + '' stays 'X'.
        manufacturer = RemoteControlConfig.getManufacturer() + getKnoxInfo() + getOneUiInfo(context);
        appVersionInfo = getAppVersionInfo(context);
    }
    
	/**
	 * Most entries fall back to 'Not Available', but NetworkType, IP, Manufacturer and
	 * AppVersionInfo do not, and org.json removes a key whose value is null, so those keys are
	 * absent when collect found no connection or never ran. On a JSONException the object built so
	 * far is still returned.
	 */
	public String toJson() {
		JSONObject deviceJson = new JSONObject();
		try {
			deviceJson.put("PhoneNumber", phoneNumber == null ? "Not Available" : phoneNumber);
			deviceJson.put("NetworkOperator", networkOperator == null ? "Not Available" : networkOperator);
			deviceJson.put("ModelNumber", model == null ? "Not Available" : model);
			deviceJson.put("SerialNumber",serialNumber == null ? "Not Available" : serialNumber);
            // The subtype is appended in parentheses when present, e.g. 'MOBILE' and 'LTE' give
            // 'MOBILE(LTE)'; an empty subtype writes the type alone.
            if (TextUtils.isEmpty(networkSubtype)) {
                deviceJson.put("NetworkType", networkType);
            } else {
                deviceJson.put("NetworkType", networkType + "(" + networkSubtype + ")");
            }
            deviceJson.put("IP", ipAddress);
            // Written as a JSON boolean, not a string.
            deviceJson.put("Roaming", roaming);
			deviceJson.put("AndVer", androidVersion == null ? "Not Available" : androidVersion);
			deviceJson.put("OsVer", osVersion == null ? "Not Available" : osVersion);
			deviceJson.put("Processor", processor == null ? "Not Available" : processor);
			deviceJson.put("MemUsage", memUsage == null ? "Not Available" : memUsage);
			deviceJson.put("InStorage", internalStorage == null ? "Not Available" : internalStorage);
			deviceJson.put("ExStorage", externalStorage == null ? "Not Available" : externalStorage);
			// Always written, even before collect, as 'Width : 0, Height : 0'.
			deviceJson.put("Resolution", String.format("Width : %s, Height : %s", screenWidth, screenHeight));
			deviceJson.put("Lang", language == null ? "Not Available" : language);
			deviceJson.put("IMEI",imei == null ? "Not Available" : imei);
			// The raw level gets a '%' suffix, e.g. 57 gives '57%', and a missing extra (-1) gives
			// '-1%'.
			deviceJson.put("BattLevel", batteryLevel + "%");
			deviceJson.put("Manufacturer", manufacturer);
			deviceJson.put("AppVersionInfo", appVersionInfo);

            Logger.error("AnySupport", deviceJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deviceJson.toString();
	}

    /**
     * Returns the active network's type name (e.g. 'WIFI' or 'MOBILE'), or 'unknown' when there is
     * no active network or it is not connected.
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        String result = "unknown";
        if(netInfo != null && netInfo.isConnected())
            result = netInfo.getTypeName();
        return result;
    }

    /**
     * storage_type 0 returns MemoryStats.readMemInfo's [total, MemFree, availMem] in bytes (null
     * on failure); 2 returns [total, available] bytes of the data partition; any other value
     * returns null.
     */
    public long[] getStorageBytes(Context context, int storage_type) {
        if (storage_type == 0)
            return MemoryStats.readMemInfo(context);
        else if (storage_type == 2) {
            StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());

            long blockSize;
            long blockCount;
            long ava;
            // API 18 added the long getters; below it the int results are widened into long locals
            // before multiplying, so the product does not overflow int, e.g. 4096-byte blocks ×
            // 1,000,000 blocks = 4,096,000,000 bytes.
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                blockCount = stat.getBlockCountLong();
                ava = stat.getAvailableBlocksLong();
                return new long[]{blockCount * blockSize, ava * blockSize};
            } else {
                blockSize = stat.getBlockSize();
                blockCount = stat.getBlockCount();
                ava = stat.getAvailableBlocks();
                return new long[]{blockCount * blockSize, ava * blockSize};
            }
        } else {
            return null;
        }
    }

    public static int getNetworkTypeCode(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null for a network type the device does not support, hence the
        // null checks below.
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Wi-Fi takes precedence over mobile; 3 means neither is connected
        if (wifi != null) {
            if (wifi.isConnected()) {
                return 1;
            }
        }
        if (mobile != null) {
            if (mobile.isConnected()) {
                return 2;
            }
        }
        return 3;
    }

    /**
     * Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int status = manager.getSimState();
        return status == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Registering a null receiver just returns the sticky ACTION_BATTERY_CHANGED intent, so
     * nothing stays registered. The raw EXTRA_LEVEL is returned without dividing by EXTRA_SCALE,
     * and is -1 when the extra is missing.
     */
    public static int getBatteryLevel(Context context) {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        return level;
    }

    /**
     * Returns the first, preferred ABI on API 21 and later, otherwise CPU_ABI and then CPU_ABI2;
     * '' when nothing is reported.
     */
    public static String getCpuAbi() {
        String supportedAbi = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            if (abis == null || abis.length == 0) {
                return supportedAbi;
            }
            supportedAbi = abis[0];
            Logger.info("AnySupport", "[getSupportedAbi] supported api:" + supportedAbi);
        } else {
            Logger.info("AnySupport", "[getSupportedAbi] supported api:" + Build.CPU_ABI + "--- " + Build.CPU_ABI2);
            if (!TextUtils.isEmpty(Build.CPU_ABI)) {
                supportedAbi = Build.CPU_ABI;
            } else if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
                supportedAbi = Build.CPU_ABI2;
            }
        }

        return supportedAbi;
    }

    /**
     * Yields a bracketed label holding the config's API level only when the shared config's screen
     * capture mode is one of the three modes tested; any other mode gives '', so collect appends
     * nothing.
     */
    public String getKnoxInfo() {
        RemoteControlConfig settings = RemoteControlConfig.getInstance();

        if (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM ||
            settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD ||
            settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
            return String.format("(Knox : %d)", RemoteControlConfig.getKnoxApiLevel());
        }

        return "";
    }

    /**
     * Wraps a non-empty version string from MainUtils in a bracketed label; an empty string gives
     * '', so nothing is added to the manufacturer text.
     */
    public String getOneUiInfo(Context context) {
        String oneui = MainUtils.getOneUiVersionString(context);
        Logger.error("AnySupport", String.format("[Main] One UI Version : %s", oneui));

        return oneui.isEmpty() == false ? String.format("(OneUI : %s)", oneui) : "";
    }

    /**
     * Combines the main and add-on signature strings: no main value gives '', no add-on value
     * gives the main value alone, otherwise 'main/addon', e.g. 'A1' and 'B2' give 'A1/B2'.
     */
    public String getAppVersionInfo(Context context) {
        RemoteControlConfig settings = RemoteControlConfig.getInstance();
        String mainApp = settings.getMainAppSignature(context);
        String addonApp = settings.getAddonAppSignature(context);

        if (mainApp == null || mainApp.isEmpty() == true)
            return "";
        if (addonApp == null || addonApp.isEmpty() == true)
            return String.format("%s", mainApp);

        return String.format("%s/%s", mainApp, addonApp);
    }

    /**
     * Builds the CPU description used below API 26 from /proc/cpuinfo and, when present, cpu0's
     * current frequency.
     */
    static class CpuInfo {

        /**
         * read cpu model info and cpu frequency
         */
        static String[] readCpuInfo() {
            // Returns [model, frequency] or null. The cpufreq node holds kHz, so e.g. '1800000'
            // becomes '1800', meaning MHz with no unit yet.
            BufferedReader br = null;
            String cpuModel = null;
            String cpuFre = null;
            try {
                File fr = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
                if (fr.exists()) {
                    try {
                        br = new BufferedReader(new InputStreamReader(new FileInputStream(fr)), 32);
                        String temp = br.readLine();
                        if (temp != null) {
                            // A parse failure here is only logged; cpuFre stays null and the
                            // BogoMIPS line is searched for instead.
                            long freq = Long.parseLong(temp.trim());
                            cpuFre = String.valueOf((freq / 1000));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (br != null) {
                        try {
                            br.close();
                            br = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // /proc/cpuinfo is read whether or not the frequency file worked; br was closed
                // and nulled above, so the finally block closes only this reader.
                br = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/cpuinfo"))), 1024);
                String line;
                String processorLine = null;
                // a frequency read above takes the place of the BogoMIPS line
                String bogoMIPSLine = cpuFre;
                String nameLine = null;
                // Stops at the first 'model name' line, or once both a 'Processor' line and a
                // frequency are known; prefix matches are case-sensitive, so a lower-case
                // 'processor' line is not taken.
                while ((line = br.readLine()) != null) {
                    if (processorLine == null && line.startsWith("Processor")) {
                        processorLine = line;
                    } else if (bogoMIPSLine == null && line.startsWith("BogoMIPS")) {
                        bogoMIPSLine = line;
                    }
                    if (nameLine == null && line.startsWith("model name")) {
                        nameLine = line;
                    }

                    if (nameLine != null || (processorLine != null && bogoMIPSLine != null)) {
                        break;
                    }
                }

                // A 'model name' line wins and discards any frequency, so the result is just the
                // model; a matched line with no colon makes the whole read return null.
                if (nameLine != null) {
                    int colonTagName = nameLine.indexOf(':');
                    if (colonTagName != -1) {
                        cpuModel = nameLine.substring(colonTagName + 1).trim();
                        cpuFre = null;
                    } else {
                        return null;
                    }
                } else if (processorLine != null && bogoMIPSLine != null) {
                    int colonPl = processorLine.indexOf(':');
                    if (colonPl != -1) {
                        cpuModel = processorLine.substring(colonPl + 1).trim();
                    } else {
                        return null;
                    }

                    cpuFre = bogoMIPSLine;
                    int colonBl = bogoMIPSLine.indexOf(':');
                    if (colonBl != -1) {
                        cpuFre = bogoMIPSLine.substring(colonBl + 1).trim();
                    }
                    cpuFre += "MHz";
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return new String[]{cpuModel, cpuFre};
        }

        /**
         * Joins model and frequency with two spaces, e.g. 'ARMv7 rev 1 (v7l)  1800MHz'; gives the
         * model alone when the frequency is null and '' when parsing failed.
         */
        public static String getCpuInfo() {
            String[] cpuInfo = readCpuInfo();
            if (cpuInfo != null && cpuInfo.length == 2) {
                return cpuInfo[1] == null ? cpuInfo[0] : cpuInfo[0] + "  " + cpuInfo[1];
            }
            return "";
        }
    }

    public static class IpAddress {

        /**
         * Walks the interfaces and their addresses in enumeration order and returns the first
         * non-loopback IPv4 address in dotted form, skipping IPv6. Any exception, including one
         * from a null interface enumeration, ends the search with ''.
         */
        public static String getLocalIpAddress(boolean useIPv4) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                    for (InetAddress addr : addrs) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        if (!addr.isLoopbackAddress()) {
                            if (addr instanceof Inet4Address) {
                                return sAddr;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {

            } // exceptions are ignored
            return "";
        }
    }

    static class MemoryStats {
        /**
         * Formats each value from readMemInfo with Formatter.formatFileSize; an entry of -1 (line
         * missing or unparsable) becomes '', and the whole result is null when /proc/meminfo could
         * not be read.
         */
        public static String[] getMemorySizes(Context context) {
            long[] memSizes = readMemInfo(context);
            String[] sMemSizes;

            if (memSizes == null) {
                sMemSizes = null;
            } else {
                sMemSizes = new String[memSizes.length];
                int l = sMemSizes.length;
                for (int i = 0; i < l; i++) {
                    if (memSizes[i] == -1) {
                        sMemSizes[i] = "";
                    } else {
                        sMemSizes[i] = Formatter.formatFileSize(context, memSizes[i]);
                    }
                }
            }

            return sMemSizes;
        }

        /**
         * read ram info
         */
        static long[] readMemInfo(Context context) {
            // Returns [MemTotal, MemFree, availMem] in bytes: the first two parsed from
            // /proc/meminfo, the third from ActivityManager. A missing line gives -1 in its slot,
            // and any exception gives null for the whole array.
            BufferedReader br = null;
            long[] values = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/meminfo"))), 1024);
                String memTotal = null;
                String memFree = null;
                String str;
                // Reading stops once both lines have been seen; if either is absent the whole file
                // is read.
                while ((str = br.readLine()) != null) {
                    if (str.startsWith("MemTotal")) {
                        memTotal = str;
                    } else if (str.startsWith("MemFree")) {
                        memFree = str;
                    }

                    if (memTotal != null && memFree != null) {
                        break;
                    }
                }

                values = new long[3];
                values[0] = parseMemValue(memTotal);        //Total RAM
                values[1] = parseMemValue(memFree);

                ActivityManager manager = (ActivityManager)
                        context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                manager.getMemoryInfo(info);
                values[2] = info.availMem;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return values;
        }

        /**
         * Parses a line such as 'MemTotal:        3882456 kB': the text after the colon is trimmed
         * to '3882456 kB', split at the last space, and the number is shifted by its unit, 3882456
         * << 10 = 3975634944 bytes. An unrecognised unit leaves the number unscaled; null, no
         * colon, no space or a non-numeric value gives -1.
         */
        static long parseMemValue(String memString) {
            long retvalue = -1;
            if (memString != null) {
                int colonIndex = memString.indexOf(':');
                if (colonIndex != -1) {
                    memString = memString.substring(colonIndex + 1).trim();
                    int endIndex = memString.lastIndexOf(' ');
                    if (endIndex != -1) {
                        String mag = memString.substring(endIndex + 1);
                        try {
                            retvalue = Long.parseLong(memString.substring(0, endIndex).trim());

                            if ("kb".equalsIgnoreCase(mag)) {
                                retvalue <<= 10;    //multiply 1024
                            } else if ("mb".equalsIgnoreCase(mag)) {
                                retvalue <<= 20;
                            } else if ("gb".equalsIgnoreCase(mag)) {
                                retvalue <<= 30;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return -1;
                        }
                    }
                }
            }
            return retvalue;
        }
    }

    static class StorageInfo {
        /**
         * True only for MEDIA_MOUNTED; a read-only mount counts as not mounted.
         */
        public static boolean isExternalStorageMounted() {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }

        /**
         * get extSdcard stats
         * @return [total, free]
         */
        public static String[] getExternalStorageInfo(Context context) {
            // The paths are fetched here to return null early when no removable candidate exists
            // and to log them; the figures come from the helpers below, which look the path up
            // again (API 18+) or read environment variables (older).
            String[] paths = null;
            try {
                paths = getExternalStoragePaths(context);
                if (paths == null) {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
            int l = paths.length;
            for (int i = 0; i < l; i++) {
                Logger.error("AnySupport", "getExternalStorageInfo path : " + paths[i]);
            }

            if (isExternalStorageMounted()) {
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? getSecondaryStorageInfo(context) : getEnvStorageInfo(context);
            }
            return null;
        }

        /**
         * Stats the data partition with the long StatFs getters on API 18+ and the int getters
         * below; returns formatted [total, free] or null.
         */
        public static String[] getDataStorageInfo(Context context) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? getStorageInfoLong(context, Environment.getDataDirectory()) : getStorageInfo(context, Environment.getDataDirectory());
        }

        /**
         * <p>
         * get path stats
         *
         * @return [total, free]
         */
        private static String[] getStorageInfo(Context context, File file) {
            // The file must report a positive length or no stat is attempted and null is returned;
            // the int getters are widened into long locals, so the byte products use long
            // arithmetic.
            if (file != null && file.length() > 0) {
                try {
                    StatFs sf = new StatFs(file.getAbsolutePath());
                    long blockSize = sf.getBlockSize();
                    long blockCount = sf.getBlockCount();
                    long availCount = sf.getAvailableBlocks();
                    String[] memoryInfo = new String[2];
                    memoryInfo[0] = Formatter.formatFileSize(context, blockCount * blockSize);
                    memoryInfo[1] = Formatter.formatFileSize(context, availCount * blockSize);
                    return memoryInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * @return [total, free]
         */
        private static String[] getStorageInfoLong(Context context, File file) {
            String[] memoryInfo = null;
            // Same checks and result as getStorageInfo, using the long StatFs getters added in API
            // 18.
            if (file != null && file.length() > 0) {
                try {
                    StatFs sf = new StatFs(file.getAbsolutePath());
                    long blockSize = sf.getBlockSizeLong();
                    long blockCount = sf.getBlockCountLong();
                    long availCount = sf.getAvailableBlocksLong();
                    memoryInfo = new String[2];
                    memoryInfo[0] = Formatter.formatFileSize(context, blockCount * blockSize);
                    memoryInfo[1] = Formatter.formatFileSize(context, availCount * blockSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return memoryInfo;
        }

        /**
         * <p>
         * support above api 18
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        private static String[] getSecondaryStorageInfo(Context context) {
            // Uses the first filtered removable path, falling back to the EXTERNAL_SDCARD_STORAGE
            // environment variable when that entry is empty.
            String[] memoryInfo = null;
            String[] storagePaths = getExternalStoragePaths(context);
            if (storagePaths.length > 0) {
                String path = storagePaths[0];
                if(path == null || path.length() == 0) {
                    path = System.getenv("EXTERNAL_SDCARD_STORAGE");
                }

                if (path != null && path.length() > 0) {
                    try {
                        StatFs sf = new StatFs(path);
                        long blockSize = sf.getBlockSizeLong();
                        long blockCount = sf.getBlockCountLong();
                        long availCount = sf.getAvailableBlocksLong();
                        memoryInfo = new String[2];
                        memoryInfo[0] = Formatter.formatFileSize(context, blockCount * blockSize);
                        memoryInfo[1] = Formatter.formatFileSize(context, availCount * blockSize);

                        // if secondary storage is removed but still exists in env, block count will be zero
                        if (sf.getBlockCountLong() == 0) {
                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return memoryInfo;
        }


        /**
         * Lists candidate removable-volume roots; returns null when primary external storage is
         * not mounted read-write, on one excluded model, below API 19, or when no volume passes
         * the first check, while the later filtering can leave an empty array.
         */
        public static String[] getExternalStoragePaths(Context context) {

            if (!isMounted(true) || Build.MODEL.equalsIgnoreCase("Redmi Note 3"))
                return null;

            String[] paths = null;

            List<String> candidateList = new ArrayList<>();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                File[] files = context.getExternalFilesDirs(null);
                for (File file : files) {
                    // Keeps the text before '/Android', e.g.
                    // '/storage/1A2B-3C4D/Android/data/app/files' becomes '/storage/1A2B-3C4D'.
                    String path = file.getPath().split("/Android")[0];    // too hacky

                    boolean addPath = false;
                    // API 21+ keeps only removable volumes; API 19 and 20 keep any mounted one,
                    // including the primary.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        addPath = Environment.isExternalStorageRemovable(file);
                    else
                        addPath = Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file));

                    if (addPath) {
                        candidateList.add(path);
                    }
                }
            }
            if (candidateList.size() == 0)
                return null;

            // API 23+ keeps paths ending in two groups of four hex digits joined by a dash, e.g.
            // '/storage/1a2b-3c4d' stays while '/storage/emulated/0' is removed; lower-casing lets
            // upper-case ids match.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (candidateList.size() != 0) {
                    for (int i = 0; i < candidateList.size(); i++) {
                        boolean isExternalSdcard = candidateList.get(i).toLowerCase().matches(".*[0-9a-f]{4}[-][0-9a-f]{4}");
                        if (!isExternalSdcard) {
                            Logger.error("AnySupport", candidateList.get(i) + " might not be extSDcard");
                            // remove(i--) steps back so the element shifted into slot i is checked
                            // next.
                            candidateList.remove(i--);
                        }
                    }
                }
            } else {
                // Below API 23 a path is kept only if it contains 'ext' or 'sdcard' in any case,
                // e.g. '/storage/extSdCard' stays.
                if (candidateList.size() != 0) {
                    for (int i = 0; i < candidateList.size(); i++) {
                        boolean isExternalSdcard = candidateList.get(i).toLowerCase().contains("ext")
                                || candidateList.get(i).toLowerCase().contains("sdcard");
                        if (!isExternalSdcard) {
                            Logger.error("AnySupport", candidateList.get(i) + " might not be extSDcard");
                            candidateList.remove(i--);
                        }
                    }
                }
            }
            paths = new String[candidateList.size()];
            for (int i = 0; i < candidateList.size(); i++) {
                paths[i] = candidateList.get(i);
            }
            return paths;
        }


        /**
         * Used below API 18: the volume comes from SECONDARY_STORAGE, else
         * EXTERNAL_SDCARD_STORAGE; an unset variable or a stat failure gives null, and a zero
         * block count is rejected by the check below.
         */
        private static String[] getEnvStorageInfo(Context context) {
            String[] memoryInfo = null;

            String path = System.getenv("SECONDARY_STORAGE");
            if (path == null || path.length() == 0) {
                path = System.getenv("EXTERNAL_SDCARD_STORAGE");
            }

            if (path != null && path.length() > 0) {
                try {
                    StatFs sf = new StatFs(path);
                    long blockSize = sf.getBlockSize();
                    long blockCount = sf.getBlockCount();
                    long availCount = sf.getAvailableBlocks();
                    memoryInfo = new String[2];
                    memoryInfo[0] = Formatter.formatFileSize(context, blockCount * blockSize);
                    memoryInfo[1] = Formatter.formatFileSize(context, availCount * blockSize);

                    // if secondary storage is removed but still exists in env, block count will be zero
                    if (blockCount == 0) {
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return memoryInfo;
        }

        /**
         * Precedence makes this MEDIA_MOUNTED || (!readOnly && MEDIA_MOUNTED_READ_ONLY): passing
         * true accepts only a read-write mount, while false also accepts a read-only one.
         */
        private static boolean isMounted(boolean readOnly) {
            String state = Environment.getExternalStorageState();
            return Environment.MEDIA_MOUNTED.equals(state) || !readOnly && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        }
    }
}
