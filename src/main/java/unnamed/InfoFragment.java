package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.jallanor.anysupportMobile.bonabank.R;

/**
 * About screen: shows the main and add-on app signatures and opens the website. The host activity
 * must implement InfoListener.
 */
public class InfoFragment extends Fragment implements View.OnClickListener {
    private InfoListener listener;
    private RemoteControlConfig settings = RemoteControlConfig.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_option_info, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement InfoListener.
        listener = (InfoListener) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        BrandUtil.applyLogo(getActivity());
        BrandUtil.applyMainTitle(getActivity());

        TextView appver = getActivity().findViewById(R.id.screen_option_info_appver);
        TextView addonver = getActivity().findViewById(R.id.screen_option_info_addonver);

        Button webBtn = getActivity().findViewById(R.id.button_option_info_web);
        webBtn.setOnClickListener(this);

        appver.setText(settings.getMainAppSignature(getActivity()));
        addonver.setText(settings.getAddonAppSignature(getActivity()));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_option_info_web:
                // Opens the website URL from resources in whatever app handles ACTION_VIEW.
                // startActivity throws ActivityNotFoundException if no app does.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website_url)));
                startActivity(intent);
                break;
        }
    }

    /**
     * Hands back navigation to the host activity.
     */
    public void closeInfo() {
        listener.onBackRequested();
    }

    public interface InfoListener {
        void onBackRequested();
    }
}
