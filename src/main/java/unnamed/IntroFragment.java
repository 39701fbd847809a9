/*
 * Shows the intro screen with the brand logo and title. Its three buttons each ask the host
 * activity, through IntroListener.navigate, to switch to the dialer, settings or app-info
 * fragment.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.jallanor.anysupport.ui.MainActivity;
import net.jallanor.anysupportMobile.bonabank.R;

/**
 * First screen after the start: on to the access code, the settings or the app information.
 */
public class IntroFragment extends Fragment implements View.OnClickListener {
    private IntroListener listener;

    public interface IntroListener {
        void navigate(MainActivity.FragmentId fragmentId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_intro, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IntroListener, or this cast throws ClassCastException
        // on attach.
        listener = (IntroListener) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Buttons are found through the activity, which works because onCreateView has already
        // inflated the layout by now.
        BrandUtil.applyLogo(getActivity());
        BrandUtil.applyMainTitle(getActivity());
        getActivity().findViewById(R.id.button_intro_connect).setOnClickListener(this);
        getActivity().findViewById(R.id.button_intro_settings).setOnClickListener(this);
        getActivity().findViewById(R.id.button_intro_info).setOnClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // A click from any other view matches no case and does nothing.
        switch (v.getId()) {
            case R.id.button_intro_connect:
                listener.navigate(MainActivity.FragmentId.FRAGMENT_DIALER);
                break;
            case R.id.button_intro_settings:
                listener.navigate(MainActivity.FragmentId.FRAGMENT_SETTING);
                break;
            case R.id.button_intro_info:
                listener.navigate(MainActivity.FragmentId.FRAGMENT_SETTING_INFO);
                break;
        }
    }
}
