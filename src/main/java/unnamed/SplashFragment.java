package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jallanor.anysupport.ui.MainActivity;
import net.jallanor.anysupportMobile.bonabank.R;

/**
 * Startup screen. It reaches the init screen only after runtime permissions and, from API 23,
 * overlay permission are granted. The host activity must implement SplashNavigator.
 */
public class SplashFragment extends Fragment {
    private SplashNavigator listener;
    private AtomicBoolean attached = new AtomicBoolean();
    private ButtonDialog dialog;
    private Handler handler = new Handler();

    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public interface SplashNavigator {
        void navigate(MainActivity.FragmentId fragmentId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With support enabled, the landscape layout is used only on long screens whose natural
        // orientation is landscape. Otherwise the screenOrientation resource decides, and 0
        // selects landscape.
        if (BrandUtil.isSupportEnabled()) {
            if (MainUtils.isLongScreen(getActivity())) {
                if (MainUtils.getNaturalOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
                    return inflater.inflate(R.layout.screen_splash_land, container, false);
                } else {
                    return inflater.inflate(R.layout.screen_splash, container, false);
                }
            } else {
                return inflater.inflate(R.layout.screen_splash, container, false);
            }
        } else {
            if (getResources().getInteger(R.integer.screenOrientation) == 0) {
                return inflater.inflate(R.layout.screen_splash_land, container, false);
            } else {
                return inflater.inflate(R.layout.screen_splash, container, false);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the listener and flag under the lock that waitAndStart waits on, so a waiter wakes
        // only once the listener is set.
        synchronized (attached) {
            listener = (SplashNavigator) activity;
            attached.set(true);
            attached.notifyAll();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        BrandUtil.applyLogo(getActivity());
        BrandUtil.applyDefaultStyle(getActivity());

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Blocks the calling thread until onAttach has run, then starts the permission chain. Any step
     * that must ask the user returns false, and the chain continues in a callback: code 1 in
     * onRequestPermissionsResult, code 2 in onActivityResult.
     */
    public void waitAndStart() {
        synchronized (attached) {
            if (!attached.get()) {
                try {
                    attached.wait();
                } catch (InterruptedException e) {
                    Logger.error("AnySupport", String.format("[Main] Service Connect Wait <error : %s>", e.toString()));
                    getActivity().finish();
                }
            }
        }
        if (ensurePermissions(getActivity(), 1, requiredPermissions)) {
            if (ensureOverlayPermission(getActivity(), 2)) {
                listener.navigate(MainActivity.FragmentId.FRAGMENT_INIT);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only code 2, from the overlay settings screen, is handled. The result code is ignored
        // and the permission is checked again directly.
        if (requestCode == 2) {
            if (Settings.canDrawOverlays(getActivity())) {
                listener.navigate(MainActivity.FragmentId.FRAGMENT_INIT);
            } else {
                scheduleFailDialog();
            }
        }
    }

    /**
     * Returns the permissions not yet granted, in input order. With a null context it returns a
     * one-element array whose only entry is null, not an empty array.
     */
    public static String[] filterUngrantedPermissions(Context context, String... permissions) {
        List<String> ungranted = new ArrayList<String>();
        if (context != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    ungranted.add(permission);
                }
            }
            return ungranted.toArray(new String[ungranted.size()]);
        } else {
            return ungranted.toArray(new String[1]);
        }
    }

    /**
     * Below API 23 this returns true without a check. Otherwise, if overlays are not allowed, it
     * opens the overlay settings for this package and returns false.
     */
    public boolean ensureOverlayPermission(Activity activity, int requestCode) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(getActivity())) {
                granted = false;
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                startActivityForResult(intent, 2);
            }
        }
        return granted;
    }

    public boolean ensurePermissions(Activity activity, int requestCode, String... permissions) {
        boolean granted = true;
        String[] ungranted = filterUngrantedPermissions(activity, permissions);
        // Returns false only when a request was actually made. If the activity is destroyed,
        // nothing is requested and true is returned.
        if (Build.VERSION.SDK_INT >= 18 && ungranted.length > 0 && !activity.isDestroyed()) {
            granted = false;
            requestPermissions(ungranted, requestCode);
        }

        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Any single denial schedules the retry dialog. An empty result array counts as all
            // granted and moves on to the overlay step.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    scheduleFailDialog();
                    return;
                }
            }

            if (ensureOverlayPermission(getActivity(), 2)) {
                listener.navigate(MainActivity.FragmentId.FRAGMENT_INIT);
            }
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void scheduleFailDialog() {
        // getResources runs when the 500 ms delay ends; onDestroy drops it before then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPermissionDialog(getResources().getString(R.string.dialog_single_fail_permissions));
            }
        }, 500);
    }

    /**
     * Retry reruns the whole chain from runtime permissions, and cancel finishes the activity.
     * Back cannot dismiss the dialog.
     */
    private void showPermissionDialog(String title) {
        dialog = new ButtonDialog.ButtonDialogBuilder()
                .setMessage(getResources().getString(R.string.dialog_single_fail_permissions))
                .setOkButton(getResources().getString(R.string.dialog_single_retry_permissions), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismissAllowingStateLoss();
                        if (ensurePermissions(getActivity(), 1, requiredPermissions)) {
                            if (ensureOverlayPermission(getActivity(), 2)) {
                                listener.navigate(MainActivity.FragmentId.FRAGMENT_INIT);
                            }
                        }
                    }
                })
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                })
                .build();
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "");
    }
}
