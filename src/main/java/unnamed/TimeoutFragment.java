/*
 * Shows a ConnectedDialog over a transparent screen each time the fragment starts, and finishes
 * the activity when OK is pressed or five seconds later, whichever comes first. onStop removes the
 * pending timer, so a stopped fragment never finishes the activity later; a restart shows a new
 * dialog and starts the five seconds again.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.jallanor.anysupportMobile.bonabank.R;

public class TimeoutFragment extends Fragment {

    private ConnectedDialog dialog;   
    /**
     * The handler binds to the thread that builds the fragment, so timeoutTask runs on that
     * thread.
     */
    private Handler handler = new Handler();

    public TimeoutFragment() {}

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_transparent, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
	@Override
	public void onStart() {
		super.onStart();
		
        // dialog
        showTimeoutDialog();
	}

    @Override
    public void onStop() {
    	handler.removeCallbacks(timeoutTask);
		super.onStop();
	}

	// TimeoutTask
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
        	if (dialog != null) {
                dialog.dismissAllowingStateLoss();
        	}

    		getActivity().finish();
        }
    };
 
    // Timeout Dialog (5 sec)
    private void showTimeoutDialog() {
        // dialog
        dialog = new ConnectedDialog();
    	// Being cancelable, back or an outside tap closes the dialog without finishing, but the
    	// timer still finishes the activity when it fires.
    	dialog.setCancelable(true);
    	dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismissAllowingStateLoss();
        		getActivity().finish();
            }
        });        
	    dialog.show(getFragmentManager(), "");
	    // 5000 ms is the five seconds after which timeoutTask dismisses the dialog and finishes
	    // the activity.
	    handler.postDelayed(timeoutTask, 5000);
    }
}
