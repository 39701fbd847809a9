package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.jallanor.anysupport.ui.MainActivity;
import net.jallanor.anysupportMobile.bonabank.R;

/**
 * Settings screen: server URL check and save, the save-chat toggle, links to the chat list and app
 * access control, and app removal. The host activity must implement FragmentNavigator.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    private FragmentNavigator navigator;
    private ButtonDialog dialog;
    private ProgressDialog progressDialog;
    private UrlCheckTask urlTask = null;
    private MainActivity.FragmentId pendingFragment;

    private RemoteControlConfig settings = RemoteControlConfig.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_option_settings, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement FragmentNavigator.
        navigator = (FragmentNavigator) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        BrandUtil.applyLogo(getActivity());
        BrandUtil.applyMainTitle(getActivity());

        // Views are found through the activity, so this fragment's layout must already be attached
        // to it. onActivityCreated is the first callback where that holds.
        Button chatBtn = getActivity().findViewById(R.id.screen_option_settings_chatbtn);
        Button defaultChatBtn = getActivity().findViewById(R.id.screen_option_settings_urlbtn);
        Button defaultUrlBtn = getActivity().findViewById(R.id.screen_option_settings_urlbtn_default);
        Button accessBtn = getActivity().findViewById(R.id.screen_option_settings_accessbtn);
        Button delProgramBtn = getActivity().findViewById(R.id.screen_option_settings_delprogrambtn);

        EditText editText = getActivity().findViewById(R.id.screen_option_settings_urledit);
        CheckBox checkBox = getActivity().findViewById(R.id.screen_option_settings_chatcheck);
        LinearLayout appaccessView = getActivity().findViewById(R.id.screen_option_settings_appaccessview);
        LinearLayout serverUrlView = getActivity().findViewById(R.id.screen_option_setting_saveserverurlview);

        chatBtn.setOnClickListener(this);
        defaultChatBtn.setOnClickListener(this);
        defaultUrlBtn.setOnClickListener(this);
        accessBtn.setOnClickListener(this);
        delProgramBtn.setOnClickListener(this);

        editText.setText(settings.getServerUrl(getActivity()));
        checkBox.setChecked(settings.getSaveChat(getActivity()));

        // The listener is attached after setChecked, so loading the stored value does not write it
        // back.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setSaveChat(getActivity(), isChecked);
            }
        });

        // The app access row shows only when screen masking is enabled. The server URL row shows
        // only when the brand allows a custom URL.
        if (!settings.isScreenMaskEnabled(getActivity())) {
            appaccessView.setVisibility(View.GONE);
        }

        if (!BrandUtil.isServerUrlCustomized(getActivity())) {
            serverUrlView.setVisibility(View.GONE);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_option_settings_chatbtn:
                navigator.navigate(MainActivity.FragmentId.FRAGMENT_CHAT_LIST);
                break;
            case R.id.screen_option_settings_urlbtn:
                // Only one check runs at a time. Taps while a task is pending or running are
                // ignored.
                if (urlTask == null || urlTask.getStatus() == AsyncTask.Status.FINISHED) {
                    String url = ((EditText) getActivity().findViewById(R.id.screen_option_settings_urledit)).getText().toString();
                    // A malformed URL goes straight to the settings dialog, with no network check.
                    if (MainUtils.isValidUrl(url)) {
                        urlTask = new UrlCheckTask();
                        urlTask.execute(new String[]{url});
                    } else {
                        showGoSettingDialog();
                    }

                }
                break;
            case R.id.screen_option_settings_urlbtn_default:
                if (urlTask == null || urlTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // The default URL goes through the same reachability check, so it is saved
                    // only if the server answers.
                    String url = getResources().getString(R.string.default_server_url);
                    if (MainUtils.isValidUrl(url)) {
                        urlTask = new UrlCheckTask();
                        urlTask.execute(new String[]{url});
                    } else {
                        showGoSettingDialog();
                    }
                }
                break;
            case R.id.screen_option_settings_accessbtn:
                navigator.navigate(MainActivity.FragmentId.FRAGMENT_APP_ACCESS_CONTROL);
                break;
            case R.id.screen_option_settings_delprogrambtn:
                // In the older Samsung ELM capture mode, device admin is removed before the
                // uninstall request.
                if (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) {
                    MainUtils.unregisterDeviceAdmin(getActivity());
                }
                MainUtils.uninstallApp(getActivity(), getActivity().getPackageName());
                break;
        }
    }

    /**
     * Only intro, dialer and init are accepted. Any other id leaves the previous pending value in
     * place.
     */
    public void setPendingFragment(MainActivity.FragmentId fragmentId) {
        if (fragmentId == MainActivity.FragmentId.FRAGMENT_INTRO || fragmentId == MainActivity.FragmentId.FRAGMENT_DIALER || fragmentId == MainActivity.FragmentId.FRAGMENT_INIT) {
            pendingFragment = fragmentId;
        }
    }

    /**
     * Drops unsaved edits by restoring the stored URL. Init then finishes the activity, and any
     * other id is passed to navigate. If no id was ever accepted, null is passed.
     */
    public void resetUrlAndNavigate() {
        ((EditText) getActivity().findViewById(R.id.screen_option_settings_urledit)).setText(settings.getServerUrl(getActivity()));
        if (pendingFragment == MainActivity.FragmentId.FRAGMENT_INIT) {
            getActivity().finish();
        } else {
            navigator.navigate(pendingFragment);
        }
    }

    @Override
    public void onDestroy() {
        if (urlTask != null) urlTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Checks the first String param off the main thread. The Boolean result is handled on the main
     * thread.
     */
    public class UrlCheckTask extends AsyncTask {
        String url;

        @Override
        protected Object doInBackground(Object... param) {
            return checkUrl((String[]) param);
        }

        @Override
        protected void onPostExecute(Object result) {
            onUrlChecked((Boolean) result);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        protected Boolean checkUrl(String... newUrl) {
            // Kept so that onUrlChecked saves exactly the URL that was checked.
            this.url = newUrl[0];
            return MainUtils.isUrlReachable(url);
        }

        protected void onUrlChecked(Boolean result) {
            // Uses state-loss dismissal because the result may arrive after the fragment's state
            // is saved.
            progressDialog.dismissAllowingStateLoss();
            if (result) {
                // The URL is saved only when reachable. The restart dialog follows, and its OK
                // button finishes the activity.
                settings.saveServerUrl(getActivity(), url);
                showRestartDialog();
            } else {
                showGoSettingDialog();
            }
        }
    }

    private void showRestartDialog() {
        dialog = new ButtonDialog.ButtonDialogBuilder()
                .setMessage(getResources().getString(R.string.restart_check))
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                }).build();
        // Not cancelable, so OK, which finishes the activity, is the only way out.
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "");
    }

    private void showGoSettingDialog() {
        dialog = new ButtonDialog.ButtonDialogBuilder()
                .setMessage(getResources().getString(R.string.gosetting_check))
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismissAllowingStateLoss();
                    }
                }).build();
        // Not cancelable. OK only dismisses it and leaves the entered URL as it was.
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "");
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity(), true);
        // Stays up until onUrlChecked dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), "");
    }

    /**
     * Implemented by the host activity and cast in onAttach.
     */
    public interface FragmentNavigator {

        void navigate(MainActivity.FragmentId fragmentId);
    }
}
