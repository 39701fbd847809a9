/*
 * Keeps a MainController alive for the life of the service and connects it to the system. onCreate
 * builds the handler, the controller, a Messenger over the controller's message handler and two
 * broadcast receivers, and bound clients reach the controller through that Messenger's binder.
 * Screen on/off, package add/remove and configuration changes are forwarded to the controller.
 * Outside demo mode a full wake lock is held from creation to destruction. onDestroy undoes all of
 * this through releaseComponents.
 */
package net.jallanor.anysupport.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.PowerManager;

import unnamed.BrandUtil;
import unnamed.MainController;
import unnamed.Logger;
import unnamed.NotificationHelper;
import unnamed.MainUtils;

public class AnySupportMainService extends Service {
	private MainController controller;
	private Messenger messenger;
	private ScreenReceiver screenReceiver;
	private PackageReceiver packageReceiver;
	private Handler handler;
	
	/**
	 * Created and acquired only outside demo mode; null whenever no lock is held.
	 */
	PowerManager.WakeLock wakeLock = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Logger.error("AnySupportService", String.format("[Main] Anysupport Service Create"));
		this.initComponents();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
				
		if(BrandUtil.isDemoMode()) {
			NotificationHelper.showBriefNotification(AnySupportMainService.this, startId);
		}
		
		// The system does not restart the service on its own after killing it.
		return START_NOT_STICKY;
	}

	@Override
    public void onDestroy() {
		Logger.error("AnySupportService", String.format("[Main] Anysupport Service Destroy"));

		this.releaseComponents();
		
		super.onDestroy();
    }

	@Override
	public IBinder onBind(Intent intent) {
		Logger.error("AnySupportService", String.format("[Main] Anysupport Service onBind"));
		// messenger is created in onCreate, which runs before any bind, so it is already set here.
		return this.messenger.getBinder();
	}
	
	@Override
	public void onRebind(Intent intent) {
		Logger.error("AnySupportService", String.format("[Main] Anysupport Service onRebind"));
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.error("AnySupportService", String.format("[Main] Anysupport Service onUnbind"));
		
		return super.onUnbind(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		if(this.controller != null) {
			int ori = this.getResources().getConfiguration().orientation;
			int rotation = MainUtils.getDisplayRotation(this);
			this.controller.updateRotation(ori, rotation);
		}
	}

	/**
	 * Screen-off puts the controller into packet mode and screen-on takes it out; battery-changed
	 * broadcasts also match its filter but reach neither branch.
	 */
	class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(controller != null) {
				String action = intent.getAction();

				if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					controller.setPacketMode(true);
				} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
					controller.setPacketMode(false);
				}
			}
		}
	}

	class PackageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(controller != null) {
				String action = intent.getAction();
				// Package broadcasts carry a "package:" Uri, so "package:com.example.app" yields
				// "com.example.app".
				String packageName = intent.getData().getSchemeSpecificPart();
				controller.onPackageChanged(action, packageName);
			}
		}
	}

	private void registerReceivers() {
		this.screenReceiver = new ScreenReceiver();
		IntentFilter sFilter = new IntentFilter();
		sFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		sFilter.addAction(Intent.ACTION_SCREEN_OFF);
		sFilter.addAction(Intent.ACTION_SCREEN_ON);
		
		this.registerReceiver(this.screenReceiver, sFilter);
		

		this.packageReceiver = new PackageReceiver();
		IntentFilter pFilter = new IntentFilter();
		pFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		
		// Removal events are subscribed to only when the brand is neither special nor set to
		// auto-login.
		if(!BrandUtil.isSpecialBrand(getApplicationContext()) && !BrandUtil.isAutoLogin()) {
			pFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		}
		
		// Package broadcasts carry their package in a Uri with this scheme; the filter matches
		// them only once the scheme is added.
		pFilter.addDataScheme("package");
		
		this.registerReceiver(this.packageReceiver, pFilter);
	}
	
	private void unregisterReceivers() {
		this.unregisterReceiver(this.screenReceiver);
		this.unregisterReceiver(this.packageReceiver);
	}
	
	private void initComponents() {
		this.handler = new Handler();

		this.controller = new MainController(this, this, this.handler);

		this.messenger = new Messenger(this.controller.getMessageHandler());
		
		// Receivers register after the controller exists, so their callbacks find it set.
		this.registerReceivers();
		
		if(BrandUtil.isDemoMode() == false && this.wakeLock == null) {
			PowerManager manager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
			// A full wake lock keeps the screen and CPU on until it is released in
			// releaseComponents.
			this.wakeLock = manager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "wakelock");
			
			this.wakeLock.acquire();
		}
	}
	
	private void releaseComponents() {
		if(this.controller != null)
			this.controller.release();

		try {
			NotificationHelper.hideConnectionNotification(this);
		}
		catch(Exception e) {
            Logger.error("AnySupportService", String.format(
                    "[Main] Anysupport dismissConnectionNotification error <error : %s>",
                    e.toString()));
        }
		
		// Mirrors the acquire condition; nulling the field lets a later initComponents acquire a
		// fresh lock.
		if(BrandUtil.isDemoMode() == false && this.wakeLock != null) {
			this.wakeLock.release();
			this.wakeLock = null;
		}
		
		// Both receivers were registered in initComponents, so each has a registration to remove.
		this.unregisterReceivers();
	}
}
