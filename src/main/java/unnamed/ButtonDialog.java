/*
 * Shows a dialog with a message and one, two or three buttons, each with its own click listener.
 * ButtonDialogBuilder gathers the texts and listeners, and every button setter adds one to a
 * count. build copies them all into a new dialog, and setupButtons, called from onCreateDialog,
 * picks the one-, two- or three-button layout from that count. Listeners live only in fields, so a
 * dialog recreated from saved state closes itself. clickCancel lets callers fire the cancel
 * listener as if the button were tapped.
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
import android.widget.TextView;

import net.jallanor.anysupportMobile.bonabank.R;

public class ButtonDialog extends DialogFragment{

	private String okText;
	private String neutralText;
	private String cancelText;
	private String message;
	
	/**
	 * Number of button setter calls made on the builder; setupButtons shows a layout only for 1, 2
	 * or 3, and any other value sets no content view.
	 */
	private int buttonType = 0;

	private Button okButton, neutralButton, cancelButton; 
	
	private View.OnClickListener okListener, neutralListener, cancelListener;

	/**
	 * For the fragment manager, which recreates the dialog after a rotation or restore.
	 */
	public ButtonDialog() {
	}

	/**
	 * ButtonDialogBuilder.build() copies its fields here.
	 */
	private ButtonDialog(ButtonDialogBuilder builder) {
		this.buttonType = builder.buttonType;
		this.okText = builder.okText;
		this.neutralText = builder.neutralText;
		this.cancelText = builder.cancelText;
		this.message = builder.message;
		this.okListener = builder.okListener;
		this.neutralListener = builder.neutralListener;
		this.cancelListener = builder.cancelListener;
		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated dialog has lost its listeners: it closes, and its screen shows a new one.
		if (savedInstanceState != null) dismissAllowingStateLoss();
		Dialog dialog = new Dialog(getActivity());
        
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		this.setupButtons(dialog);
		
		dialog.show();
		
		return dialog;
	}

	/**
	 * Runs the cancel listener through a simulated tap; it does nothing when there is no cancel
	 * button, as with the one-button layout or before the dialog is created.
	 */
	public void clickCancel(){
		if (cancelButton != null)
			cancelButton.performClick();
	}
	
	private void setupButtons(Dialog dialog){
		switch (buttonType){ 
		case 1:	
			dialog.setContentView(R.layout.jallanor_dialog_single_button);
			TextView tvMessage = (TextView) dialog.findViewById(R.id.dialog_single_button_message); 
			tvMessage.setText(this.message);
			
			okButton = (Button) dialog.findViewById(R.id.dialog_single_button);
			// A null text leaves the label that the layout defines.
			if (okButton != null && this.okText != null)
				okButton.setText(this.okText);
			okButton.setOnClickListener(this.okListener);
			break;
		case 2:
			dialog.setContentView(R.layout.jallanor_dialog_double_button);
			tvMessage = (TextView) dialog.findViewById(R.id.dialog_double_button_message); 
			tvMessage.setText(this.message);
			
			okButton = (Button) dialog.findViewById(R.id.button_ok);
			cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
			
			if (okButton != null && this.okText != null)
				okButton.setText(this.okText);
			okButton.setOnClickListener(this.okListener);
			
			if (cancelButton != null && this.cancelText != null)
				cancelButton.setText(this.cancelText);
			cancelButton.setOnClickListener(this.cancelListener);
			break;
		// The three-button layout is read with the same message id as the double-button layout.
		case 3:
			dialog.setContentView(R.layout.jallanor_dialog_three_button);
			tvMessage = (TextView) dialog.findViewById(R.id.dialog_double_button_message); 
			tvMessage.setText(this.message);
			
			okButton = (Button) dialog.findViewById(R.id.button_ok);
			neutralButton = (Button) dialog.findViewById(R.id.button_neutral);
			cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
			
			if (okButton != null && this.okText != null)
				okButton.setText(this.okText);
			okButton.setOnClickListener(this.okListener);
			
			if (neutralButton != null && this.neutralText != null)
				neutralButton.setText(this.neutralText);
			neutralButton.setOnClickListener(this.neutralListener);

			if (cancelButton != null && this.cancelText != null)
				cancelButton.setText(this.cancelText);
			cancelButton.setOnClickListener(this.cancelListener);
			break;
		}
	}
	
	
	public static class ButtonDialogBuilder {

		private String okText = null;
		private String neutralText = null;
		private String cancelText = null;
		private String message = null;
		
		private View.OnClickListener okListener = null;
		private View.OnClickListener neutralListener = null;
		private View.OnClickListener cancelListener = null;
		
		private int buttonType = 0;
		public ButtonDialogBuilder() 
		{
			this.okText = null;
			this.neutralText = null;
			this.cancelText = null;
			this.message = null;
			
			this.okListener = null;
			this.neutralListener = null;
			this.cancelListener = null;
		}

		public ButtonDialogBuilder setOkButton(String text, View.OnClickListener listener)
		{
			this.okText = text;
			this.okListener = listener;
			// Each button setter counts one, whatever was set before: setOkButton followed by
			// setCancelButton gives 2 and the double layout, and setOkButton followed by
			// setOkListener also gives 2.
			buttonType += 1;
			return this;
		}
		
		/**
		 * Sets only the listener, so the layout's own OK label shows unless setOkButton also gave
		 * a text; it still counts as one button.
		 */
		public ButtonDialogBuilder setOkListener(View.OnClickListener ok)
		{
			this.okListener = ok;
			buttonType += 1;
			return this;
		}
		
		public ButtonDialogBuilder setNeutralButton(String text, View.OnClickListener listener)
		{
			this.neutralText = text;
			this.neutralListener = listener;
			buttonType += 1;
			return this;
		}
		
		
		public ButtonDialogBuilder setCancelButton(String text, View.OnClickListener listener)
		{
			this.cancelText = text;
			this.cancelListener = listener;
			buttonType += 1;
			return this;
		}
		
		public ButtonDialogBuilder setCancelListener(View.OnClickListener cancelbutton)
		{
			this.cancelListener = cancelbutton;
			buttonType += 1;
			return this;
		}
		
		/**
		 * Does not change the button count.
		 */
		public ButtonDialogBuilder setMessage(String message)
		{
			this.message = message;
			return this;
		}
		
		/**
		 * Copies the current fields, so later builder calls do not affect a dialog already built.
		 */
		public ButtonDialog build()
		{
			return new ButtonDialog(this);
		}
		
	}
	
}
