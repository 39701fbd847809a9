/*
 * Hosts one full-screen fragment at a time in a single container and acts as the listener and
 * navigator for every fragment it shows, tracking the current and previous screen. It talks to the
 * background service through a pair of Messengers. Once bound, it registers its own Messenger as
 * replyTo and sends integer-coded requests. Replies pass through a weakly referenced Handler to
 * dispatchMessage, which forwards each one to the fragment on screen. onCreate copies optional URI
 * query parameters into the shared config, picks the first screen from an intent extra and the
 * shared busy and connected flags, and decides whether to start and bind the service. onDestroy
 * unregisters and unbinds, and stops the service only when no session is busy and the end screen
 * was not reached.
 */
package net.jallanor.anysupport.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.ui.fragment.InitFragment;
import net.jallanor.anysupportMobile.bonabank.R;

import unnamed.AccessibleAppFragment;
import unnamed.BrandUtil;
import unnamed.ChatContent;
import unnamed.ChatFragment;
import unnamed.ChatContentFragment;
import unnamed.ChatListFragment;
import unnamed.DialerFragment;
import unnamed.EndFragment;
import unnamed.IntroFragment;
import unnamed.Logger;
import unnamed.MainFragment;
import unnamed.MainUtils;
import unnamed.RemoteControlConfig;
import unnamed.SessionRestoreFragment;
import unnamed.SettingsFragment;
import unnamed.InfoFragment;
import unnamed.SplashFragment;
import unnamed.TimeoutFragment;

/**
 * Implements every fragment callback interface itself, so fragments reach the activity and,
 * through it, the service without holding their own references.
 */
public class MainActivity extends FragmentActivity implements AccessibleAppFragment.BackListener, ChatFragment.ChatListener,
        ChatContentFragment.ChatListener, ChatListFragment.ChatListListener, DialerFragment.DialerListener, EndFragment.EndListener,
        IntroFragment.IntroListener, MainFragment.MainListener, SessionRestoreFragment.RestoreListener, SettingsFragment.FragmentNavigator,
        InfoFragment.InfoListener, SplashFragment.SplashNavigator, InitFragment.InitListener
{
    /**
     * Ordinals double as the "fragmentID" intent extra, which onCreate maps back with values()[n],
     * so reordering the constants changes which screen a given extra number opens; for example 7
     * is FRAGMENT_MAIN.
     */
    public enum FragmentId
    {
        FRAGMENT_SPLASH,
        FRAGMENT_INIT,
        FRAGMENT_INTRO,
        FRAGMENT_SETTING,
        FRAGMENT_SETTING_INFO,
        FRAGMENT_APP_ACCESS_CONTROL,
        FRAGMENT_DIALER,
        FRAGMENT_MAIN,
        FRAGMENT_CONNECTED,
        FRAGMENT_CHAT_LIST,
        FRAGMENT_CHAT_LIST_CONTENT,
        FRAGMENT_CHAT,
        FRAGMENT_END,
        FRAGMENT_SESSION_RESTORE
    }

    private static final String TAG = "AnySupport";

    // Message codes sent to AnySupportMainService
    private static final int REGISTER_CLIENT = 1;
    private static final int UNREGISTER_CLIENT = 2;
    /**
     * The incoming switch in dispatchMessage also matches CHECK_ADDON_INSTALLED (3) and
     * SHOW_END_FRAGMENT (5), so these values are used in both directions.
     */
    private static final int CHECK_ADDON_INSTALLED = 3;
    private static final int ADP_INIT_RESULT = 4;
    private static final int SHOW_END_FRAGMENT = 5;
    private static final int FINISH_MAIN_SESSION = 6;
    private static final int SET_PAUSED = 7;

    // Message codes received from AnySupportMainService
    private static final int RECEIVE_FROM_SERVICE_DIAL_STATE = 1;
    private static final int RECEIVE_FROM_SERVICE_DIAL_ERROR = 2;
    /**
     * Incoming code 4 shares its number with the outgoing ADP_INIT_RESULT; a code's meaning
     * depends only on which side receives it.
     */
    private static final int ADP_INIT_COMPLETE = 4;
    private static final int RESET_PAUSE_TOGGLE = 6;
    private static final int RECEIVE_FROM_SERVICE_REQUEST_STOP_SESSION = 12;

    /**
     * Each fragment is created once per activity and reused, so showFragment always puts the same
     * instance back in the container and that instance's fields persist across visits.
     */
    private SplashFragment splashFragment = new SplashFragment();
    private InitFragment initFragment = new InitFragment();
    private IntroFragment introFragment = new IntroFragment();
    private SettingsFragment settingFragment = new SettingsFragment();
    private InfoFragment settingInfoFragment = new InfoFragment();
    private AccessibleAppFragment appAccessControlFragment = new AccessibleAppFragment();
    private DialerFragment dialerFragment = new DialerFragment();
    private TimeoutFragment connectedFragment = new TimeoutFragment();
    private MainFragment mainFragment = new MainFragment();
    private ChatListFragment chatListFragment = new ChatListFragment();
    private ChatContentFragment chatListContentFragment = new ChatContentFragment();
    private ChatFragment chatFragment = new ChatFragment();
    private EndFragment endFragment = new EndFragment();
    private SessionRestoreFragment sessionRestoreFragment = new SessionRestoreFragment();

    /**
     * Built during activity construction on the main thread, so replies from the service run on
     * the UI thread; clientMessenger is the replyTo handed to the service.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    private Messenger clientMessenger = new Messenger(handler);

    private ServiceLink serviceConnection = new ServiceLink();
    /**
     * Null until onServiceConnected and again after a disconnect; sendToService treats null as a
     * lost service.
     */
    private Messenger serviceMessenger;

    /**
     * Updated only by showFragment and onCreate; previousFragment holds a single step of history,
     * not a stack.
     */
    private FragmentId currentFragment;
    private FragmentId previousFragment;

    /**
     * Shared singleton whose busy, connectedFlag and running flags steer startup, shutdown and
     * pause handling here.
     */
    private RemoteControlConfig settings = RemoteControlConfig.getInstance();

    /**
     * Static, and holds the activity weakly, so queued messages do not keep a destroyed activity
     * alive; a message arriving after the activity is collected is dropped.
     */
    static class ActivityHandler extends Handler
    {
        private final WeakReference<MainActivity> activityRef;

        public ActivityHandler(MainActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            MainActivity activity = activityRef.get();
            if (activity != null)
            {
                activity.dispatchMessage(msg);
            }
        }
    }

    class ServiceLink implements ServiceConnection
    {
        private ServiceLink()
        {
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            serviceMessenger = new Messenger(service);
            // Registration must be the first message so the service has a reply target before any
            // later request.
            Message msg = Message.obtain(null, REGISTER_CLIENT);
            msg.replyTo = clientMessenger;
            sendToService(msg);
            // The splash screen waits for the binding; it is only told to continue once the
            // service can be reached.
            if (currentFragment == FragmentId.FRAGMENT_SPLASH)
            {
                splashFragment.waitAndStart();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // After this, the next sendToService call stops the service and switches to the end
            // screen.
            serviceMessenger = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this step comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.screen_base);
        // On API 28 and above, content is kept out of the display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }
        // On every API level except 26, orientation is fixed: brand checks come first, then a
        // screen that is not long gets portrait, and a long screen whose natural orientation is
        // landscape gets landscape; otherwise nothing is requested.
        if (Build.VERSION.SDK_INT != 26) {
            if (BrandUtil.isLandscapeBrand(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else
            if (BrandUtil.isPortraitBrand(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            else if (!MainUtils.isLongScreen(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            else if (MainUtils.getNaturalOrientation(this) == Configuration.ORIENTATION_LANDSCAPE){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
        // Paired with removeActivity in onDestroy.
        settings.addActivity(this);
        Logger.error(TAG, "[Main] maxMemory:" + Long.toString(Runtime.getRuntime().maxMemory()));
        Intent intent = getIntent();
        if(intent != null)
        {
            Uri receivedata = intent.getData();
            if (receivedata != null)
            {
                String accesscode = receivedata.getQueryParameter("accessCode");
                String kmsAddr = receivedata.getQueryParameter("kmsAddr");
                String kmsPort = receivedata.getQueryParameter("kmsPort");
                String ap2pAddr = receivedata.getQueryParameter("ap2pAddr");
                String ap2pPort = receivedata.getQueryParameter("ap2pPort");
                String urlAddr = receivedata.getQueryParameter("urlAddr");

                // Missing parameters become empty strings, and only non-empty values are applied
                // below, so a link that carries some fields overrides just those fields.
                if (accesscode == null) accesscode = "";
                if (kmsAddr == null) kmsAddr = "";
                if (kmsPort == null) kmsPort = "";
                if (ap2pAddr == null) ap2pAddr = "";
                if (ap2pPort == null) ap2pPort = "";
                if (urlAddr == null) urlAddr = "";

                Logger.error(TAG, String.format("[Main] MainActivity onCreate <UrlScheme receivedata : %s>", receivedata.toString()));
                Logger.error(TAG, String.format("[Main] MainActivity onCreate <UrlScheme AccessCode : %s><kmsAddr : %s><kmsPort : %s><ap2pAddr : %s><ap2pPort : %s><urlAddr : %s>", accesscode, kmsAddr, kmsPort, ap2pAddr, ap2pPort, urlAddr));

                if (accesscode != null && !accesscode.isEmpty())
                    settings.accessCodeOverride = accesscode;
                if (kmsAddr != null && !kmsAddr.isEmpty())
                    settings.domainOverride = kmsAddr;
                // Ports are applied only when they are 1 to 5 decimal digits, so parseInt cannot
                // throw; "8080" is applied, while "80a" or "123456" are ignored.
                if (kmsPort != null && kmsPort.matches("\\d{1,5}"))
                    settings.serverPortOverride = Integer.parseInt(kmsPort);
                if (ap2pAddr != null && !ap2pAddr.isEmpty())
                    settings.ap2pIp = ap2pAddr;
                if (ap2pPort != null && ap2pPort.matches("\\d{1,5}"))
                    settings.ap2pPort = Integer.parseInt(ap2pPort);
                if (urlAddr != null && !urlAddr.isEmpty())
                    settings.serverUrlOverride = urlAddr;
            }
        }
        int fragmentID;
        // Without an extra, a busy session opens FRAGMENT_MAIN (ordinal 7) and anything else opens
        // FRAGMENT_SPLASH (ordinal 0).
        int defaultFragment = settings.busy.get() ? FragmentId.FRAGMENT_MAIN.ordinal() : FragmentId.FRAGMENT_SPLASH.ordinal();
        fragmentID = intent.getIntExtra("fragmentID", defaultFragment);
        FragmentId currentFragmentID = FragmentId.values()[fragmentID];
        Logger.error(TAG, String.format("[Main] MainActivity onCreate <connected : %b><fragmentID : %d>", settings.busy.get(), currentFragmentID.ordinal()));

        // The main screen is requested while no session is busy, so startup falls back to the
        // splash screen; a set connectedFlag below forces the main screen in any case.
        if (currentFragmentID == FragmentId.FRAGMENT_MAIN && !settings.busy.get())
                    currentFragmentID = FragmentId.FRAGMENT_SPLASH;

        if (settings.connectedFlag.get())
            currentFragmentID = FragmentId.FRAGMENT_MAIN;
        // Both fields are set before showFragment so its bookkeeping reads a defined
        // currentFragment; after the call, previous and current are equal, and a back request on
        // the first screen stays where it is.
        previousFragment = currentFragmentID;
        currentFragment = currentFragmentID;
        showFragment(currentFragment);

        // Not busy, not connected and not on splash means the screen left over from a finished
        // session was shown. It is then marked END without showing the end fragment, which skips
        // binding here and the stopService call in onDestroy. Not busy on splash starts the
        // service instead.
        if (!settings.busy.get() && !settings.connectedFlag.get() && currentFragment != FragmentId.FRAGMENT_SPLASH)
            currentFragment = FragmentId.FRAGMENT_END;
        else if (!settings.busy.get() && currentFragment == FragmentId.FRAGMENT_SPLASH)
            startAnySupportService();

        if (currentFragment != FragmentId.FRAGMENT_END)
        {
            // Flags 0 omit BIND_AUTO_CREATE, so the binding only connects to a service that is
            // already running; that is why the splash path starts it first.
            bindAnySupportService();
        }
    }

    @Override
    public void onDestroy()
    {
        Logger.error(TAG, "[Main] onDestroy");
        // In the SCREEN_CAPTURE_SAMSUNG_ELM_OLD capture mode, the device-admin registration is
        // undone when the activity closes.
        if (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) MainUtils.unregisterDeviceAdmin(this);
        unbindAnySupportService();
        // The service outlives the activity while a session is busy or once the end screen was
        // reached; otherwise it is stopped with the activity.
        if (!settings.busy.get() && currentFragment != FragmentId.FRAGMENT_END)
        {
            Logger.error(TAG, "[Main] Stop");
            stopAnySupportService();
        }
        else
        {
            Logger.error(TAG, "[Main] End");
        }
        settings.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Handle the back key event
     */
    @Override
    public void onBackPressed()
    {
        // Back is routed to the visible fragment's own handler. INIT finishes directly, and
        // SPLASH, INTRO, DIALER and CONNECTED fall to the default; since showFragment never adds
        // to the back stack, the default closes the activity.
        switch (currentFragment)
        {
            case FRAGMENT_INIT:
                finish();
                break;
            case FRAGMENT_SETTING:
                settingFragment.resetUrlAndNavigate();
                break;
            case FRAGMENT_SETTING_INFO:
                settingInfoFragment.closeInfo();
                break;
            case FRAGMENT_APP_ACCESS_CONTROL:
                appAccessControlFragment.goBack();
                break;
            case FRAGMENT_MAIN:
                mainFragment.requestQuit();
                break;
            case FRAGMENT_CHAT_LIST:
                chatListFragment.openSettings();
                break;
            case FRAGMENT_CHAT_LIST_CONTENT:
                chatListContentFragment.exitChat();
                break;
            case FRAGMENT_CHAT:
                chatFragment.goToMain();
                break;
            case FRAGMENT_END:
                endFragment.exitApp();
                break;
            case FRAGMENT_SESSION_RESTORE:
                sessionRestoreFragment.requestQuit();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    private void showFragment(FragmentId id)
    {
        // commitAllowingStateLoss lets navigation triggered by service messages run even after the
        // state has been saved, without throwing.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (getFragment(id) != null)
        {
            transaction.replace(R.id.layout_parent, getFragment(id));
            transaction.commitAllowingStateLoss();
            // Runs before currentFragment is updated, so the settings screen receives the screen
            // it was opened from.
            if (id == FragmentId.FRAGMENT_SETTING)
            {
                settingFragment.setPendingFragment(currentFragment);
            }
            // This bookkeeping happens only when a fragment was found; an unmatched id leaves the
            // screen and the history unchanged.
            previousFragment = currentFragment;
            currentFragment = id;
        }
    }

    private Fragment getFragment(FragmentId id)
    {
        switch (id)
        {
            case FRAGMENT_SPLASH:
                return splashFragment;
            case FRAGMENT_INIT:
                return initFragment;
            case FRAGMENT_INTRO:
                return introFragment;
            case FRAGMENT_SETTING:
                return settingFragment;
            case FRAGMENT_SETTING_INFO:
                return settingInfoFragment;
            case FRAGMENT_APP_ACCESS_CONTROL:
                return appAccessControlFragment;
            case FRAGMENT_DIALER:
                return dialerFragment;
            case FRAGMENT_MAIN:
                return mainFragment;
            case FRAGMENT_CONNECTED:
                return connectedFragment;
            case FRAGMENT_CHAT_LIST:
                return chatListFragment;
            case FRAGMENT_CHAT_LIST_CONTENT:
                return chatListContentFragment;
            case FRAGMENT_CHAT:
                return chatFragment;
            case FRAGMENT_END:
                return endFragment;
            case FRAGMENT_SESSION_RESTORE:
                return sessionRestoreFragment;
            // Every enum constant has a case, so this branch is reached only if a constant is
            // added without one.
            default:
                Logger.error(TAG, "[Main] get fragment error");
                break;
        }
        return null;
    }

    @Override
    public void navigate(FragmentId id)
    {
        showFragment(id);
    }

    @Override
    public void onBackRequested()
    {
        // Only one step is remembered: from A to B, then back, leaves current A and previous B, so
        // a second back request returns to B.
        showFragment(previousFragment);
    }

    @Override
    public void onChatSelected(ArrayList<ChatContent> messages, String date)
    {
        // The data is set before the fragment is shown, so it is in place when the fragment builds
        // its view.
        chatListContentFragment.setMessages(messages);
        chatListContentFragment.setDate(date);
        showFragment(FragmentId.FRAGMENT_CHAT_LIST_CONTENT);
    }

    @Override
    public void checkAddonInstalled()
    {
        // A failed send has already stopped the service (and, when unbound, shown the end screen);
        // the activity then closes.
        if (!sendToService(Message.obtain(null, CHECK_ADDON_INSTALLED)))
            finish();
    }

    @Override
    public void onInitResult(int adpId)
    {
        Message msg = Message.obtain(null, ADP_INIT_RESULT);
        // The service receives adpId in arg1.
        msg.arg1 = adpId;
        sendToService(msg);
    }

    @Override
    public void finishSession()
    {
        sendToService(Message.obtain(null, FINISH_MAIN_SESSION));
    }

    @Override
    public void showEndFragment()
    {
        sendToService(Message.obtain(null, SHOW_END_FRAGMENT));
    }

    @Override
    public void setPaused(boolean paused)
    {
        Message msg = Message.obtain(null, SET_PAUSED);
        // Encodes the flag as 1 or 0 in arg1.
        msg.arg1 = paused ? 1 : 0;
        sendToService(msg);
    }

    private void startAnySupportService()
    {
        Logger.error(TAG, "[Main] startAnySupportService");
        Intent serviceName = new Intent(this, AnySupportMainService.class);
        // Started rather than only bound, so the service keeps running after unbindService; it
        // ends only through stopAnySupportService.
        startService(serviceName);
    }

    private void stopAnySupportService()
    {
        // Any exception from stopService is logged and swallowed, so onDestroy and sendToService
        // carry on.
        try
        {
            Intent serviceName = new Intent(this, AnySupportMainService.class);
            stopService(serviceName);
        }
        catch (Exception e)
        {
            Logger.error(TAG, String.format("[Main<->Web] stopService <error : %s>", e.toString()));
        }
    }

    private void bindAnySupportService()
    {
        Intent serviceName = new Intent(this, AnySupportMainService.class);
        bindService(serviceName, serviceConnection, 0);
    }

    private void unbindAnySupportService()
    {
        // Runs only while connected: the service is told to drop this replyTo before the binding
        // is released. When no messenger is held, neither step runs.
        if (serviceMessenger != null)
        {
            Message msg = Message.obtain(null, UNREGISTER_CLIENT);
            msg.replyTo = clientMessenger;
            sendToService(msg);
            unbindService(serviceConnection);
        }
    }

    private void dispatchMessage(Message msg)
    {
        // Most updates apply only when their fragment is on screen and are otherwise dropped;
        // SHOW_END_FRAGMENT switches screens from any state.
        switch (msg.what)
        {
            case RECEIVE_FROM_SERVICE_DIAL_STATE:
                if (currentFragment == FragmentId.FRAGMENT_DIALER)
                {
                    dialerFragment.updateDialState(msg.arg1);
                }
                break;
            case RECEIVE_FROM_SERVICE_DIAL_ERROR:
                if (currentFragment == FragmentId.FRAGMENT_DIALER)
                {
                    dialerFragment.updateDialError(msg.arg1);
                }
                break;
            case CHECK_ADDON_INSTALLED:
                MainUtils.bringAppToFront(this, getPackageName());
                Logger.error(TAG, String.format("[Service -> Main] Addon Installed"));
                break;
            case ADP_INIT_COMPLETE:
                if (currentFragment == FragmentId.FRAGMENT_INIT)
                {
                    // A non-zero arg1 reports success to the init screen.
                    initFragment.onInitComplete(msg.arg1 != 0);
                }
                break;
            case SHOW_END_FRAGMENT:
                showFragment(FragmentId.FRAGMENT_END);
                break;
            case RESET_PAUSE_TOGGLE:
                if (currentFragment == FragmentId.FRAGMENT_MAIN)
                {
                    mainFragment.resetPauseToggle();
                }
                else if (settings.running.getAndSet(false))
                {
                    // released from another screen: the main screen shows it when it comes back
                    setPaused(false);
                }
                break;
            case RECEIVE_FROM_SERVICE_REQUEST_STOP_SESSION:
                // The main screen ends the session only when arg1 is exactly 1.
                if (currentFragment == FragmentId.FRAGMENT_MAIN && msg.arg1 == 1)
                {
                    mainFragment.finishSession();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the message was handed to the service. With no messenger, it stops
     * the service, shows the end screen and returns false. A RemoteException stops the service and
     * returns false, but leaves the screen unchanged.
     */
    private boolean sendToService(Message msg)
    {
        boolean result = false;
        if (serviceMessenger == null)
        {
            stopAnySupportService();
            showFragment(FragmentId.FRAGMENT_END);
        }
        else
        {
            try
            {
                serviceMessenger.send(msg);
                result = true;
            }
            catch (RemoteException e)
            {
                stopAnySupportService();
                Logger.error(TAG, String.format("[Main -> Service] Send to Service <error : %s>", e.toString()));
            }
        }
        return result;
    }
}
