/*
 * Shows a fixed connected-screen layout in a borderless window that keeps the screen on, with one
 * OK button wired to a listener the caller supplies.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import net.jallanor.anysupportMobile.bonabank.R;

public class ConnectedDialog extends DialogFragment {

	private View.OnClickListener okListener;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Dialog dialog = new Dialog(getActivity());
        
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		dialog.setContentView(R.layout.screen_connected);
		
		Button okButton = (Button) dialog.findViewById(R.id.button_alert_ok);
		okButton.setOnClickListener(this.okListener);
		
		dialog.show();
		
		return dialog;
	}
	
	/**
	 * Only a listener set before the dialog is created reaches the button; a later call changes
	 * the field alone.
	 */
	public void setOkListener(View.OnClickListener _listener){
		this.okListener = _listener;
	}
	
}
