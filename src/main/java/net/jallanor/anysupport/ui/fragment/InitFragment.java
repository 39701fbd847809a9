package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.jallanor.anysupport.ui.MainActivity;
import net.jallanor.anysupportMobile.bonabank.R;

import unnamed.BrandUtil;
import unnamed.ButtonDialog;
import unnamed.MainUtils;
import unnamed.RemoteControlConfig;

/**
 * Prepares the session: network and server address, the capture mode (with the device admin the
 * older Samsung mode needs), then screen capture through the service. Goes on to the dialer when
 * a deep link gave an access code, else to the intro.
 */
public class InitFragment extends Fragment {
    private static final int REQUEST_DEVICE_ADMIN = 3;

    private InitListener listener;
    private RemoteControlConfig settings = RemoteControlConfig.getInstance();
    private Handler handler = new Handler();
    private ButtonDialog dialog;

    public interface InitListener {
        void navigate(MainActivity.FragmentId fragmentId);

        void checkAddonInstalled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_init, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (InitListener) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        BrandUtil.applyLogo(getActivity());
        super.onActivityCreated(savedInstanceState);

        if (!MainUtils.isNetworkAvailable(getActivity())) {
            showStopDialog(R.string.init_no_network, null);
            return;
        }
        final Activity activity = getActivity();
        // the server address may need a name lookup, which stays off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean found = settings.loadServerAddress(activity);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        if (found) {
                            prepareCapture();
                        } else {
                            showStopDialog(R.string.init_no_server, MainActivity.FragmentId.FRAGMENT_SETTING);
                        }
                    }
                });
            }
        }).start();
    }

    private void prepareCapture() {
        settings.selectScreenCaptureMode(getActivity());
        if (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD
                && MainUtils.registerDeviceAdmin(this, REQUEST_DEVICE_ADMIN)) {
            return;
        }
        listener.checkAddonInstalled();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DEVICE_ADMIN) {
            listener.checkAddonInstalled();
        }
    }

    /**
     * The capture is prepared (or, when false, the screen cannot be shared).
     */
    public void onInitComplete(boolean result) {
        if (settings.accessCodeOverride.isEmpty()) {
            listener.navigate(MainActivity.FragmentId.FRAGMENT_INTRO);
        } else {
            listener.navigate(MainActivity.FragmentId.FRAGMENT_DIALER);
        }
    }

    /**
     * Tells the user what stops the start; OK goes to the given screen, or closes the app.
     */
    private void showStopDialog(int message, final MainActivity.FragmentId next) {
        dialog = new ButtonDialog.ButtonDialogBuilder()
                .setMessage(getResources().getString(message))
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismissAllowingStateLoss();
                        if (next == null) {
                            getActivity().finish();
                        } else {
                            listener.navigate(next);
                        }
                    }
                }).build();
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "");
    }
}
