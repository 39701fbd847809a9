/*
 * Builds the quick-settings menus that describe this device's settings to the remote side, and
 * applies setting changes that the remote side requests. sendMenu maps a menu number from 1 to 12
 * to a builder. Each builder reads current values through QuickSettings, turns each one into a
 * small JSON entry, encodes the whole menu as UTF-16LE and enqueues it as a Packet on the shared
 * sender. applyQuickSetting maps a setting code to a setter. Each setter reads the prior state,
 * writes the new one, announces a success, and replies with the result and the prior state. The
 * ringtone, alarm and language lists are cached by the sound and language menus and must be sent
 * before their setters can act, because those setters take an index into the cached list.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.jallanor.anysupportMobile.bonabank.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickSettingMenu 
{
	/**
	 * Screen-off timeouts in the order the remote side indexes them. Code 603 sends an index into
	 * this table, and findTurnOffTimeIndex pairs entry i with entry i of the
	 * quick_setting_turnoff_time string array. That resource array must therefore hold at least
	 * six entries, or names[i] throws.
	 */
	private static final int turnOffTimes[] = {15000, 30000, 60000, 120000, 300000, 600000}; 	
	
	/**
	 * Null until sendSoundMenu first runs, then replaced on every sound menu. setRingtone indexes
	 * it, so a requested index refers to the list as it was last sent.
	 */
	ArrayList<RingtoneItem> ringtones;
	/**
	 * Same lifecycle as ringtones: filled by sendSoundMenu and indexed by setAlarmSound.
	 */
	ArrayList<RingtoneItem> alarms;
	/**
	 * Null until sendLanguageMenu runs. languageNames and setLanguage both read it.
	 */
	ArrayList<LanguageItem> languages;
	
	private Context context;
    private NativePacketQueue sender;
    private ChatManager notifier;
	/**
	 * Created once in the constructor and used for every read and write. release closes its
	 * Bluetooth service.
	 */
	private QuickSettings settings;
	
	public QuickSettingMenu(Context context, NativePacketQueue sender, ChatManager notifier)
	{
		this.context = context;
		this.sender = sender;
		this.notifier = notifier;				
		settings = new QuickSettings(context);
	}
	
	public void release()
	{
		// The null check lets release run even if construction failed part way.
		if(settings != null)
			settings.closeBluetoothService();
	}
	
	public void sendMenu(int submode)
	{	
		// The menu number is echoed as the first argument of setBytesWithInt in the matching
		// builder, for example 5 leads to sendSoundMenu and setBytesWithInt(5, ...). Numbers
		// outside 1 to 12 fall through, and nothing is sent.
		switch(submode)
		{		
		case 1:
			sendWifiMenu();
			break;			
		case 2:
			sendBluetoothMenu();
			break;
		case 3:
			sendMobileDataMenu();
			break;
		case 4:
			sendConnectivityMenu();
			break;		
		case 5:
			sendSoundMenu();
			break;			
		case 6:
			sendDisplayMenu();
			break;							
		case 7:
			sendLocationMenu();
			break;			
		case 8:
			sendSecurityMenu();
			break;								
		case 9:
			sendLanguageMenu();
			break;			
		case 10:
			sendDateTimeMenu();
			break;			
		case 11:
			sendAccessibilityMenu();
			break;		
		case 12:
			sendDeveloperMenu();
			break;	
		}		
	}
	
	/**
	 * id is the requester's reply id. Each handled code is echoed back unchanged as the
	 * reply type by its setter, so a code added here needs the same number in that setter's
	 * setBooleanAndInt call. Unknown codes only log, and no reply is sent.
	 */
	public void applyQuickSetting(int submode, int value, short id)
	{
		// Each code divided by 100 gives the menu that shows the setting. For example, 603 changes
		// the display menu's turn-off entry, and 1203 changes an entry of developer menu 12.
		// Positions inside a group follow that menu's key order.
		switch(submode)
		{
		case 101:
			// For the on/off codes, any positive value counts as on, so 0 and negative values both
			// switch the setting off. The other codes pass the raw value to the setter.
			setWifiEnabled(id, value > 0);			
			break;
		case 201:
			setBluetoothEnabled(id, value > 0);			
			break;
		case 301:
			setMobileDataEnabled(id, value > 0);			
			break;
			
		case 401:
			setAirplaneMode(id, value);	
			break;	
		case 403:
			setWifiHotspot(id, value);	
			break;			
		case 404:
			setBluetoothTether(id, value > 0);
			break;	
			
		case 501:
			setRingtone(id, value);	
			break;	
		case 502:
			setAlarmSound(id, value);	
			break;	
		case 503:
			setDtmfSound(id, value);	
			break;
		case 504:
			setTouchSound(id, value);	
			break;
		case 506:
			setTouchVibrate(id, value);	
			break;
			
		case 601:	
			setGoogleLocation(id, value);	
			break;	
		case 602:
			setGpsSensor(id, value);	
			break;	
		case 603:
			setScreenTurnOffTime(id, value);	
			break;	
		case 604:
			setTypefaceSize(id, value);	
			break;
							
		case 801:
			setShowPassword(id, value);	
			break;
			
		case 901:
			setLanguage(id, value);	
			break;
			
		case 1001:
			setDatetimeAuto(id, value);	
			break;		
		case 1002:
			setHourType(id, value);	
			break;
		case 1003:
			setDateType(id, value);	
			break;			
			
		case 1201:
			setStayDisplay(id, value);	
			break;
		case 1202:
			setStrictMode(id, value);	
			break;
		case 1203:
			setShowPointer(id, value);	
			break;	
		case 1204:
			setTouchExploration(id, value);	
			break;	
		case 1205:
			setUsageCpu(id, value);	
			break;	
			
		default:	
			Logger.error("AnySupport", String.format("[Main] Quick Setting - set unknown Type <type : %d>", submode));
			break;
		}	
	}
	
	
	/**
	 * Both entries here report enable 1 unless the raw state is 2. For example, getWifiState
	 * returning 1 gives value true and enable 1, while returning 2 gives value false and enable 2.
	 */
	private void sendWifiMenu() 
	{
		int wifiEnabled;
		boolean wifiOnOff;
		int wifiIndex;
		JSONObject wifi_status;	
		
		int notiEnabled;
		boolean notiOnOff;
		int notiIndex; 
		JSONObject network_noti;
		JSONObject menu_json = new JSONObject();
		
		//获取wlan的状态
		wifiEnabled = settings.getWifiState();
		wifiOnOff = isOnState(wifiEnabled);
		wifiIndex = toStateIndex(wifiEnabled, true);
		
		//通知栏状态
		notiEnabled = settings.getAlarmAlert();	
		notiOnOff = isOnState(notiEnabled);
		notiIndex = toStateIndex(notiEnabled, true);
		
		
		wifi_status = buildStateJson(wifiOnOff, wifiIndex);
		network_noti = buildStateJson(notiOnOff, notiIndex);
		
		
		// On a JSONException the error is only logged. The packet below is still sent, carrying
		// whatever keys were added before the failure.
		try
		{
			menu_json.put("wifi_status", wifi_status);
			menu_json.put("network_noti", network_noti);
		}
		catch(JSONException e)
		{
			Logger.error("AnySupport", String.format("[Main] Quick Setting - get menu wifi <error : %s>", e.toString()));
		}
		
		try 
		{
			// Java requires every platform to support the UTF-16LE charset, so the catch below is
			// not expected to run. If it did, no packet would be sent for this menu.
			Packet packet = new Packet(1);
			packet.setBytesWithInt(1, menu_json.toString().getBytes("UTF-16LE"), 1);
			sender.enqueue(packet);
		} 
		catch (UnsupportedEncodingException e) {
			Logger.error("AnySupport", String.format("[Main] Quick Setting - get menu wifi <error : %s>", e.toString()));
		}
    }
		
	private void sendBluetoothMenu() 
	{	
		int bluetoothEnabled;
		boolean bluetoothOnOff;
		int bluetoothIndex;
		int searchIndex;
		JSONObject blutooth_status;
		JSONObject search_time;
		JSONObject menu_json = new JSONObject();	
		
		bluetoothEnabled = settings.getBluetoothState();
		bluetoothOnOff = isOnState(bluetoothEnabled);
		bluetoothIndex = toStateIndex(bluetoothEnabled, true);
		// The search_time enable is always 0, because toStateIndex(0, false) cannot return 2. Only
		// the selected index varies.
		searchIndex = findSearchTimeIndex(settings.getBluetoothDiscoverabilityTimeout());
		search_time = buildStringListJson(context.getResources().getStringArray(R.array.quick_setting_search_time), toStateIndex(0, false), searchIndex);
		blutooth_status = buildStateJson(bluetoothOnOff, bluetoothIndex);
		
		try
		{
			menu_json.put("bluetooth_status", blutooth_status);
			menu_json.put("search_time", search_time);
		}
		catch(JSONException e)
		{
			Logger.error("AnySupport", String.format("[Main] Quick Setting - get menu Blutooth <error : %s>", e.toString()));
		}
		
		try 
		{
			Packet packet = new Packet(1);
			packet.setBytesWithInt(2, menu_json.toString().getBytes("UTF-16LE"), 1);
			sender.enqueue(packet);
		} 
		catch (UnsupportedEncodingException e) {
			Logger.error("AnySupport", String.format("[Main] Quick Setting - get menu Blutooth <error : %s>", e.toString()));
		}
    }

	private void sendMobileDataMenu() 
	{		
		JSONObject menu_json = new JSONObject();
		JSONObject mobile_data;
		
		int dataEnabled;
		int dataIndex;
		boolean dataOnOff;
		
		dataEnabled = settings.getMobileData();
		dataOnOff = isOnState(dataEnabled);
		// The enable value depends on the OS version. Below 21 a state other than 2 gives 1, and
		// from 21 on it gives 0. A state of 2 gives 2 either way.
		dataIndex = toStateIndex(dataEnabled, settings.getDeviceOsVersion() < 21);
		mobile_data = buildStateJson(dataOnOff, dataIndex);
			
		try
		{		
			menu_json.put("mobile_data", mobile_data);			
		}
		catch (JSONException e) 
		{
			Logger.warn("AnySupport", "getQuickSettingMenu JSONException " + e.toString());
		}		
		
		try 
		{
			Packet packet = new Packet(1);
			packet.setBytesWithInt(3, menu_json.toString().getBytes("UTF-16LE"), 1);
			sender.enqueue(packet);
		} 
		catch (UnsupportedEncodingException e) {
			Logger.error("AnySupport", String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}		
	}
	
	private void sendConnectivityMenu() {
			
		JSONObject airplean_mode;
		JSONObject usb_tether;
		JSONObject wifi_hotspot;		
		JSONObject bluetooth_tether;
		JSONObject nfc;
		JSONObject beam;
		JSONObject roaming;
		JSONObject mobile_use;
		JSONObject menu_json = new JSONObject();
		
		int hotspotEnabled, nfcEnabled, beamEnabled, roamingEnabled, dataEnabled;
		
		settings.getAirplaneMode();
		// getAirplaneMode is read twice, once for the value and once for the enable. A change
		// between the two calls can make the two fields disagree.
		airplean_mode = buildStateJson(isOnState(settings.getAirplaneMode()), toStateIndex(settings.getAirplaneMode(), false));
			
		// 待做 暂时不支持USB共享网络
		settings.getUsbTether();
		// This entry is fixed at value false and enable 2 on every device.
		usb_tether = buildStateJson(false,2);
			
		// The hotspot counts as on only when the state is 3. toEnabledIndex turns states 1 and 3
		// into enable 0 and every other state into 2. For example, 3 gives true/0, 1 gives
		// false/0, and 0 gives false/2.
		wifi_hotspot = buildStateJson(isThreeState(hotspotEnabled=settings.getWifiHotspot()), toEnabledIndex(hotspotEnabled, false));
			
		// The value comes from the tether state, but the enable comes from the Bluetooth adapter
		// state. So a Bluetooth state of 2 gives enable 2 whatever the tether reports.
		bluetooth_tether = buildStateJson(isOnState(settings.getBluetoothTether(context.getApplicationContext())), toStateIndex(settings.getBluetoothState(), true));
		
		nfc = buildStateJson(isOnState(nfcEnabled=settings.getNfcState()), toStateIndex(nfcEnabled, false));
			
		beam = buildStateJson(isOnState(beamEnabled=settings.getAndroidBeamState()), toStateIndex(beamEnabled, false));
			
		roaming = buildStateJson(isOnState(roamingEnabled=settings.getDataRoaming()), toStateIndex(roamingEnabled, false));
			
		// Built the same way as the mobile data menu, so the two menus report the same pair for
		// mobile data.
		mobile_use = buildStateJson(isOnState(dataEnabled=settings.getMobileData()), toStateIndex(dataEnabled, settings.getDeviceOsVersion() < 21));
			
		try
		{		
			menu_json.put("airplean_mode", airplean_mode);
			menu_json.put("usb_tether", usb_tether);
			menu_json.put("wifi_hotspot", wifi_hotspot);
			menu_json.put("bluetooth_tether", bluetooth_tether);
			menu_json.put("nfc", nfc);
			menu_json.put("beam", beam);
			menu_json.put("roaming", roaming);
			menu_json.put("mobile_use", mobile_use);
		}
		catch (JSONException e) 
		{
			Logger.warn("AnySupport", "getQuickSettingMenu JSONException " + e.toString());
		}
			
		try 
		{
			Packet packet = new Packet(1);
			packet.setBytesWithInt(4, menu_json.toString().getBytes("UTF-16LE"), 1);
			sender.enqueue(packet);
		} 
		catch (UnsupportedEncodingException e) {
			Logger.error("AnySupport", String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}			
	}
	
	private void sendSoundMenu() 
	{
		JSONObject ringtone_list,alarm_list, dtmf_sound, touch_sound, keyguard_sound,touch_vibrate;
		JSONObject menu_json = new JSONObject();
		
		int touchEnabled;
		int keyguardEnabled;
		int vibrateEnabled;
		int dtmfEnabled;			
		
		try
		{
			// Any exception leaves an empty list. The menu is then still sent, with an empty array
			// and selected index 0, and later ringtone requests are dropped by the range check in
			// setRingtone.
			ringtones = settings.getRingtoneList();
		}
		catch(Exception e)
		{
			ringtones = new ArrayList<RingtoneItem>();
			Logger.error("AnySupport", String.format("[Main] Quick Setting - get menu Sound <error : %s>", e.toString()));
		}					
		// The list entry is always sent with enable 1. The selected index comes from matching the
		// default ringtone URI against each item.
		ringtone_list = buildRingtoneListJson(ringtones, 1, findRingtoneIndex(ringtones));
		
		try
		{
			alarms = settings.getAlarmList();
		}
		catch(Exception e)
		{
			alarms = new ArrayList<RingtoneItem>();
			Logger.error("AnySupport", String.format("[Main] Quick Setting - get menu Sound <error : %s>", e.toString()));
		}
		
		// Same fallback as ringtones. The selected index comes from the current alarm sound URI.
		alarm_list = buildRingtoneListJson(alarms, 1, findAlarmIndex(alarms));
		
		dtmf_sound = buildStateJson(isOnState(dtmfEnabled=settings.getDialTouchSoundStatus()), toStateIndex(dtmfEnabled, true));
		touch_sound = buildStateJson(isOnState(touchEnabled=settings.getDisplaySoundStatus()), toStateIndex(touchEnabled, true));
			// The keyguard sound is reported but has no setter code in applyQuickSetting.
			keyguard_sound = buildStateJson(isOnState(keyguardEnabled=settings.getKeyguardSoundStatus()), toStateIndex(keyguardEnabled, true));
			touch_vibrate = buildStateJson(isOnState(vibrateEnabled=settings.getDialTouchVibrateStatus()), toStateIndex(vibrateEnabled, true));
				
	    try 
	    {
	    	menu_json.put("ringtone_list", ringtone_list);
	    	menu_json.put("alarm_list", alarm_list); 	 
		    menu_json.put("dtmf_sound", dtmf_sound);
		    menu_json.put("touch_sound", touch_sound);	       
		    menu_json.put("keyguard_sound", keyguard_sound);
		    menu_json.put("touch_vibrate", touch_vibrate);
		} 
	    catch (JSONException e) 
	    {
	    	Logger.warn("AnySupport", "getQuickSettingMenu JSONException " + e.toString());
	    }
	    	   
	    try 
	    {
			Packet packet = new Packet(1);
			packet.setBytesWithInt(5, menu_json.toString().getBytes("UTF-16LE"), 1);
	        sender.enqueue(packet);
	    } 
	    catch (UnsupportedEncodingException e) {
	    	Logger.error("AnySupport", String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
	    }	    
	}
	

	private void sendDisplayMenu() 
	{	
		JSONObject display_brigtness, display_rotate, display_turnoff, typeface_size;
		JSONObject menu_json = new JSONObject();
		
		int displayEnabled;
		int rotationEnabled;
		
		// The first two entries come from the auto-brightness and auto-rotation states. Codes 601
		// and 602 write those same two settings.
		display_brigtness = buildStateJson(isOnState(displayEnabled=settings.getDisplayBrightnessAuto()), toStateIndex(displayEnabled, true));
		display_rotate = buildStateJson(isOnState(rotationEnabled=settings.getDisplayRotationAuto()), toStateIndex(rotationEnabled, true));
		// The turn-off list uses enable 1 and the font list enable 0. Both selected indexes fall
		// back to 0 when the current value has no exact match.
		display_turnoff = buildStringListJson(context.getResources().getStringArray(R.array.quick_setting_turnoff_time), 1, findTurnOffTimeIndex());
		typeface_size = buildStringListJson(context.getResources().getStringArray(R.array.quick_setting_font_size), 0, findFontSizeIndex());
				
	    try 
	    {	    
	    	menu_json.put("display_brigtness", display_brigtness);
	    	menu_json.put("display_rotate", display_rotate);
	    	menu_json.put("display_turnoff", display_turnoff);	    		    	
	    	menu_json.put("typeface_size", typeface_size);
		} 
	    catch (JSONException e) 
	    {
	    	Logger.warn("AnySupport", "getQuickSettingMenu JSONException " + e.toString());
	    }
	    	   
	    try 
	    {
			Packet packet = new Packet(1);
			packet.setBytesWithInt(6, menu_json.toString().getBytes("UTF-16LE"), 1);
	        sender.enqueue(packet);
	    } 
	    catch (UnsupportedEncodingException e) 
	    {
	    	Logger.error("AnySupport", String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
	    }	    
	}
	
	 
	private void sendLocationMenu() 
	{		
		JSONObject menu_json = new JSONObject();
		JSONObject google_location;
		JSONObject gps_sensor;
		JSONObject location_search;
		
		int locationEnabled;
		int searchEnabled;
		
		// A location state of 2 gives enable 2. Any other state gives 0.
		google_location = buildStateJson(isOnState(locationEnabled=settings.getGoogleLocation()), toStateIndex(locationEnabled, false));
		// The value is the GPS service status, but the enable is derived from the location state
		// read on the line above. Both entries therefore share one enable.
		gps_sensor = buildStateJson(settings.getGpsServiceStatus(), toStateIndex(locationEnabled, false));
		location_search = buildStateJson(isOnState(searchEnabled=settings.getUseLocationForServices()), toStateIndex(searchEnabled, false));
		
		try
		{		
			menu_json.put("google_location", google_location);
		    menu_json.put("gps_sensor", gps_sensor);	 
		    menu_json.put("location_search", location_search);
		}
		catch (JSONException e) 
		{
			Logger.warn("AnySupport", "getQuickSettingMenu JSONException " + e.toString());
		}		
		
		try 
		{
			Packet packet = new Packet(1);
			packet.setBytesWithInt(7, menu_json.toString().getBytes("UTF-16LE"), 1);
			sender.enqueue(packet);
		} 
		catch (UnsupportedEncodingException e) 
		{
			Logger.error("AnySupport", String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}			
	}
	
	private void sendSecurityMenu() 
	{	
		JSONObject show_password, unknown_source;
		JSONObject menu_json = new JSONObject();
		
		int passwordEnabled;
		int sourceEnabled;
		
		show_password = buildStateJson(isOnState(passwordEnabled=settings.getPasswordDisplay()), toStateIndex(passwordEnabled, true));
		unknown_source = buildStateJson(isOnState(sourceEnabled=settings.getUnknownSource()), toStateIndex(sourceEnabled, false));
				
	    try 
	    {	    
	    	menu_json.put("show_password", show_password);
	    	menu_json.put("unknown_source", unknown_source);	    		    	
		} 
	    catch (JSONException e) 
	    {
	    	Logger.warn("AnySupport", "getQuickSettingMenu JSONException " + e.toString());
	    }
	    	   
	    try 
	    {
			Packet packet = new Packet(1);
			packet.setBytesWithInt(8, menu_json.toString().getBytes("UTF-16LE"), 1);
	        sender.enqueue(packet);
	    } 
	    catch (UnsupportedEncodingException e) 
	    {
	    	Logger.error("AnySupport", String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
	    }	    
	}
	
	private void sendLanguageMenu() 
	{
		JSONObject language_list,spelling_check;
		JSONObject menu_json = new JSONObject();
		
		int languageIndex;
		
		// Cached for setLanguage. Entries are shown by getName, and setLanguage passes the
		// chosen entry's getCode value.
		languages = settings.getLanguageList();
		languageIndex = settings.getDefaultLanguageIndex(languages);
		// The enable is 1 on OS version 16 or lower and 0 above it. toStateIndex(0, ...) never
		// yields 2 here.
		language_list = buildStringListJson(languageNames(), toStateIndex(0, settings.getDeviceOsVersion() <= 16), languageIndex);		
		// The spelling check always carries enable 2. Only its value varies.
		spelling_check = buildStateJson(settings.isSupported(), 2);
				
	    try 
	    {
	    	menu_json.put("language_list", language_list);
	    	menu_json.put("spelling_check", spelling_check);	    	
		} 
	    catch (JSONException e) 
	    {
	    	Logger.warn("AnySupport", "getQuickSettingMenu JSONException " + e.toString());
	    }
	    	   
	    try 
	    {
			Packet packet = new Packet(1);
			packet.setBytesWithInt(9, menu_json.toString().getBytes("UTF-16LE"), 1);
	        sender.enqueue(packet);
	    } 
	    catch (UnsupportedEncodingException e) 
	    {
	    	Logger.error("AnySupport", String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
	    }	    
	}	
	 
	private void sendDateTimeMenu() 
	{		
		JSONObject datetime_auto, hour_type, date_type;
		JSONObject menu_json = new JSONObject();
		
		int autoEnabled;
		int hourEnabled;
		String dateFormat;
		
		datetime_auto = buildStateJson(isOnState(autoEnabled=settings.getAutoDateTime()), toStateIndex(autoEnabled, settings.getDeviceOsVersion() <= 16));
		hour_type = buildStateJson(isOnState(hourEnabled=settings.getTimeDisplayType()), toStateIndex(hourEnabled, true));
		dateFormat = settings.getDateFormat();
		// A null date format gives enable 2, and findDateTypeIndex(null) gives 2 as well. A known
		// format gives enable 1.
		date_type = buildStringListJson(context.getResources().getStringArray(R.array.quick_setting_date_type), (dateFormat!=null?1:2), findDateTypeIndex(dateFormat));
				
	    try 
	    {	    
	    	menu_json.put("datetime_auto", datetime_auto);
	    	menu_json.put("hour_type", hour_type);
	    	menu_json.put("date_type", date_type);	    		    		    
		} 
	    catch (JSONException e) 
	    {
	    	Logger.warn("AnySupport", "getQuickSettingMenu JSONException " + e.toString());
	    }
	    	   
	    try 
	    {
			Packet packet = new Packet(1);
			packet.setBytesWithInt(10, menu_json.toString().getBytes("UTF-16LE"), 1);
	        sender.enqueue(packet);
	    } 
	    catch (UnsupportedEncodingException e) 
	    {
	    	Logger.error("AnySupport", String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
	    }			
	}
	
	private void sendAccessibilityMenu() 
	{		
		JSONObject talk_back;
		JSONObject menu_json = new JSONObject();		
		
		// The TalkBack entry always carries enable 0.
		talk_back = buildStateJson(settings.getAccessibilityStatus(), 0);
				
	    try 
	    {	    
	    	menu_json.put("talk_back", talk_back);	    		    		    
		} 
	    catch (JSONException e) 
	    {
	    	Logger.warn("AnySupport", "getQuickSettingMenu JSONException " + e.toString());
	    }
	    	   
	    try 
	    {		
			Packet packet = new Packet(1);
			packet.setBytesWithInt(11, menu_json.toString().getBytes("UTF-16LE"), 1);
	        sender.enqueue(packet);
	    } 
	    catch (UnsupportedEncodingException e) 
	    {
	    	Logger.error("AnySupport", String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
	    }	    	
	}	
	
	private void sendDeveloperMenu() 
	{
		JSONObject stay_display, strick_mode, show_pointer, touch_exploration;
		JSONObject usage_cpu, develop_option, usb_debug, mock_location, force_gpu, finish_activity;
		JSONObject show_layout, update_gpu, profile_gpu;
		JSONObject window_animation, transfer_animation, background_process, hdcp_list;
		JSONObject menu_json = new JSONObject();
		
		int stayEnabled, strictEnabled, pointerEnabled, explorationEnabled, cpuEnabled, optionEnabled,
		debugEnabled, locationEnabled, gpuEnabled, activityEnabled, layoutEnabled, 
		updateEnabled, profileEnabled, backgroundValue, hdcpValue;
		float transitionScale;
		
		
		// Only stay_display depends on the OS version: on 16 or lower, a state other than 2 gives
		// enable 1. The other on/off entries below use a fixed flag, true or false, which is
		// passed as the second argument of toStateIndex.
		stay_display = buildStateJson(isOnState(stayEnabled=settings.getStayWhilePlugged()), toStateIndex(stayEnabled, settings.getDeviceOsVersion() <= 16));		
		strick_mode = buildStateJson(isOnState(strictEnabled=settings.getStrictMode()), toStateIndex(strictEnabled, false));
		show_pointer = buildStateJson(isOnState(pointerEnabled=settings.getShowPointer()), toStateIndex(pointerEnabled, false));
		touch_exploration = buildStateJson(isOnState(explorationEnabled=settings.getTouchExploration()), toStateIndex(explorationEnabled, true));
		usage_cpu = buildStateJson(isOnState(cpuEnabled=settings.getUsageCpu()), toStateIndex(cpuEnabled, true));
		develop_option = buildStateJson(isOnState(optionEnabled=settings.getDevelopmentSetting()), toStateIndex(optionEnabled, false));
		usb_debug = buildStateJson(isOnState(debugEnabled=settings.getUsbDebug()), toStateIndex(debugEnabled, false));
		mock_location = buildStateJson(isOnState(locationEnabled=settings.getAllowMockLocation()), toStateIndex(locationEnabled, false));
		force_gpu = buildStateJson(isOnState(gpuEnabled=settings.getForceGpuRendering()), toStateIndex(gpuEnabled, false));
		finish_activity = buildStateJson(isOnState(activityEnabled=settings.getNotKeepActivity()), toStateIndex(activityEnabled, false));
		show_layout = buildStateJson(isOnState(layoutEnabled=settings.getShowLayoutBounds()), toStateIndex(layoutEnabled, false));
		update_gpu = buildStateJson(isOnState(updateEnabled=settings.getShowGpuViewUpdates()), toStateIndex(updateEnabled, false));
		profile_gpu = buildStateJson(isOnState(profileEnabled=settings.getProfileGpuRendering()), toStateIndex(profileEnabled, false));
		window_animation = buildStringListJson(context.getResources().getStringArray(R.array.quick_setting_animation_scale), 0, 
				findAnimationScaleIndex(settings.getWindowAnimationScale()));
		// -1 marks a transition scale that could not be read. It gives enable 2, and
		// findAnimationScaleIndex(-1) falls back to index 0.
		transitionScale = settings.getTransitionScale();
		transfer_animation = buildStringListJson(context.getResources().getStringArray(R.array.quick_setting_animation_scale), (transitionScale == -1 ?2:0), 
				findAnimationScaleIndex(transitionScale));
		backgroundValue = settings.getUnavailableState();
		// The raw value is sent as the selected index without a lookup. So -1 is sent as value -1
		// with enable 2, and any other value is taken as a position in the
		// quick_setting_background_process array.
		background_process = buildStringListJson(context.getResources().getStringArray(R.array.quick_setting_background_process), (backgroundValue == -1 ?2:0), backgroundValue);
		hdcpValue = settings.getUnavailableValue();
		// Handled like the background process entry. The HDCP value is the index and -1 turns the
		// enable into 2.
		hdcp_list = buildStringListJson(context.getResources().getStringArray(R.array.quick_setting_hdcp_list), (hdcpValue == -1 ?2:0), hdcpValue);
		
		try 
	    {	    
	    	menu_json.put("stay_display", stay_display);
	    	menu_json.put("strick_mode", strick_mode);
	    	menu_json.put("show_pointer", show_pointer);
	    	menu_json.put("touch_exploration", touch_exploration);
	    	menu_json.put("usage_cpu", usage_cpu);
	    	menu_json.put("develop_option", develop_option);
	    	menu_json.put("usb_debug", usb_debug);
	    	menu_json.put("mock_location", mock_location);
	    	menu_json.put("force_gpu", force_gpu);
	    	menu_json.put("finish_activity", finish_activity);
	    	menu_json.put("show_layout", show_layout);
	    	menu_json.put("update_gpu", update_gpu);
	    	menu_json.put("profile_gpu", profile_gpu);
	    	
	    	menu_json.put("window_animation", window_animation);
	    	menu_json.put("transfer_animation", transfer_animation);
	    	menu_json.put("background_process", background_process);
	    	menu_json.put("hdcp_list", hdcp_list);	    		    		    
		} 
	    catch (JSONException e) 
	    {
	    	Logger.warn("AnySupport", "getQuickSettingMenu JSONException " + e.toString());
	    }
	    	   
	    try 
	    {		
			Packet packet = new Packet(1);
			packet.setBytesWithInt(12, menu_json.toString().getBytes("UTF-16LE"), 1);
	        sender.enqueue(packet);
	    } 
	    catch (UnsupportedEncodingException e) 
	    {
	    	Logger.error("AnySupport", String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
	    }	 		
	}

	
	private boolean isOnState(int value)
	{	
		// Only 1 counts as on. The values 0, 2 and 3 all give false.
		return value == 1;
	}
	
	/**
	 * Gives 2 for a state of 2, and otherwise 1 or 0 depending on the flag. For example, (1, true)
	 * gives 1, (0, false) gives 0, and (2, false) gives 2.
	 */
	private int toStateIndex(int value, boolean isUnknownSupport)
	{
		if(value == 2)
			return 2;
		else
			return (isUnknownSupport?1:0);
	}

	
	private boolean isThreeState(int value)
	{	
		// Used only for the hotspot, whose on state is 3 rather than 1.
		return value == 3;
	}
	
	private int toEnabledIndex(int value, boolean isMobileHotspots)
	{		
		// States 1 and 3 keep their own value, which toStateIndex turns into 0 or 1. Any other
		// state is replaced by 2, so the result becomes 2. The only caller passes false.
		if(value == 3 || value == 1)
			return toStateIndex(value, isMobileHotspots);
		else
			return toStateIndex(2, isMobileHotspots);
	}
	
	/**
	 * Maps a discoverability timeout to its position in the quick_setting_search_time array, whose
	 * order must match times below. For example, 300000 gives 1 and 0 gives 3. An unmatched
	 * non-negative value gives 0.
	 */
	private int findSearchTimeIndex(int number)
	{	
		int value = 0;
		// the last entry (0) stands for a timeout that never ends
		int times[] = {120000, 300000, 3600000, 0};
		
		for(int i = 0;i < times.length;i++)
		{
			if(number == times[i])
				value = i;
		}
		
		// A negative timeout is forced to index 2. For example, -1 gives 2, the same index as
		// 3600000.
		if(number < 0)
			value = 2;
		Logger.error("AnySupport", String.format("[Main] Quick Setting - getBluetoothSearchTimeIndex <time : %d><value : %d>", number, value));
		
		return value;
	}
	
	/**
	 * Each item's URI must be non-null, or getPath throws. Every item is compared and the loop
	 * does not stop early, so the last match wins.
	 */
	private int findRingtoneIndex(ArrayList<RingtoneItem> ringtones)
	{
		int value = 0;
		Uri path = settings.getDefaultRingtoneUri();
		
		for(int j = 0;j < ringtones.size(); j++)
		{
			StringBuilder sb = new StringBuilder();					
			sb.append(ringtones.get(j).getUri().getPath());							
			sb.append("/");										
			sb.append(ringtones.get(j).getId());
				
			// Matches on "path/id" built from each item against the path of the default ringtone
			// URI. With no match, no default (silent) or an empty list, the result is index 0.
			if(path != null && (path.getPath()).equals(sb.toString()))
				value = j;
			
		}
		return value;
	}
	
	private int findAlarmIndex(ArrayList<RingtoneItem> alarms)
	{
		int value = 0;
		Uri path = settings.getAlarmSoundUri();
		
		// Same matching as findRingtoneIndex, against the alarm sound URI. With no match or a null
		// URI the result is 0.
		for (int i = 0; i < alarms.size(); i++) 
		{			
			StringBuilder sb = new StringBuilder();					
			sb.append(alarms.get(i).getUri().getPath());							
			sb.append("/");										
			sb.append(alarms.get(i).getId());
			
			if(path != null && (path.getPath()).equals(sb.toString()))
				value = i;						
		}
		return value;
	}
	
	private int findTurnOffTimeIndex() 
	{
		// The timeout must equal a table entry exactly. For example, 60000 gives 2, while 45000
		// matches nothing and gives 0.
		int number = settings.getDisplayOffTimeout();
		int value = 0;
					
		String[] names  = context.getResources().getStringArray(R.array.quick_setting_turnoff_time);
		ArrayList<RingtoneItem> times =  new ArrayList<RingtoneItem>();
					
		for (int i = 0; i < turnOffTimes.length; i++) 
		{ 
			if(number == turnOffTimes[i])
				value = i;			
			
			times.add(new RingtoneItem(turnOffTimes[i], names[i], null));
		}
		return value;
	}

	private int findFontSizeIndex() 
	{
		// Exact float comparison against each scale. For example, 0.93 gives 1, and an unlisted
		// scale such as 1.15 gives 0. The same index is sent in the menu and returned as the prior
		// state for code 604.
		float number = settings.getFontSize();
		float size[] = {0.85f, 0.93f, 1.0f, 1.3f, 1.3f};
		int i, value = 0;
		
		for (i = 0; i < size.length; i++) 
		{
			if(number == size[i])
				value = i;			
		}	
		return value; 
	}
	

	private String[] languageNames() 
	{
		// languages must already be set. The only caller assigns it just before, and array
		// position i becomes list index i on the remote side.
		String[] languageNames  = new String[languages.size()];
		
		for(int i = 0; i < languages.size(); i++)
		{
				languageNames[i] = languages.get(i).getName();
		}
		return languageNames;
	}
	
	
	private int findDateTypeIndex(String format) {
		
		int value = 0;
		
		// A null format gives 2 without reading the resource array. This matches the enable of 2
		// that sendDateTimeMenu sends for a null format.
		if(format == null)
			return 2;
		
		// The current format is compared with the displayed labels themselves. So each entry of
		// quick_setting_date_type must be spelled exactly like a format string, or the result
		// stays 0.
		String [] type= context.getResources().getStringArray(R.array.quick_setting_date_type);
		
		for(int i = 0; i < type.length ; i++)
		{
			if(format.equals(type[i]))
				value = i;
		}		
		return value;
	}
	
	public int findAnimationScaleIndex(float number)
	{
		int value = 0;
		// Positions match the quick_setting_animation_scale array used for both animation entries.
		// For example, 1.5 gives 3 and 10.0 gives 6, and an unmatched scale gives 0.
		float values[] = new float[] {0.0f, 0.5f, 1.0f, 1.5f, 2.0f, 5.0f, 10.0f}; 
		
		for(int i = 0; i < values.length; i++)
		{
			if(number == values[i])
				value = i;
		}
		
		return value;
	}
	
	/**
	 * Produces the two-field entry {"value": on/off, "enable": number} used by every on/off
	 * setting in the menus.
	 */
	private JSONObject buildStateJson(boolean isSelect, int enabled) 
	{
		JSONObject wifi_status = new JSONObject();
		
		try
		{
			wifi_status.put("value", isSelect);
			wifi_status.put("enable", enabled);
		}
		catch(JSONException e)
		{
			Logger.error("AnySupport", String.format("[Main] Quick Setting - get Json Data <error : %s>", e.toString()));
		}
		return wifi_status;
	}
	
	/**
	 * Titles are added in list order. So "value" and any index that setRingtone or setAlarmSound
	 * later receives refer to positions in the same list that was cached in the field.
	 */
	private JSONObject buildRingtoneListJson(ArrayList<RingtoneItem> ringtones, int enabled, int value) 
	{
		JSONObject ringtone_list = new JSONObject();		
		JSONArray ringtones_list = new JSONArray();
			
		for (RingtoneItem ringtoneItem : ringtones) 
		{
			ringtones_list.put(ringtoneItem.getTitle());
		}
			
		try
		{
			ringtone_list.put("list", ringtones_list);
			ringtone_list.put("value", value);
			ringtone_list.put("enable", enabled);
		}
		catch(Exception e)
		{
			Logger.error("AnySupport", String.format("[Main] Quick Setting - get Json Data <error : %s>", e.toString()));
		}
		return ringtone_list;
	}

	/**
	 * The parameter order is (labels, enable, selected index). Callers pass enable before the
	 * index, which is the reverse of the order of the JSON keys written below.
	 */
	private JSONObject buildStringListJson(String[] turntime_list, int enabled, int value)
	{
		JSONObject display_turnoff = new JSONObject();		
		JSONArray turnoff_list = new JSONArray();
		
		for (String string : turntime_list) 
			turnoff_list.put(string);		
		
		try
		{
			display_turnoff.put("list", turnoff_list);
			display_turnoff.put("value", value);
			display_turnoff.put("enable", enabled);
		}
		catch(Exception e)
		{
			Logger.error("AnySupport", String.format("[Main] Quick Setting - get Json Data <error : %s>", e.toString()));
		}
		
		return display_turnoff;
	}	
	

	private void setWifiEnabled(short id, boolean state) {

		// The state is read before the write, so the reply carries the state from before the
		// change.
		int not_changed = settings.getWifiState();
		boolean isSucceed = settings.setWifiState(state);

		// A success first enqueues the change notice, then the reply below. A failure skips the
		// notice but still sends the reply with isSucceed false.
		if (isSucceed) 
			notifySettingChanged(id);

		// The reply reuses the requester's id. It carries the code, the success flag, and the
		// prior state, plus the string from SettingsLauncher.openSettings for the number passed
		// twice on the next line.
		Packet packet = new Packet(id);
		packet.setBooleanAndInt(101, isSucceed, not_changed);
		packet.setIdAndString(10, SettingsLauncher.openSettings(context, 10));
		sender.enqueue(packet);
	}
	private void setBluetoothEnabled(short id, boolean state) {

		int not_changed = settings.getBluetoothState();
		boolean isSucceed = settings.setBluetoothState(state);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(201, isSucceed, not_changed);
		packet.setIdAndString(1, SettingsLauncher.openSettings(context, 1));
		sender.enqueue(packet);
	}
	private void setMobileDataEnabled(short id, boolean state) {

		int not_changed = settings.getMobileData();
		boolean isSucceed = settings.setMobileData(state);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(301, isSucceed, not_changed);
		packet.setIdAndString(11, SettingsLauncher.openSettings(context, 11));
		sender.enqueue(packet);
	}

	private void setWifiHotspot(short id, int value) {

		int not_changed = settings.getWifiHotspot();
		// Only 1 requests the hotspot on. Every other value, including 3, requests off, even
		// though the menu reports the on state as 3.
		boolean isSucceed = settings.setWifiHotspot(value == 1);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(403, isSucceed, not_changed);
		packet.setIdAndString(2, SettingsLauncher.openSettings(context, 2));
		sender.enqueue(packet);
	}

	private void setAirplaneMode(short id, int value) {

		int not_changed = settings.getAirplaneMode();
		// The raw value is passed on unchanged, unlike the boolean codes above.
		boolean isSucceed = settings.setAirplaneMode(value);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(401, isSucceed, not_changed);
		packet.setIdAndString(2, SettingsLauncher.openSettings(context, 2));
		sender.enqueue(packet);
	}
	private void setBluetoothTether(short id, boolean state) {

		// The read uses the given context, while the write uses the application context.
		int not_changed = settings.getBluetoothTether(context);
		boolean isSucceed = settings.setBluetoothTether(state,context.getApplicationContext());

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(404, isSucceed, not_changed);
		packet.setIdAndString(2, SettingsLauncher.openSettings(context, 2));
		sender.enqueue(packet);
	}

	private void setRingtone(short id, int value) {

		// If the sound menu was never sent or the index is out of range, the method returns with
		// no reply and no notice.
		if (ringtones == null || value < 0 || value >= ringtones.size())
			return;

		// The prior state is the index of the current default ringtone in the cached list, not a
		// raw setting value.
		int not_changed = findRingtoneIndex(ringtones);
		RingtoneItem ringtone = ringtones.get(value);

		if (ringtone != null) 
		{
			StringBuilder sb = new StringBuilder();
			sb.append(ringtone.getUri());
			sb.append("/");
			sb.append(ringtone.getId());

			boolean isSucceed = settings.setDefaultRingtoneUri((sb.toString()));

			if (isSucceed) 
				notifySettingChanged(id);

			Packet packet = new Packet(id);
			packet.setBooleanAndInt(501, isSucceed, not_changed);
			packet.setIdAndString(12, SettingsLauncher.openSettings(context, 12));
			sender.enqueue(packet);
		}
	}
	private void setAlarmSound(short id, int value) {

		if (alarms == null || value < 0 || value >= alarms.size())
			return;

		// The prior state is the index of the current alarm sound within the cached alarms.
		int not_changed = findAlarmIndex(alarms);
		RingtoneItem alarm = alarms.get(value);

		if (alarm != null) 
		{
			StringBuilder sb = new StringBuilder();
			sb.append(alarm.getUri());
			sb.append("/");
			sb.append(alarm.getId());

			boolean isSucceed = settings.setAlarmSoundUri((sb.toString()));

			if (isSucceed) 
				notifySettingChanged(id);

			Packet packet = new Packet(id);
			packet.setBooleanAndInt(502, isSucceed, not_changed);
			packet.setIdAndString(12, SettingsLauncher.openSettings(context, 12));
			sender.enqueue(packet);
		}
	}
	private void setDtmfSound(short id, int value) {

		int not_changed = settings.getDialTouchSoundStatus();
		boolean isSucceed = settings.setDialTouchSoundStatus(value);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(503, isSucceed, not_changed);
		packet.setIdAndString(12, SettingsLauncher.openSettings(context, 12));
		sender.enqueue(packet);
	}
	private void setTouchSound(short id, int value) {

		int not_changed = settings.getDisplaySoundStatus();
		boolean isSucceed = settings.setDisplaySoundStatus(value);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(504, isSucceed, not_changed);
		packet.setIdAndString(12, SettingsLauncher.openSettings(context, 12));
		sender.enqueue(packet);
	}
	private void setTouchVibrate(short id, int value) {

		int not_changed = settings.getDialTouchVibrateStatus();
		boolean isSucceed = settings.setDialTouchVibrateStatus(value);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(506, isSucceed, not_changed);
		packet.setIdAndString(12, SettingsLauncher.openSettings(context, 12));
		sender.enqueue(packet);
	}

	private void setGoogleLocation(short id, int value) {

		// Code 601 reads and writes the auto-brightness state, the first entry of the display
		// menu.
		int not_changed = settings.getDisplayBrightnessAuto();
		boolean isSucceed = settings.setDisplayBrightnessAuto(value);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(601, isSucceed, not_changed);
		packet.setIdAndString(3, SettingsLauncher.openSettings(context, 3));
		sender.enqueue(packet);
	}
	private void setGpsSensor(short id, int value) {

		// Code 602 reads and writes the auto-rotation state, the second entry of the display menu.
		int not_changed = settings.getDisplayRotationAuto();
		boolean isSucceed = settings.setDisplayRotationAuto(value);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(602, isSucceed, not_changed);
		packet.setIdAndString(3, SettingsLauncher.openSettings(context, 3));
		sender.enqueue(packet);
	}
	private void setScreenTurnOffTime(short id, int value) {

		// The value is an index into turnOffTimes. For example, 3 sets 120000. An out-of-range
		// index returns with no reply.
		if (value < 0 || value >= turnOffTimes.length)
			return;

		// Read before the write so the reply holds the previous table index.
		int not_changed = findTurnOffTimeIndex();
		boolean isSucceed = settings.setDisplayOffTimeout(turnOffTimes[value]);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(603, isSucceed, not_changed);
		packet.setIdAndString(3, SettingsLauncher.openSettings(context, 3));
		sender.enqueue(packet);
	}
	private void setTypefaceSize(short id, int value) {

		int not_changed = findFontSizeIndex();
		// The raw index goes to setFontSize. The reply carries the previous index from
		// findFontSizeIndex.
		boolean isSucceed = settings.setFontSize(value);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(604, isSucceed, not_changed);
		packet.setIdAndString(3, SettingsLauncher.openSettings(context, 3));
		sender.enqueue(packet);
	}

	private void setShowPassword(short id, int value) {

		int not_changed = settings.getPasswordDisplay();
		boolean isSucceed = settings.setPasswordDisplay(value);

		if (isSucceed)
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(801, isSucceed, not_changed);
		packet.setIdAndString(6, SettingsLauncher.openSettings(context, 6));
		sender.enqueue(packet);
	}

	private void setLanguage(short id, int value) {

		// Needs sendLanguageMenu to have filled languages. Otherwise, or for a bad index, nothing
		// is replied.
		if (languages == null || value < 0 || value >= languages.size())
			return;

		int not_changed = settings.getDefaultLanguageIndex(languages);
		String lang = languages.get(value).getCode();		
		// setLanguage reports no result. So the notice is always sent and the reply always claims
		// success.
		settings.setLanguage(lang);
		notifySettingChanged(id);
		
		Packet packet = new Packet(id);
		packet.setBooleanAndInt(901, true, not_changed);
		packet.setIdAndString(16, SettingsLauncher.openSettings(context, 16));
		sender.enqueue(packet);
	}

	private void setDatetimeAuto(short id, int value) {

		int not_changed = settings.getAutoDateTime();
		boolean isSucceed = settings.setAutoDateTime(value);

		if (isSucceed)
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(1001, isSucceed, not_changed);
		packet.setIdAndString(17, SettingsLauncher.openSettings(context, 17));
		sender.enqueue(packet);
	}

	private void setHourType(short id, int value) {

		int not_changed = settings.getTimeDisplayType();
		boolean isSucceed = settings.setTimeDisplayType(value);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(1002, isSucceed, not_changed);
		packet.setIdAndString(17, SettingsLauncher.openSettings(context, 17));
		sender.enqueue(packet);
	}

	private void setDateType(short id, int value) {

		// The prior state is the index within the date type labels. A null format gives 2.
		int not_changed = findDateTypeIndex(settings.getDateFormat());
		boolean isSucceed = settings.setDateDisplayType(value);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(1003, isSucceed, not_changed);
		packet.setIdAndString(17, SettingsLauncher.openSettings(context, 17));
		sender.enqueue(packet);
	}

	private void setStayDisplay(short id, int value) {

		int not_changed = settings.getStayWhilePlugged();
		boolean isSucceed = settings.setStayWhilePlugged(value);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(1201, isSucceed, not_changed);
		packet.setIdAndString(18, SettingsLauncher.openSettings(context, 18));
		sender.enqueue(packet);
	}

	private void setStrictMode(short id, int value) {
		
	}

	private void setShowPointer(short id, int value) {

		// Code 1203 follows the same read, write, notify and reply steps as the other developer
		// settings.
		int not_changed = settings.getShowPointer();
		boolean isSucceed = settings.setShowPointer(value);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(1203, isSucceed, not_changed);
		packet.setIdAndString(18, SettingsLauncher.openSettings(context, 18));
		sender.enqueue(packet);
	}

	private void setTouchExploration(short id, int value) {

		int not_changed = settings.getTouchExploration();
		boolean isSucceed = settings.setTouchExploration(value);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(1204, isSucceed, not_changed);
		packet.setIdAndString(18, SettingsLauncher.openSettings(context, 18));
		sender.enqueue(packet);
	}

	private void setUsageCpu(short id, int value) {

		int not_changed = settings.getUsageCpu();
		boolean isSucceed = settings.setUsageCpu(value);

		if (isSucceed) 
			notifySettingChanged(id);

		Packet packet = new Packet(id);
		packet.setBooleanAndInt(1205, isSucceed, not_changed);
		packet.setIdAndString(18, SettingsLauncher.openSettings(context, 18));
		sender.enqueue(packet);
	}
	
	

	/**
	 * Enqueues a packet under the same id with value 15, ahead of the setter's reply. It also adds
	 * the quick-setting message to the chat.
	 */
	private void notifySettingChanged(short id) {

		Packet packet = new Packet(id);
		packet.setValue(15);
		sender.enqueue(packet);

		notifier.addMessage(context.getResources().getString(R.string.system_message_quicksetting));
	}
	
}
