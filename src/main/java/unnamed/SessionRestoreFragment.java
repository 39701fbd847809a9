/*
 * Reduced session screen for a restored session: a live clock with start and elapsed time, the
 * agent's name and phone from the RemoteControlConfig singleton, and an end button. There is no
 * pause toggle and no chat button. The end button, or requestQuit from the host, opens a
 * non-cancelable confirm dialog whose OK button calls RestoreListener.finishSession on the host
 * activity.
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
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import net.jallanor.anysupportMobile.bonabank.R;

public class SessionRestoreFragment extends Fragment implements View.OnClickListener {
	private RemoteControlConfig settings = RemoteControlConfig.getInstance();
	private ButtonDialog quitDialog;
    private Chronometer timer;
    private RestoreListener listener;
    
    public SessionRestoreFragment() {}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_sessionrestore, container, false);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// RestoreListener.
		listener = (RestoreListener) activity;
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

        // button end
        Button button_end = (Button) getActivity().findViewById(R.id.button_end);

        // timer
    	timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				timer.setText(formatElapsed());
			}
		});

    	// initialize
    	timer.setBase(settings.startTime);
    	// The lookups above use the main screen's view IDs, so screen_sessionrestore must define
    	// the same IDs or these calls fail.
    	timer.start();
    	name.setText(settings.agentName);
    	phone.setText(settings.agentPhone);

    	// listener
        button_end.setOnClickListener(this);

        super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_end:
				showQuitDialog();
				break;
			}
	}

	/**
	 * Lets the host open the same confirm dialog as the end button.
	 */
	public void requestQuit() {
		showQuitDialog();
	}

    @Override
    public void onDestroyView() {
    	// Stops the ticks so the listener no longer writes to a view being destroyed.
    	timer.stop();
    	super.onDestroyView();
    }

    // elapsed
    private String formatElapsed() {
    	// Elapsed seconds from the wall clock: a base 3725 seconds ago gives min 62 and sec 5,
    	// shown as 62:05, since hours are never split out; the leading part is the base's local
    	// start time.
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

    // Quit Dialog (ButtonDialog)
    private void showQuitDialog() {
    	quitDialog = new ButtonDialog.ButtonDialogBuilder()
    									.setMessage(getResources().getString(R.string.dialog_msg_quit))
        								.setOkListener(new View.OnClickListener() {
	            									@Override
	            									public void onClick(View v) {
	            										// finishSession runs first, then the dialog closes;
	            										// dismissAllowingStateLoss still works after state
	            										// is saved.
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

	public interface RestoreListener {
		public void finishSession();
	}
}
