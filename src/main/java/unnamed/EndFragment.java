/*
 * Shows the summary after a session ends: start and end times, agent name and phone, all read from
 * stored preferences through the RemoteControlConfig singleton, plus an exit button. Once the
 * views are filled it wakes every thread waiting on the singleton's endScreenShown monitor, which
 * tells them the end screen is up. Exiting finishes the activity and then ends the whole process.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import net.jallanor.anysupportMobile.bonabank.R;

public class EndFragment extends Fragment implements View.OnClickListener {
	/**
	 * The same singleton instance serves the stored preferences and the endScreenShown monitor
	 * used below.
	 */
	private RemoteControlConfig settings = RemoteControlConfig.getInstance();
	private EndListener listener;
	
    public EndFragment() {}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_end, container, false);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (EndListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		BrandUtil.applyLogo(getActivity());
		BrandUtil.applyMainTitle(getActivity());

    	// time
    	TextView start_time = (TextView) getActivity().findViewById(R.id.screen_end_text_start_time);
    	TextView end_time = (TextView) getActivity().findViewById(R.id.screen_end_text_end_time);
    	
    	// name
    	TextView agent_name = (TextView) getActivity().findViewById(R.id.screen_end_text_name);
    	
    	// phone number
    	TextView agent_phone = (TextView) getActivity().findViewById(R.id.screen_end_text_phone);
    	
        // button
        Button button_exit = (Button) getActivity().findViewById(R.id.button_end_app_exit);
        
        // initialize
    	start_time.setText(formatTime(settings.getLongPreference(getActivity(), "START_TIME")));
    	// Both times are read as epoch milliseconds and shown as local clock time by formatTime.
    	end_time.setText(formatTime(settings.getLongPreference(getActivity(), "END_TIME")));
    	agent_name.setText(settings.getStringPreference(getActivity(), "AGENT_NAME"));
    	agent_phone.setText(settings.getStringPreference(getActivity(), "AGENT_PHONE"));
        
        // listener
        button_exit.setOnClickListener(this);
        
        // lock
        synchronized(settings.endScreenShown) {
            Logger.error("AnySupport", String.format("[Main] EndFragment started"));
            // Wakes every thread waiting on settings.endScreenShown. notifyAll must hold that monitor,
            // which the enclosing synchronized block provides.
            settings.endScreenShown.notifyAll();
        }
        
        super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_end_app_exit:
	    		// exit
				getActivity().finish();
				// System.exit(0) ends the process right after finish, so nothing else in it keeps
				// running.
				System.exit(0);
				break;
			}			
	}
	
	/**
	 * Does the same as the exit button, for callers outside the click handler.
	 */
	public void exitApp() {
		getActivity().finish();
		System.exit(0);
	}
	
    // time
    private String formatTime(long time) {
    	// time
    	Calendar cal = Calendar.getInstance();
    	// Only the time of day is kept, on a 24-hour clock: a value at 2:05:09 PM local time
    	// becomes "14:05:09" and the date is dropped.
    	cal.setTimeInMillis(time);
    	
        return String.format(Locale.getDefault(),
                "%02d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }
	
	/**
	 * Empty, but the host must still implement it, since onAttach casts the activity to it.
	 */
	public interface EndListener {
	
	}
}
