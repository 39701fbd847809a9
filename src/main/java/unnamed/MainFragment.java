/*
 * Runs the in-session screen: a live clock with start time and elapsed minutes, the agent's name
 * and phone, a pause toggle, a chat button and an end button. onActivityCreated reads session
 * state from the RemoteControlConfig singleton, shows or hides the toggle by capture mode,
 * restores it from the running flag, and shows a waiting dialog if connectedFlag is set. Toggle
 * changes update the shared running flag and reach the host through MainListener.setPaused; ending
 * goes through a confirm dialog to MainListener.finishSession. This fragment's own finishSession
 * closes any open dialogs and the activity.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.Locale;

import net.jallanor.anysupport.ui.MainActivity;
import net.jallanor.anysupportMobile.bonabank.R;

public class MainFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private RemoteControlConfig settings = RemoteControlConfig.getInstance();
	/**
	 * Holds the quit dialog shown last; each showQuitDialog call replaces it, and finishSession
	 * dismisses it.
	 */
	private ButtonDialog quitDialog;
    /**
     * Set only when showEndDialog runs, so it stays null if connectedFlag was false at start.
     */
    private ProgressDialog endDialog;
    private Chronometer timer;
    private MainListener listener;
    
    public MainFragment() {}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_main, container, false);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (MainListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		BrandUtil.applyLogo(getActivity());
		BrandUtil.applyMainTitle(getActivity());

    	// time
    	timer = (Chronometer) getActivity().findViewById(R.id.screen_main_text_time);
    	
    	// name
    	final TextView name = (TextView) getActivity().findViewById(R.id.screen_main_text_name);
    	
    	// phone number
    	final TextView phone = (TextView) getActivity().findViewById(R.id.screen_main_text_phone);
    	
    	// button pause
        final ToggleButton button_pause = (ToggleButton) getActivity().findViewById(R.id.button_main_app_pause);

        // button chat
        Button button_chat = (Button) getActivity().findViewById(R.id.button_chat);
        
        // button end
        Button button_end = (Button) getActivity().findViewById(R.id.button_end);
        
        // timer
    	timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Each tick overwrites the chronometer's default text with formatElapsed output.
				timer.setText(formatElapsed());
			}
		});
    	
    	// initialize
    	timer.setBase(settings.startTime);
    	// formatElapsed compares this base with System.currentTimeMillis, so settings.startTime is
    	// treated there as wall-clock milliseconds.
    	timer.start();
    	name.setText(settings.agentName);
    	phone.setText(settings.agentPhone);

    	// listener
        button_chat.setOnClickListener(this);
    	button_end.setOnClickListener(this);
    	
        // hide pause button if screen capture is not permitted
    	if (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED) {
    		showChatOnly();
    	} else if (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP && !settings.capturePermitted) {
    		showChatOnly();
    	} else if (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG && !settings.capturePermitted) {
    		showChatOnly();
    	} else {
    		// Reached for any other capture mode, and for the two Lollipop modes once
    		// capturePermitted is true.
    		showPauseButton();
    	}

    	// check current session's status, which the toggle's own saved state would override
    	button_pause.setSaveEnabled(false);
    	// A running session shows the toggle checked with the play background; otherwise the
    	// layout's own default stays.
    	if (settings.running.get()) {
    		button_pause.setBackgroundResource(R.drawable.main_toggle_play);
    		button_pause.setChecked(true);
    	}
    	// attached after the restore, so restoring the paused state sends nothing
    	button_pause.setOnCheckedChangeListener(this);
    	
    	// With connectedFlag already set, a non-cancelable progress dialog covers the screen, and
    	// its cancel action opens the quit dialog.
    	if (settings.connectedFlag.get()) {
            showEndDialog();
    	}

        super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_end:
				showQuitDialog();
				break;

			case R.id.button_chat:
				listener.navigate(MainActivity.FragmentId.FRAGMENT_CHAT);
				break;
			}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		if (v.getId() == R.id.button_main_app_pause) {
    		if (isChecked) {
    			// set button
        		v.setBackgroundResource(R.drawable.main_toggle_play);
            	
        		// update state
        		settings.running.set(true);
    			listener.setPaused(true);
    		} else {
    			// set button
        		v.setBackgroundResource(R.drawable.main_toggle_stop);
            	
        		// update state
        		settings.running.set(false);
    			listener.setPaused(false);
    		}
    	}
	}
	
	public void requestQuit() {
		showQuitDialog();
	}
	
	public void resetPauseToggle() {
		ToggleButton pauseButton = (ToggleButton) getActivity().findViewById(R.id.button_main_app_pause);
		// If the toggle was checked, setChecked(false) fires onCheckedChanged, which sets running
		// to false and calls setPaused(false) before the background is set again here.
		pauseButton.setChecked(false);
		pauseButton.setBackgroundResource(R.drawable.main_toggle_stop);
	}
	
	public void finishSession() {
        // Either dialog may be null if it was never shown; dismissAllowingStateLoss dismisses even
        // after the activity has saved its state.
        if(endDialog != null) {
            endDialog.dismissAllowingStateLoss();
        }
        
        if(quitDialog != null) {
        	quitDialog.dismissAllowingStateLoss();
    	}
        
        // show toast message
        String toast = String.valueOf(getResources().getString(R.string.toast_session_reconnected));
    	// No toast is shown in demo mode, but the activity still finishes.
    	if (!BrandUtil.isDemoMode()) {
            Toast.makeText(getActivity().getApplicationContext(), toast, Toast.LENGTH_LONG).show();
    	}
    	
        // finish activity
    	getActivity().finish();
	}

    @Override
    public void onDestroyView() {
    	// Stops the ticks so the listener no longer writes to a view being destroyed.
    	timer.stop();
    	super.onDestroyView();
    }
    
    // elapsed
    private String formatElapsed() {
    	// Despite the name this is elapsed seconds: a base at 09:30:00 local time, 125 seconds
    	// ago, gives min 2 and sec 5, so the text reads "09:30:00 (02:05 " then the elapsed label.
    	// Minutes never roll into hours, so 3725 seconds shows as 62:05.
    	long timeRemaining = (System.currentTimeMillis() - timer.getBase()) / 1000;
    	
    	// time
    	Calendar cal = Calendar.getInstance();

    	// begin
    	cal.setTimeInMillis(timer.getBase());

    	long sec = timeRemaining % 60;
    	long min = timeRemaining / 60;

        return String.format(Locale.getDefault(),
                "%02d:%02d:%02d (%02d:%02d %s)", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), min, sec, getResources().getString(R.string.screen_main_time_elapsed));
    }

    private void showChatOnly() {
    	ToggleButton button_pause = (ToggleButton) getActivity().findViewById(R.id.button_main_app_pause);
    	Button button_chat = (Button) getActivity().findViewById(R.id.button_chat);
    	
    	// The rules change only when the toggle is visible, so repeated calls do not edit the
    	// layout twice.
    	if (button_pause.getVisibility() == View.VISIBLE) {
    		// do layout
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button_chat.getLayoutParams();
        	params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	// With the toggle gone, the chat button moves from the right edge to the center.
        	params.addRule(RelativeLayout.CENTER_IN_PARENT);
        	button_chat.setLayoutParams(params);
        	button_pause.setVisibility(View.GONE);
    	}
    }

    private void showPauseButton() {
    	ToggleButton button_pause = (ToggleButton) getActivity().findViewById(R.id.button_main_app_pause);
    	Button button_chat = (Button) getActivity().findViewById(R.id.button_chat);
    	
    	// Mirror of showChatOnly: acts only when the toggle is gone, and moves the chat button
    	// back to the right edge.
    	if (button_pause.getVisibility() == View.GONE) {
    		// do layout
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button_chat.getLayoutParams();
        	params.removeRule(RelativeLayout.CENTER_IN_PARENT);
        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	button_chat.setLayoutParams(params);
        	
        	// show
    		button_pause.setVisibility(View.VISIBLE);
    	}
    }

	// Quit Dialog (ButtonDialog)
    private void showQuitDialog() {
    	quitDialog = new ButtonDialog.ButtonDialogBuilder()
    									.setMessage(getResources().getString(R.string.dialog_msg_quit))
        								.setOkListener(new View.OnClickListener() {
	            									@Override
	            									public void onClick(View v) {
	            										// dismiss end dialog (progress bar) first !!
	            										if (endDialog != null) {
	            											endDialog.dismissAllowingStateLoss();
	            										}
	            										
	            										// The host's finishSession runs before the quit
	            										// dialog is closed; dismissAllowingStateLoss lets
	            										// the dismissal go through even if state was already
	            										// saved.
	            										listener.finishSession();

	            										// dismiss quit dialog
	            			                        	quitDialog.dismissAllowingStateLoss();
	            									}
	        									})
	        									.setCancelListener(new View.OnClickListener() {
	        										@Override
	        										public void onClick(View v) {
	        											quitDialog.dismissAllowingStateLoss();
	        										}
	        									})
        									.build();

    	// Not cancelable, so back and outside taps are ignored and only the two buttons close it.
    	quitDialog.setCancelable(false);
    	quitDialog.show(getFragmentManager(), "");
    }

    // End Dialog (ProgressDialog)
    private void showEndDialog() {
    	// progress
    	endDialog = new ProgressDialog(getActivity(), getActivity().getResources().getString(R.string.screen_end_message_02));
    	
    	endDialog.setCancelable(false);
    	// The quit dialog opens over this one; choosing cancel there leaves this progress dialog
    	// in place.
    	endDialog.setCancelListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		showQuitDialog();
	    	}
		});
    	
        endDialog.show(getFragmentManager(), "");
    }
    
	public interface MainListener {
		public void navigate(MainActivity.FragmentId fragmentId);
		public void setPaused(boolean isPaused);
		public void finishSession();
	}
}
