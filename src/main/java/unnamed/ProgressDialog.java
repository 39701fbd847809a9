/*
 * Shows a progress layout with a title message and a cancel button in a borderless window that
 * keeps the screen on. The constructors choose the message, which defaults to the progress_message
 * string, and whether the buttons are hidden.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.jallanor.anysupportMobile.bonabank.R;

public class ProgressDialog extends DialogFragment {

	protected Context context;
	/**
	 * When true, both the cancel button and the title text are hidden, leaving only the rest of
	 * the progress layout.
	 */
	private boolean hideButtons = false;
	private String message = "";
	
	/**
	 * Leaves the message empty and the buttons shown.
	 */
	public ProgressDialog() {
	}

	public ProgressDialog(Context _context){
		context = _context;
		message = context.getResources().getString(R.string.progress_message);
	}
	
	/**
	 * The given text is used as it is, with the buttons shown.
	 */
	public ProgressDialog(Context _context, String _message)
	{
		context = _context;
		message = _message;
	}

	public ProgressDialog(Context _context, boolean hideButtons) {
		this.context = _context;
		this.hideButtons = hideButtons;
		message = context.getResources().getString(R.string.progress_message);
	}

	private View.OnClickListener cancelListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated dialog has lost its listeners: it closes, and its screen shows a new one.
		if (savedInstanceState != null) dismissAllowingStateLoss();
		Dialog dialog = new Dialog(getActivity());

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		dialog.setContentView(R.layout.jallanor_progress_bar);

		Button cancelButton = (Button) dialog
				.findViewById(R.id.button_alert_cancel);
		
		
		if (this.hideButtons){ 
			cancelButton.setVisibility(View.GONE);
		}
		else
		{ cancelButton.setOnClickListener(this.cancelListener);
		}
		 
		TextView tv = (TextView) dialog
				.findViewById(R.id.progress_title);
		tv.setText(message);
		
		if (this.hideButtons)
			tv.setVisibility(View.GONE);
		
		return dialog;
	}

	/**
	 * Must be called before the dialog is created; a hidden cancel button never gets the listener.
	 */
	public void setCancelListener(View.OnClickListener _listener) {
		this.cancelListener = _listener;
	}
}
