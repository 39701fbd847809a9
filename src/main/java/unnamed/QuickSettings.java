/*
 * Reads and changes Android device settings: radios, tethering, sounds, display, location,
 * language, date and time, and developer options. Most getters read an integer from
 * Settings.System, Secure or Global and return it unchanged, or LOCAL_UNKNOWN (2) when the key is
 * missing, while setters write the value back and return the provider's success flag. Hidden
 * platform APIs for mobile data, USB and Bluetooth tethering, the Wi-Fi hotspot and the system
 * locale are reached through reflection, and the errors caught there are logged and turned into an
 * unknown or false result. The constructor caches system services, the SDK level that picks each
 * setting's namespace, and a reflected Bluetooth PAN object that closeBluetoothService releases.
 * getLanguageList must run before setLanguage, because it fills the locale array that setLanguage
 * searches.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Callers should compare results against 0, 1 and 2. Settings whose stored values go past 1, such
 * as location mode or the stay-awake flags, come back raw unless a method converts them.
 */
public class QuickSettings {
	private Context context;
	private LocationManager locationManager;
	private ConnectivityManager connectivityManager;
	private ContentResolver contentResolver;
	private NfcAdapter nfcAdapter;
	private NfcManager nfcManager;
	private RingtoneManager ringtoneManager;
	private RingtoneManager alarmRingtoneManager;
	/**
	 * Captured once from Build.VERSION.SDK_INT. It picks the settings namespace in the
	 * version-branched methods, and getDeviceOsVersion returns it.
	 */
	private int sdkVersion;
	/**
	 * Stays null until getLanguageList runs. setLanguage loops over it, so calling setLanguage
	 * first throws inside its try block and changes nothing.
	 */
	private Locale[] availableLocales;
	private final String tag = "QuickMenu";
	
	/**
	 * The constructor's second try block fills these handles. On failure, bluetoothPanService and
	 * closeMethod are reset to null, so getBluetoothTether reports unknown and
	 * closeBluetoothService does nothing. setBluetoothTetheringMethod is only looked up in
	 * setBluetoothTether.
	 */
	private BluetoothAdapter bluetoothAdapter = null;
	private Class<?> bluetoothPanClass = null;
	private Constructor<?> bluetoothPanConstructor = null;
	private Object bluetoothPanService = null;
	/**
	 * Serves both as the parameter-type list for getDeclaredMethod and as the argument array for
	 * invoke. Its length is zero, so both mean "no arguments".
	 */
	private Class<?>[] emptyParameterTypes = new Class[0]; 
	private Method isTetheringOnMethod = null;
	private Method setBluetoothTetheringMethod = null;
	private Method closeMethod = null;
	private BluetoothPanListener serviceListener = null;
	
	private final String googleSettingsAuthority = "com.google.settings";
	/**
	 * Queried by getUseLocationForServices, which selects the row whose nameColumn equals
	 * useLocationKey and reads its valueColumn.
	 */
	private final Uri partnerUri = Uri.parse("content://" + googleSettingsAuthority + "/partner");
	private final String nameColumn = "name";
	private final String valueColumn = "value";
	private final String useLocationKey = "use_location_for_services";
	
	/**
	 * Public codes with the same numbers as the private LOCAL_* codes the methods use internally:
	 * 0 off, 1 on, 2 unknown.
	 */
	public final int STATE_OFF = 0;
	public final int STATE_ON = 1;
	public final int STATE_UNKNOWN = 2;
	
	private final int LOCAL_OFF = 0;
	private final int LOCAL_ON = 1;
	private final int LOCAL_UNKNOWN = 2;
	
	public QuickSettings(Context context) {
		// If any step in this block throws, the assignments after it are skipped and those fields
		// stay null. For example, if getSystemService(NFC_SERVICE) returns null, getDefaultAdapter
		// throws, and nfcAdapter and both ringtone managers stay unset. getNfcState then returns
		// LOCAL_UNKNOWN, and the list methods create their own managers. Because this block is
		// separate, Bluetooth setup below still runs.
		try {
			this.context = context;
			this.connectivityManager = (ConnectivityManager) 
					this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			this.locationManager = (LocationManager) 
					this.context.getSystemService(Context.LOCATION_SERVICE);
			this.contentResolver = this.context.getContentResolver();
			this.sdkVersion = Build.VERSION.SDK_INT;
			this.nfcManager = (NfcManager)this.context.getSystemService(Context.NFC_SERVICE);
			this.nfcAdapter = this.nfcManager.getDefaultAdapter();
			this.ringtoneManager = new RingtoneManager(this.context);
			this.alarmRingtoneManager = new RingtoneManager(this.context);
		} catch(Exception e) {
			Logger.warn(tag, "QuickSetting Constructor Exception " + e.toString());
		}
		// Sets up the reflected BluetoothPan only when a default adapter exists. Without one,
		// every PAN field stays null.
		try {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(bluetoothAdapter != null) {
				// BluetoothPan is a hidden class, so it is reached through reflection
				bluetoothPanClass = Class.forName("android.bluetooth.BluetoothPan");
				isTetheringOnMethod = bluetoothPanClass.getDeclaredMethod
						("isTetheringOn", emptyParameterTypes);
				serviceListener = new BluetoothPanListener(this.context.getApplicationContext());
				bluetoothPanConstructor = bluetoothPanClass.getDeclaredConstructor
						(new Class[]{Context.class, BluetoothProfile.ServiceListener.class});
				// Lets reflection call the two-argument constructor even if it is not public.
				bluetoothPanConstructor.setAccessible(true);
				// serviceListener receives the profile connection callbacks. The new instance
				// itself is the receiver for isTetheringOn, setBluetoothTethering and close.
				bluetoothPanService = bluetoothPanConstructor.newInstance
						(new Object[]{this.context, serviceListener});
				closeMethod = bluetoothPanClass.getDeclaredMethod
						("close", emptyParameterTypes);
			}
		} catch (ClassNotFoundException err) {
			Logger.warn(tag, "getBluetoothTether ClassNotFoundException " + err.toString());
			bluetoothPanService = null;
			closeMethod = null;
		} catch(Exception err1) {
			Logger.warn(tag, "getBluetoothTether Exception " + err1.toString());
			bluetoothPanService = null;
			closeMethod = null;
		}
	}
	
	/**
	 * Invokes the reflected close on the PAN object built in the constructor. When that setup
	 * failed it does nothing, and an exception from close is only logged.
	 */
	public void closeBluetoothService() {
		Logger.error(tag, "closeBluetoothService release");
		try {
			if(bluetoothPanService != null && closeMethod != null) {
				closeMethod.invoke(bluetoothPanService, emptyParameterTypes);
			}
		} catch (Exception err) {
			Logger.warn(tag, "closeBluetoothService Exception " + err.toString());
		}
	}
	
	/**
	 * Both branches read the same Settings.System.WIFI_ON key, so the SDK check does not change
	 * the result. The stored integer comes back as it is, or LOCAL_UNKNOWN if the key is missing.
	 */
	public int getWifiState() {
		int result = LOCAL_UNKNOWN;
		try {
			if(sdkVersion > Build.VERSION_CODES.JELLY_BEAN) {
				result = Settings.System.getInt(contentResolver, android.provider.Settings.System.WIFI_ON);
			} else {
				result = Settings.System.getInt(contentResolver, Settings.System.WIFI_ON);
			}
			Logger.verbose(tag, "getWifiState result " + result);
		} catch(Settings.SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.warn(tag, "getWifiState SettingNotFoundException"
					+ err.toString() + " result " + result);
		}
		return result;
	}
	
	/**
	 * Returns the WifiManager's answer to the enable or disable request, not the radio state
	 * afterwards.
	 */
	public boolean setWifiState(boolean select) {
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		boolean result = wifiManager.setWifiEnabled(select);
		Logger.verbose(tag, "setWifiState set " + select + " result " + result);
		return result;
	}
	
	/**
	 * Returns the ALARM_ALERT setting read as an integer, or LOCAL_UNKNOWN when it cannot be read
	 * that way.
	 */
	public int getAlarmAlert() {
		int result = LOCAL_UNKNOWN;
		try {
			result = Settings.System.getInt(contentResolver, Settings.System.ALARM_ALERT);
		} catch (SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.warn(tag, "getNetworkNoti SettingNotFoundException"
					+ err.toString() + " result " + result);
		} 
		
		Logger.verbose(tag, "getNetworkNoti result " + result);
		return result;
	}
	
	/**
	 * Catches every Exception, not only SettingNotFoundException, so any read failure yields
	 * LOCAL_UNKNOWN.
	 */
	public int getBluetoothState() {
		int result = LOCAL_UNKNOWN;
		try {
			if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				result = Settings.System.getInt(contentResolver, Settings.System.BLUETOOTH_ON);
			} else {
				result = Settings.System.getInt(contentResolver, android.provider.Settings.System.BLUETOOTH_ON);
			}
			Logger.verbose(tag, "getBluetoothState  result " + result);
		} catch(Exception err) {
			result = LOCAL_UNKNOWN;
			Logger.warn(tag, "getBluetoothState SettingNotFoundException"
					+ err.toString() + " result " + result);
		}
		return result;
	}
	
	/**
	 * Uses a freshly fetched default adapter rather than the cached bluetoothAdapter field. The
	 * boolean is the adapter's answer to the enable or disable request.
	 */
	public boolean setBluetoothState(boolean select) {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean result = select ? bluetoothAdapter.enable() : bluetoothAdapter.disable();
		Logger.verbose(tag, "setBluetoothState set " + select + " result " + result);
		return result;
	}
	
	/**
	 * Uses -1 rather than LOCAL_UNKNOWN as the failure value, because the timeout is a count and 2
	 * would be a plausible real value.
	 */
	public int getBluetoothDiscoverabilityTimeout() {
		int result = -1;
		try {
			result = Settings.System.getInt(contentResolver, 
					android.provider.Settings.System.BLUETOOTH_DISCOVERABILITY_TIMEOUT);
		} catch (SettingNotFoundException err) {
			result = -1;
			Logger.warn(tag, "getSearchTime SettingNotFoundException"
					+ err.toString() + " result " + result);
		} catch (Exception err1) {
			result = -1;
			Logger.warn(tag, "getSearchTime SettingNotFoundException"
					+ err1.toString() + " result " + result);
		}
		return result;
	}
	
	/**
	 * Calls the hidden getMobileDataEnabled through reflection. A missing method or failed call
	 * leaves enabled false and returns LOCAL_UNKNOWN.
	 */
	public int getMobileData() {
		boolean enabled = false;
		int result = LOCAL_UNKNOWN;
		try {
			// getDeclaredMethod only finds methods declared on ConnectivityManager itself. If the
			// platform lacks this one, the NoSuchMethodException falls into the catch.
			Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");;
			enabled = (Boolean)method.invoke(connectivityManager);
			result = enabled ? LOCAL_ON : LOCAL_OFF;
		} catch (Exception err) {
			result = LOCAL_UNKNOWN;
			Logger.warn(tag, "getMobileData Exception " + err.toString());
		}
		Logger.debug(tag, "getMobileData  " + result + " mobile " + enabled);
		return result;
	}
	
	/**
	 * Calls the hidden setMobileDataEnabled with select. The result stays false whenever the
	 * reflective call throws, and that case is logged only at debug level.
	 */
	public boolean setMobileData(boolean select) {
		boolean result = false;
		try {
			Method method = ConnectivityManager.class.getDeclaredMethod(
					"setMobileDataEnabled", boolean.class);
			result = (Boolean)method.invoke(connectivityManager, select);
			Logger.verbose(tag, "setMobileData  " + result);
		} catch (Exception err) {
			Logger.debug(tag, "setMobileData Exception " + err.toString());
		}
		return result;
	}
	
	/**
	 * Returns the stored airplane-mode integer, or LOCAL_UNKNOWN if the key is missing.
	 */
	public int getAirplaneMode() {
		int result = LOCAL_UNKNOWN;
		try {
			if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				result = Settings.System.getInt(contentResolver, Settings.System.AIRPLANE_MODE_ON);
			} else {
				result = Settings.System.getInt(contentResolver, android.provider.Settings.System.AIRPLANE_MODE_ON);
			}
		} catch(Settings.SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.warn(tag, "getAirPlaneMode SettingNotFoundException"
					+ err.toString() + " result " + result);
		}
		return result;
	}
	
	/**
	 * The setting is written before the broadcast, so receivers that read it see the new value.
	 * The broadcast is sent even if putInt returns false, and it carries select != 0 as the boolean
	 * extra "state".
	 */
	public boolean setAirplaneMode(int select) {
		boolean result;
		if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			result = Settings.System.putInt(contentResolver, Settings.System.AIRPLANE_MODE_ON, select);
		} else {
			result = Settings.System.putInt(contentResolver, android.provider.Settings.System.AIRPLANE_MODE_ON, select);
		}
		Logger.verbose(tag, "setAirPlaneMode set " + select + " result " + result);
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", select != 0);
		context.sendBroadcast(intent);
		return result;
	}
	
	/**
	 * Although named as a getter, this calls the hidden tether method on ConnectivityManager and
	 * returns its integer result. The first pass finds getTetherableIfaces and collects the
	 * tetherable interface names. The second pass tethers the first of them, or "usb0" when the
	 * list is empty.
	 */
	public int getUsbTether() {
		int result = LOCAL_UNKNOWN;
		Method[] methodList = null;
		String[] available = null;
		try {
			methodList = connectivityManager.getClass().getDeclaredMethods();
			for(int i=0; i<methodList.length; i++) {
				Logger.verbose(tag, "getUsbTether methodList " 
						+ methodList[i].getName().toString());
				// Every declared method is checked. If more than one is named getTetherableIfaces,
				// the last one invoked decides available.
				if( methodList[i].getName().equals("getTetherableIfaces")) {
					available = (String[])methodList[i].invoke(connectivityManager);
				}
			}
		} catch(Exception err) {
			Logger.warn(tag, "getUsbTether Exception " + err.toString());
		}
		try {
			for(int i=0; i<methodList.length; i++) {
				Logger.verbose(tag, "getUsbTether methodList " 
						+ methodList[i].getName().toString());
				if( methodList[i].getName().equals("tether")) {
					Method method = methodList[i];
					// For example, available = {"rndis0"} calls tether("rndis0"). An empty array
					// calls tether("usb0").
					if(available.length == 0) {
						result = (Integer)method.invoke(connectivityManager, "usb0");
						Logger.verbose(tag, "getUsbTether result " + result + " set usb0");
					} else {
						result = (Integer)method.invoke(connectivityManager, available[0]);
						Logger.verbose(tag, "getUsbTether result " + result 
								+ " available " + available[0]);
					}
				}
			}
		} catch(IllegalAccessException err3) {
			result = LOCAL_UNKNOWN;
			Logger.warn(tag, "getUsbTether IllegalAccessException " + err3.toString());
		} catch(IllegalArgumentException err2) {
			result = LOCAL_UNKNOWN;
			Logger.warn(tag, "getUsbTether IllegalArgumentException " + err2.toString());
		} catch(InvocationTargetException err4) {
			result = LOCAL_UNKNOWN;
			Logger.warn(tag, "getUsbTether InvocationTargetException " + err4.toString());
		}
		Logger.verbose(tag, "getUsbTether result " + result);
		return result;
	}
	
	/**
	 * Reads the hidden getWifiApState through reflection and shifts values above 10 down by 10.
	 * Any exception leaves the result at 0.
	 */
	public int getWifiHotspot() {
		int result = 0;
		Method method;
		WifiManager wifiManager = (WifiManager)(this.context.getSystemService(Context.WIFI_SERVICE));
		try {
			method = wifiManager.getClass().getMethod("getWifiApState"); 
			result = method != null ? (Integer)method.invoke(wifiManager) : 0;
			Logger.verbose(tag, "methodHotspot result " + result);
			// For example, a raw state of 13 is returned as 3, while values of 10 or less pass
			// through unchanged.
			if(result > 10) {
				result = result - 10;
			}
		} catch (Exception err) {
			Logger.warn(tag, "getWifiHotspot Exception " + err.toString());
		}
		return result;
	}
	
	/**
	 * Reads the current access-point configuration, then passes it back to the hidden
	 * setWifiApEnabled together with select. The configuration is fetched before Wi-Fi is touched.
	 * Any reflection failure prints the stack trace and returns false.
	 */
	public boolean setWifiHotspot(boolean select) {
		WifiManager wifiManager = (WifiManager)(context.getSystemService(Context.WIFI_SERVICE));
		try {
			WifiConfiguration config = (WifiConfiguration)wifiManager.getClass()
					.getMethod("getWifiApConfiguration").invoke(wifiManager);
			// Station Wi-Fi is switched off only when the hotspot is being enabled. Disabling the
			// hotspot leaves Wi-Fi as it is.
			if(select) {
				wifiManager.setWifiEnabled(false);
			}
			return (Boolean)wifiManager.getClass()
					.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
					.invoke(wifiManager, config, select);
		} catch (Exception localException) {
			localException.printStackTrace();
			return false;
		}
	}
	
	/**
	 * A null nfcAdapter, either on a device without NFC or after an early constructor failure,
	 * gives LOCAL_UNKNOWN instead of a crash.
	 */
	public int getNfcState() {
		int result = LOCAL_UNKNOWN;
		if(nfcAdapter != null) {
			result = nfcAdapter.isEnabled() ? LOCAL_ON : LOCAL_OFF;
		} else {
			result = LOCAL_UNKNOWN;
		}
		Logger.verbose(tag, "getNFC " + result);
		return result;
	}
	
	/**
	 * Same null handling as getNfcState, but it reports the NDEF push flag.
	 */
	public int getAndroidBeamState() {
		int result = LOCAL_UNKNOWN;
		if(nfcAdapter != null) {
			result = nfcAdapter.isNdefPushEnabled() ? LOCAL_ON : LOCAL_OFF;
		} else {
			result = LOCAL_UNKNOWN;
		}
		Logger.verbose(tag, "getAndroidBeam " + result);
		return result;
	}
	
	/**
	 * Returns the stored roaming integer, or LOCAL_UNKNOWN when the key is missing.
	 */
	public int getDataRoaming() {
		int result = LOCAL_UNKNOWN;
		try {
			if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				result = Settings.System.getInt(contentResolver, Settings.System.DATA_ROAMING);
			} else {
				result = Settings.System.getInt(contentResolver, android.provider.Settings.System.DATA_ROAMING);
			}
		} catch(SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.warn(tag, "getDataRoaming SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "getDataRoaming " + result);
		return result;
	}
	
	/**
	 * Invokes the reflected isTetheringOn on the PAN object from the constructor. If that object
	 * is null, it returns LOCAL_UNKNOWN without logging, and a failed call also gives
	 * LOCAL_UNKNOWN.
	 */
	public int getBluetoothTether(Context context) {
		boolean enabled = false;
		int result = LOCAL_UNKNOWN;
		if (bluetoothPanService != null) {
			try {
				enabled = (Boolean)isTetheringOnMethod.invoke(bluetoothPanService, emptyParameterTypes);
				result = enabled ? LOCAL_ON : LOCAL_OFF;
			} catch (Exception localException) {
				result = LOCAL_UNKNOWN;
				Logger.warn(tag, "getBluetoothTether Exception " + localException.toString());
			}
			Logger.verbose(tag, "getBluetoothTether status " + result 
					+ " bluetoothService " + bluetoothPanService.getClass().toString());
		}
		return result;
	}
	
	/**
	 * Looks up setBluetoothTethering(boolean) on each call, stores it in the field, then invokes
	 * it on the PAN object. If the constructor could not load the class, the lookup throws and the
	 * method returns false.
	 */
	public boolean setBluetoothTether(boolean select, Context context) {
		boolean value = false;
		try {
			setBluetoothTetheringMethod = bluetoothPanClass.getDeclaredMethod
					("setBluetoothTethering", new Class[] { Boolean.TYPE });
			if(setBluetoothTetheringMethod != null) {
				value = (Boolean)setBluetoothTetheringMethod.invoke(bluetoothPanService, select);
				Logger.debug(tag, "setBluetoothTethering value " + value);
			} else {
				value = false;
			}
		} catch (Exception localException) {
			Logger.warn(tag, "setBluetoothTethering Exception " + localException.toString());
		}
		return value;
	}
	
	/**
	 * Replaces the cached ringtone manager with a new one of ringtone type and copies each row's
	 * id, title and URI into a RingtoneItem. The cursor is closed before returning.
	 */
	public ArrayList<RingtoneItem> getRingtoneList() {
		ringtoneManager = new RingtoneManager(context);
		ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
		Cursor ringtone = ringtoneManager.getCursor();
		ringtone.moveToFirst();
		Uri ringtoneUri = null;
		String title = "";
		long id = 0;
		ArrayList<RingtoneItem> alarmList = 
				new ArrayList<RingtoneItem>();
		// The do-while reads a row before any check, so it relies on the cursor having at least
		// one row after moveToFirst.
		do {
			id = (long)ringtone.getLong(RingtoneManager.ID_COLUMN_INDEX);
			title = ringtone.getString(RingtoneManager.TITLE_COLUMN_INDEX);
			ringtoneUri = Uri.parse(ringtone.getString
					(RingtoneManager.URI_COLUMN_INDEX));
			// The id is read as a long and narrowed to int for RingtoneItem.
			alarmList.add(new RingtoneItem((int)id, title, ringtoneUri));
		} while(ringtone.moveToNext());
		ringtone.close();
		return alarmList;
	}
	
	/**
	 * Returns the URI stored as the default phone ringtone, straight from RingtoneManager.
	 */
	public Uri getDefaultRingtoneUri() {
		Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, 
				RingtoneManager.TYPE_RINGTONE);
		return defaultRingtoneUri;
	}
	
	/**
	 * Parses selectValue as a URI and stores it as the default ringtone. The string must be a full
	 * URI, such as one taken from getRingtoneList.
	 */
	public boolean setDefaultRingtoneUri(String selectValue) {
		Uri uri = Uri.parse(selectValue);
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
		return false;
	}
	
	/**
	 * Works like getRingtoneList, but the new manager is of notification type. The list therefore
	 * holds notification sounds, and each row is also logged.
	 */
	public ArrayList<RingtoneItem> getAlarmList() {
		alarmRingtoneManager = new RingtoneManager(context);
		alarmRingtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor alarm = alarmRingtoneManager.getCursor();
		alarm.moveToFirst();
		Uri alarmUri = null;
		String title = "";
		long id = 0;
		ArrayList<RingtoneItem> alarmList = 
				new ArrayList<RingtoneItem>();
		do {
			id = (long)alarm.getLong(RingtoneManager.ID_COLUMN_INDEX);
			title = alarm.getString(RingtoneManager.TITLE_COLUMN_INDEX);
			alarmUri = Uri.parse(alarm.getString
					(RingtoneManager.URI_COLUMN_INDEX));
			alarmList.add(new RingtoneItem((int)id, title, alarmUri));
			Logger.verbose(tag, "alarm column title " + title 
					+ " id " + id + " uri " + alarmUri);
		} while(alarm.moveToNext());
		alarm.close();
		Logger.verbose(tag, "ringtone column array size " + alarmList.size());
		return alarmList;
	}
	
	/**
	 * Reads the default notification sound, the same type getAlarmList lists.
	 */
	public Uri getAlarmSoundUri() {
		Uri defaultAlarmUri = 
				RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
		Logger.verbose(tag, "getAlarmSoundUri column " + "Default Alarm " + defaultAlarmUri);
		return defaultAlarmUri;
	}
	
	/**
	 * Stores the parsed URI as the default notification sound, matching getAlarmSoundUri.
	 */
	public boolean setAlarmSoundUri(String selectValue) {
		Uri uri = Uri.parse(selectValue);
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
		return false;
	}
	
	/**
	 * Returns the stored DTMF-tone flag, or LOCAL_UNKNOWN when it is absent. Pairs with
	 * setDialTouchSoundStatus, which writes select unchanged.
	 */
	public int getDialTouchSoundStatus() {
		int result = LOCAL_UNKNOWN;
		try {
			result = Settings.System.getInt(contentResolver, Settings.System.DTMF_TONE_WHEN_DIALING );
		} catch (SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.debug(tag, "getDialTouchSoundStatus SettingNotFoundException " + err.toString());
		} 
		Logger.verbose(tag, "getDialTouchSoundStatus  result " + result);
		return result;
	}
	
	public boolean setDialTouchSoundStatus(int select) {
		boolean result = Settings.System.putInt(contentResolver, Settings.System.DTMF_TONE_WHEN_DIALING, select);
		Logger.verbose(tag, "setDialTouchSoundStatus set " + select + " result " + result);
		return result;
	}
	
	/**
	 * Returns the SOUND_EFFECTS_ENABLED value, or LOCAL_UNKNOWN when absent.
	 */
	public int getDisplaySoundStatus() {
		int result = LOCAL_UNKNOWN;
		try {
			result = Settings.System.getInt(contentResolver, Settings.System.SOUND_EFFECTS_ENABLED );
		}  catch(SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.debug(tag, "getDisplaySoundStatus SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "getDisplaySoundStatus  result " + result);
		return result;
	}
	
	public boolean setDisplaySoundStatus(int select) {
		boolean result = Settings.System.putInt(contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, select);
		Logger.verbose(tag, "setDisplaySoundStatus set " + select + " result " + result);
		return result;
	}
	
	/**
	 * Reads the setting under the literal key "lock_pattern_tactile_feedback_enabled". This class
	 * has no matching setter.
	 */
	public int getKeyguardSoundStatus() {
		int result = LOCAL_UNKNOWN;
		try {
			result = Settings.System.getInt(contentResolver, "lock_pattern_tactile_feedback_enabled");
		} catch(SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.debug(tag, "getKeyguardSoundStatus SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "getKeyguardSoundStatus  result " + result);
		return result;
	}
	
	/**
	 * Returns the HAPTIC_FEEDBACK_ENABLED value, or LOCAL_UNKNOWN when absent.
	 */
	public int getDialTouchVibrateStatus() {
		int result = LOCAL_UNKNOWN;
		try {
			result = Settings.System.getInt(contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED );
		} catch (SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.debug(tag, "getDialTouchVibrateStatus SettingNotFoundException " + err.toString());
		} 
		Logger.verbose(tag, "getDialTouchVibrateStatus  vibrate " + result);
		return result;
	}
	
	public boolean setDialTouchVibrateStatus(int select) {
		boolean result = Settings.System.putInt(contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, select);
		Logger.verbose(tag, "setDialTouchVibrateStatus set " + select + " result " + result);
		return result;
	}
	
	/**
	 * Returns SCREEN_BRIGHTNESS_MODE as stored, so callers see the platform's mode number rather
	 * than a converted code.
	 */
	public int getDisplayBrightnessAuto() {
		int result = LOCAL_UNKNOWN;
		try {
			result = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE );
		} catch (SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.debug(tag, "getDisplayBrightnessAuto SettingNotFoundException " + err.toString());
		} 
		Logger.verbose(tag, "getDisplayBrightnessAuto  auto " + result);
		return result;
	}
	
	public boolean setDisplayBrightnessAuto(int select) {
		boolean result = Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, select);
		Logger.verbose(tag, "setDisplayBrightnessAuto set " + select + " result " + result);
		return result;
	}
	
	/**
	 * Returns ACCELEROMETER_ROTATION, or LOCAL_UNKNOWN when the key is missing.
	 */
	public int getDisplayRotationAuto() {
		int result = LOCAL_UNKNOWN;
		try {
			result = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION );
		} catch (SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.debug(tag, "getDisplayRotationAuto SettingNotFoundException " + err.toString());
		} 
		Logger.verbose(tag, "getDisplayRotationAuto  rotate " + result);
		return result;
	}
	
	public boolean setDisplayRotationAuto(int select) {
		boolean result = Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, select);
		Logger.verbose(tag, "setDisplayRotationAuto set " + select + " result " + result);
		return result;
	}
	
	/**
	 * Uses 0 instead of LOCAL_UNKNOWN as the missing value, since the setting is a timeout in
	 * milliseconds and 2 would read as a real duration.
	 */
	public int getDisplayOffTimeout() {
		int result = 0;
		try {
			result = Settings.System.getInt(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT );
		}catch (SettingNotFoundException err) {
			result = 0;
			Logger.debug(tag, "getDisplayOffTimeout SettingNotFoundException " + err.toString());
		} 
		Logger.verbose(tag, "getDisplayOffTimeout  timeout " + result);
		return result;
	}
	
	/**
	 * Writes select as milliseconds. Exceptions are caught here, unlike the plain setters above.
	 */
	public boolean setDisplayOffTimeout(int select) {
		boolean result = false;
		try {
			result = Settings.System.putInt(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, select);
		}catch (Exception err) {
			Logger.debug(tag, "getDisplayOffTimeout SettingNotFoundException " + err.toString());
		} 
		Logger.verbose(tag, "setDisplayOffTimeout set " + select + " result " + result);
		return result;
	}
	
	/**
	 * Returns fontScale from this context's current resource configuration rather than reading
	 * Settings. The local size is only logged.
	 */
	public float getFontSize() {
		float size = 0;
		Configuration config = context.getResources().getConfiguration();
		float scale = config.fontScale;
		Logger.verbose(tag, "getFontSizeList  size " + size + " scale " + scale);
		return scale;
	}
	
	/**
	 * Maps a menu index to a font scale: 0 gives 0.85, 1 gives 0.93, 2 gives 1.0, and both 3 and 4
	 * give 1.3. Any other index writes nothing and returns false.
	 */
	public boolean setFontSize(int select) {
		boolean result = false;
		switch(select) {
		case 0:
			result = Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, (float)0.85);
			break;
		case 1:
			result = Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, (float)0.93);
			break;
		case 2:  
			result = Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, (float)1.0);
			break;
		case 3:
			result = Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, (float)1.3);
			break;
		case 4:
			result = Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, (float)1.3);
			break;
		}
		Logger.verbose(tag, "setFontSize value " + select + " result " + result);
		return result;
	}
	
	/**
	 * Before KitKat, reports LOCAL_ON if either the GPS or the network provider is enabled, and
	 * LOCAL_OFF otherwise. From KitKat on, it returns the raw Secure LOCATION_MODE, which can
	 * exceed 1. The providers string is read only for the log line.
	 */
	public int getGoogleLocation() {
		int result = LOCAL_UNKNOWN;
		boolean gps = false;
		boolean network = false;
		String stringValue = null;
		try {
			if(sdkVersion < Build.VERSION_CODES.KITKAT) {
				stringValue = Settings.System.getString(
						contentResolver, Settings.System.LOCATION_PROVIDERS_ALLOWED);
				gps = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.GPS_PROVIDER);
				network = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.NETWORK_PROVIDER);
				result = (gps || network) ? LOCAL_ON : LOCAL_OFF;
			} else if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
				result = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE);
			}
		} catch(Exception err) {
			result = LOCAL_UNKNOWN;
			Logger.debug(tag, "getGoogleLocation SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "getGoogleLocation os " + sdkVersion + " Gps " 
										+ gps + " Network " + network + " providers " + stringValue);
		return result;
	}
	
	/**
	 * Asks LocationManager directly whether the GPS provider is enabled, without reading Settings.
	 */
	public boolean getGpsServiceStatus() {
		boolean result = false;
		result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		Logger.verbose(tag, "getGPSServiceStatus result " + result);
		return result;
	}
	
	/**
	 * Queries the partner settings table for the row named use_location_for_services and parses
	 * its value column. A missing row, a null cursor or unparseable text leaves LOCAL_UNKNOWN. A
	 * RuntimeException from the query is logged, and the finally block always closes any cursor
	 * that was opened.
	 */
	public int getUseLocationForServices() {
		int value = LOCAL_UNKNOWN;
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(partnerUri, new String[] {valueColumn},
					nameColumn + "=?", new String[] {useLocationKey}, null);
			String stringValue = null;
			if (cursor != null && cursor.moveToNext()) {
				stringValue = cursor.getString(0);
			}
			if (stringValue != null) {
				try {
					value = Integer.parseInt(stringValue);
				} catch (NumberFormatException err) {
				}
				Logger.verbose(tag, "getUseLocationForServices value " + value + " stringValue " + stringValue);
			}
		} catch (RuntimeException err1) {
			Logger.debug(tag, "Failed to get 'Use My Location' setting" + err1.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return value;
	}
	
	/**
	 * Returns TEXT_SHOW_PASSWORD, or LOCAL_UNKNOWN when absent. setPasswordDisplay writes select
	 * unchanged.
	 */
	public int getPasswordDisplay() {
		int result = LOCAL_UNKNOWN;
		try {
			result = Settings.System.getInt(contentResolver, Settings.System.TEXT_SHOW_PASSWORD);
		} catch(SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.debug(tag, "getPasswordDisplay SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "getPasswordDisplay " + result);
		return result;
	}
	
	public boolean setPasswordDisplay(int select) {
		boolean result = Settings.System.putInt(contentResolver, Settings.System.TEXT_SHOW_PASSWORD, select);
		Logger.verbose(tag, "setPasswordDisplay  select " + select + " result " + result);
		return result;
	}
	
	/**
	 * Both branches read through Settings.System, using the System constant before JELLY_BEAN_MR1
	 * and the Secure constant's name afterwards.
	 */
	public int getUnknownSource() {
		int result = LOCAL_UNKNOWN;
		try {
			if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				result = Settings.System.getInt(contentResolver, Settings.System.INSTALL_NON_MARKET_APPS);
			} else {
				result = Settings.System.getInt(contentResolver, android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS);
			}
		} catch(SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.warn(tag, "getUnknownSource SettingNotFoundException " + err.toString());
		}
		return result;
	}
	
	/**
	 * Stores the available locales in availableLocales for setLanguage, then builds one
	 * LanguageItem per run of equal language codes. Each item's name is the display language, plus
	 * the display country when there is one.
	 */
	public ArrayList<LanguageItem> getLanguageList() {
		availableLocales = Locale.getAvailableLocales();
		int localeLength = availableLocales.length;
		ArrayList<LanguageItem> languages = new ArrayList<LanguageItem>();
		String oldLanguage = "";
		long counter = 0;
		for (int i=0; i<localeLength; i++) {
			Locale locale = availableLocales[i];
			String language = locale.getLanguage().trim();
			String country = locale.getDisplayCountry().trim();
			String display = locale.getDisplayLanguage().trim();
			// For example, en_US with English as the default locale gives "English(United
			// States)", and a locale without a country gives just "English".
			if (!country.isEmpty()) {
				display += "(" + country + ")";
			}
			// Duplicates are collapsed only when they are adjacent. A language is listed once only
			// if all its locales come together in getAvailableLocales order. For example, "en"
			// followed by "en_US" yields one entry, "English", with code "en".
			if (!oldLanguage.equals(language)) {
				LanguageItem item = new LanguageItem();
				item.setName(display);
				item.setIndex(counter + 1);
				item.setCode(language);
				languages.add(item);
			}
			// Updated on every pass, so the comparison is always against the immediately preceding
			// locale.
			oldLanguage = language;
		}
		return languages;
	}
	
	/**
	 * Returns the index of the last entry whose code matches the default language. If nothing
	 * matches it returns 0, which cannot be told apart from a match at index 0.
	 */
	public int getDefaultLanguageIndex(ArrayList<LanguageItem> languages) {
		Configuration config = context.getResources().getConfiguration();
		String lang = Locale.getDefault().getLanguage();
		int index = 0;
		for (int i=0; i<languages.size(); i++) {
			if(lang.equals(languages.get(i).getCode())) {
				index = i;
			}
		}
		Logger.verbose(tag, "getDefaultLanguage " + lang + " index " + index);
		return index;
	}
	
	/**
	 * Picks the last entry in availableLocales whose language code equals setLanguage. It then
	 * fetches the global configuration through the hidden activity manager, marks the locale as
	 * user-set, replaces the locale and pushes the configuration back. Every exception is caught
	 * and logged with an empty message, so callers get no signal of failure.
	 */
	public void setLanguage(String setLanguage) {
		try {
			Locale configLocale = null;
			// There is no break, so the last match wins. For example, "en" matching both en and
			// en_US selects whichever of those comes later in the array.
			for(int i = 0; i<availableLocales.length; i++) {
				if(setLanguage.equals(availableLocales[i].getLanguage())) {
					configLocale = availableLocales[i];
				}
			}
			// Updates the system-wide configuration through the hidden ActivityManagerNative
			Class amnClass = Class.forName("android.app.ActivityManagerNative");
			Method getDefaultMethod = amnClass.getMethod("getDefault");
			getDefaultMethod.setAccessible(true);
			// getDefault is static, so the class object passed as the receiver is ignored.
			Object amn = getDefaultMethod.invoke(amnClass);
			Method getConfigurationMethod = amnClass.getMethod("getConfiguration");
			getConfigurationMethod.setAccessible(true);
			Configuration config = (Configuration)getConfigurationMethod.invoke(amn);
			Field userSetLocaleField = config.getClass().getField("userSetLocale");
			userSetLocaleField.setBoolean(config, true);
			config.locale = configLocale;
			Method updateConfigurationMethod = amnClass.getMethod("updateConfiguration", Configuration.class);
			updateConfigurationMethod.setAccessible(true);
			updateConfigurationMethod.invoke(amn, config);
		} catch(Exception err) {
			Logger.warn(tag, "");
		}
	}
	
	public boolean isSupported() {
		return false;
	}
	
	/**
	 * Returns AUTO_TIME, or LOCAL_UNKNOWN when the key is missing.
	 */
	public int getAutoDateTime() {
		int result = LOCAL_UNKNOWN;
		try {
			if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				result = Settings.System.getInt(contentResolver, Settings.System.AUTO_TIME);
			} else {
				result = Settings.System.getInt(contentResolver, android.provider.Settings.System.AUTO_TIME);
			}
		} catch (SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.debug(tag, "getAutoDateTime SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "getAutoDateTime  dateTime " + result);
		return result;
	}
	
	/**
	 * Writes selectValue unchanged into AUTO_TIME, using the constant for the running SDK level.
	 */
	public boolean setAutoDateTime(int selectValue) {
		boolean result;
		if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			result = Settings.System.putInt(contentResolver, Settings.System.AUTO_TIME, selectValue);
		} else {
			result = Settings.System.putInt(contentResolver, android.provider.Settings.System.AUTO_TIME, selectValue);
		}
		Logger.verbose(tag, "setAutoDateTime  selectValue " + selectValue + " result " + result);
		return result;
	}
	
	/**
	 * TIME_12_24 holds an hour count. A stored 24 gives LOCAL_ON and 12 gives LOCAL_OFF, and any
	 * value of 12 or below also counts as off.
	 */
	public int getTimeDisplayType() {
		int result = LOCAL_UNKNOWN;
		int timehour = 0;
		try {
			timehour = Settings.System.getInt(contentResolver, Settings.System.TIME_12_24);
			if (timehour > 12) {
				result = LOCAL_ON;
			} else {
				result = LOCAL_OFF;
			}
		} catch(SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.debug(tag, "getTimeDisplayType SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "getTimeDisplayType  timehour " + timehour + " result " + result);
		return result;
	}
	
	/**
	 * The inverse of getTimeDisplayType. For example, selectType 1 writes 24, which reads back as
	 * LOCAL_ON, while 0 or a negative value writes 12.
	 */
	public boolean setTimeDisplayType(int selectType) {
		int hourFormat = selectType > 0 ? 24 : 12;
		boolean result = Settings.System.putInt(contentResolver, Settings.System.TIME_12_24, hourFormat);
		Logger.verbose(tag, "setTimeDisplayType  selectType " + selectType + " result " + result);
		return result;
	}
	
	/**
	 * Returns the DATE_FORMAT string exactly as stored, which is null when the key has never been
	 * set.
	 */
	public String getDateFormat() {
		String result;
		result = Settings.System.getString(contentResolver, Settings.System.DATE_FORMAT);
		Logger.verbose(tag, "getTimeDisplayType  dateFormat " + result);
		return result;
	}
	
	/**
	 * Index 0 writes month-day-year, 1 writes day-month-year and 2 writes year-month-day. Other
	 * values pass null to putString.
	 */
	public boolean setDateDisplayType(int selectType) {
		String dateFormat = null;
		switch(selectType) {
		case 0:
			dateFormat = "MM-dd-yyyy";
			break;
		case 1:
			dateFormat = "dd-MM-yyyy";
			break;
		case 2:
			dateFormat = "yyyy-MM-dd";
			break;
		}
		boolean result = Settings.System.putString(contentResolver, Settings.System.DATE_FORMAT, dateFormat);
		Logger.verbose(tag, "setDateDisplayType  dateFormat " + dateFormat);
		return result;
	}
	
	/**
	 * Reports whether accessibility as a whole is on, not whether any particular service is
	 * enabled.
	 */
	public boolean getAccessibilityStatus() {
		boolean result = false; 
		AccessibilityManager accessibilityManager = (AccessibilityManager)
				context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		result = accessibilityManager.isEnabled();
		Logger.verbose(tag, "getAccessibilityStatus  accessibility isEnable " + result);
		return result;
	}
	
	/**
	 * Reads the stay-awake value from System before JELLY_BEAN_MR1 and from Global afterwards. A
	 * stored 3 is returned as LOCAL_ON (1), while other values pass through unchanged. A missing
	 * key leaves the initial LOCAL_UNKNOWN.
	 */
	public int getStayWhilePlugged() {
		int result = LOCAL_UNKNOWN;
		try {
			if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				result = Settings.System.getInt(contentResolver, Settings.System.STAY_ON_WHILE_PLUGGED_IN);
			} else {
				result = Settings.Global.getInt(contentResolver, android.provider.Settings.Global.STAY_ON_WHILE_PLUGGED_IN);
			}
			if (result == 3) {
				result = LOCAL_ON;
			}
		} catch (SettingNotFoundException err) {
			Logger.debug(tag, "getStayWhilePlugged SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "getStayWhilePlugged  stay " + result);
		return result;
	}
	
	/**
	 * Writes select unchanged to the namespace that matches the SDK level. A rejected write is
	 * caught, logged and returned as false.
	 */
	public boolean setStayWhilePlugged(int select) { 
		boolean result = false;
		try {
			if ((sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1)) {
				result = Settings.System.putInt(contentResolver, Settings.System.STAY_ON_WHILE_PLUGGED_IN, select);
			} else {
				result = Settings.Global.putInt(contentResolver, android.provider.Settings.Global.STAY_ON_WHILE_PLUGGED_IN, select);
			}
		} catch (Exception err) {
			Logger.debug(tag, "setStayWhilePlugged SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "setStayWhilePlugged result " + result);
		return result;
	}
	
	public int getStrictMode() {
		int result = LOCAL_UNKNOWN;
		try {
			result = Settings.System.getInt(contentResolver, "");
		} catch (SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.warn(tag, "getStrictMode SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "getStrictMode  mode " + result);
		return result;
	}
	
	/**
	 * Reads the literal "show_touches" key, and returns LOCAL_UNKNOWN when it is absent.
	 */
	public int getShowPointer() {
		int result = LOCAL_UNKNOWN;
		try {
			result = Settings.System.getInt(contentResolver, "show_touches");
		} catch (SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.warn(tag, "getShowPointer SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "getShowPointer  touch " + result);
		return result;
	}
	
	public boolean setShowPointer(int select) {
		boolean result = false;
		return result;
	}
	
	/**
	 * Unlike most getters, reads from Settings.Secure. setTouchExploration writes to the same
	 * place and catches write failures.
	 */
	public int getTouchExploration() {
		int result = LOCAL_UNKNOWN;
		try {
			result = Settings.Secure.getInt(contentResolver, 
					android.provider.Settings.Secure.TOUCH_EXPLORATION_ENABLED );
		} catch (SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.debug(tag, "getTouchExplpration SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "getTouchExplpration  touch " + result);
		return result;
	}
	
	public boolean setTouchExploration(int select) {
		boolean result = false;
		try {
			result = Settings.Secure.putInt(contentResolver, 
					android.provider.Settings.Secure.TOUCH_EXPLORATION_ENABLED, select);
		} catch (Exception err) {
			Logger.warn(tag, "setTouchExploration SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "setTouchExploration  result " + result);
		return result;
	}
	
	/**
	 * Catches every Exception, so a failed read leaves the initial LOCAL_UNKNOWN.
	 */
	public int getUsageCpu() {
		int result = LOCAL_UNKNOWN;
		try {
			if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				result = Settings.System.getInt(contentResolver, Settings.System.SHOW_PROCESSES);
			} else {
				result = Settings.Global.getInt(contentResolver, android.provider.Settings.Global.SHOW_PROCESSES);
			}
		} catch (Exception err) {
			Logger.debug(tag, "getUsageCpu SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "getUsageCpu result " + result);
		return result;
	}
	
	/**
	 * Writes to System or Global by SDK level. Failures are logged at debug level and return
	 * false.
	 */
	public boolean setUsageCpu(int select) {
		boolean result = false;
		try {
			if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				result = Settings.System.putInt(contentResolver, Settings.System.SHOW_PROCESSES, select);
			} else {
				result = Settings.Global.putInt(contentResolver, android.provider.Settings.Global.SHOW_PROCESSES, select);
			}
		} catch (Exception err) {
			Logger.debug(tag, "setUsageCpu SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "setUsageCpu set " + select + " result " + result);
		return result;
	}
	
	/**
	 * Before JELLY_BEAN_MR1 it uses a literal key name. Afterwards it passes the Global constant's
	 * name to Settings.System.
	 */
	public int getDevelopmentSetting() {
		int result = LOCAL_UNKNOWN;
		try {
			if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				result = Settings.System.getInt(contentResolver, "development_settings_enabled");
			} else {
				result = Settings.System.getInt(contentResolver, 
						android.provider.Settings.Global.DEVELOPMENT_SETTINGS_ENABLED);
			}
		} catch (SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.debug(tag, "getDevelopmentSetting SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "getDevelopmentSetting  result " + result);
		return result;
	}
	
	/**
	 * Defaults to LOCAL_OFF rather than LOCAL_UNKNOWN, so a missing key reads as debugging off.
	 */
	public int getUsbDebug() {
		int result = LOCAL_OFF;
		try {
			if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				result = Settings.System.getInt(contentResolver, Settings.System.ADB_ENABLED);
			} else {
				result = Settings.System.getInt(contentResolver, android.provider.Settings.Global.ADB_ENABLED);
			}
		} catch(SettingNotFoundException err) {
			result = LOCAL_OFF;
			Logger.debug(tag, "getUsbDebug SettingNotFoundException " + err.toString());
		} 
		Logger.verbose(tag, "getUsbDebug  result " + result);
		return result;
	}
	
	/**
	 * Reads the Secure constant's key name through Settings.System, and returns LOCAL_UNKNOWN when
	 * it is absent.
	 */
	public int getAllowMockLocation() {
		int result = LOCAL_UNKNOWN;
		try {
			result = Settings.System.getInt(contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION );
		} catch (SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.debug(tag, "getAllowMockLocation SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "getAllowMockLocation  result " + result);
		return result;
	}
	
	public int getForceGpuRendering() {
		int result = LOCAL_UNKNOWN;
		return result;
	}
	
	public int getNotKeepActivity() {
		int result = LOCAL_UNKNOWN;
		try {
			if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				result = Settings.System.getInt(contentResolver, Settings.System.ALWAYS_FINISH_ACTIVITIES );
			} else {
				result = Settings.System.getInt(contentResolver, android.provider.Settings.Global.ALWAYS_FINISH_ACTIVITIES);
			}
		} catch (SettingNotFoundException err) {
			result = LOCAL_UNKNOWN;
			Logger.debug(tag, "getNotKeepActivity SettingNotFoundException " + err.toString());
		} 
		Logger.verbose(tag, "getNotKeepActivity   result " + result);
		return result;
	}
	
	public int getShowLayoutBounds() {
		int result = LOCAL_UNKNOWN;
		return result;
	}
	
	public int getShowGpuViewUpdates() {
		int result = LOCAL_UNKNOWN;
		return result;
	}
	
	public int getProfileGpuRendering() {
		int result = LOCAL_UNKNOWN;
		return result;
	}
	
	/**
	 * Returns -1 when the key is missing, since 0 and fractional scales are valid stored values.
	 */
	public float getWindowAnimationScale() {
		float scale = -1;
		try {
			if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				scale = Settings.System.getFloat(contentResolver, Settings.System.WINDOW_ANIMATION_SCALE );
			} else {
				scale = Settings.System.getFloat(contentResolver, android.provider.Settings.Global.WINDOW_ANIMATION_SCALE);
			}
		} catch (SettingNotFoundException err) {
			Logger.debug(tag, "getWindowAnimationScale SettingNotFoundException " + err.toString());
		}
		Logger.verbose(tag, "getWindowAnimationScale  scale " + scale);
		return scale;
	}
	
	/**
	 * Same version split and -1 missing value as getWindowAnimationScale, for the transition
	 * animation scale.
	 */
	public float getTransitionScale() {
		float scale = -1;
		try {
			if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				scale = Settings.System.getFloat(contentResolver, Settings.System.TRANSITION_ANIMATION_SCALE );
			} else {
				scale = Settings.System.getFloat(contentResolver, android.provider.Settings.Global.TRANSITION_ANIMATION_SCALE);
			}
		} catch (SettingNotFoundException err) {
			Logger.debug(tag, "getTransitionScale SettingNotFoundException " + err.toString());
		} 
		Logger.verbose(tag, "getTransitionScale  scale " + scale);
		return scale;
	}
	
	public int getUnavailableState() {
		int state = -1;
		return state;
	}
	
	public int getUnavailableValue() {
		int result = -1;
		return result;
	}
	
	/**
	 * Returns the SDK level captured in the constructor, not a fresh read.
	 */
	public int getDeviceOsVersion() {
		Logger.debug(tag, "getDeviceOsVersion " + sdkVersion);
		return sdkVersion;
	}
	
	/**
	 * Passed to the reflected BluetoothPan constructor to receive profile connection callbacks.
	 * The proxy handed to onServiceConnected is not kept, because the tether methods are invoked
	 * on the reflected instance instead.
	 */
	public class BluetoothPanListener implements BluetoothProfile.ServiceListener {
		private final Context context;
		public BluetoothPanListener(Context context) {
			this.context = context;
		}
		
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Logger.verbose(tag, "BluetoothPan proxy connected");
		}
		
		@Override
		public void onServiceDisconnected(int profile) {
		}
	}
}
