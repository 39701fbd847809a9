/*
 * Shows a message with OK and cancel buttons and an optional checkbox, built through
 * FileTransferDialogBuilder, which copies its message, listeners and checkbox settings into a new
 * dialog. setupViews binds them when the dialog is created, and isTransferChecked reads the
 * checkbox while the dialog exists. A dialog recreated from saved state closes, since listeners
 * are held only in fields.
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
import android.widget.CheckBox;
import android.widget.TextView;

import net.jallanor.anysupportMobile.bonabank.R;

public class FileTransferDialog extends DialogFragment {

	/**
	 * The builder has no text setters, so both stay null and the buttons keep the labels from the
	 * layout.
	 */
	private String okText, cancelText;
	private String message;
	private String checkboxText;
	private View.OnClickListener okListener, cancelListener;
	private Button okButton, cancelButton;
	private boolean showCheckbox;

	public FileTransferDialog() {
	}

	private FileTransferDialog(FileTransferDialogBuilder builder) {
		this.okText = builder.okText;
		this.cancelText = builder.cancelText;
		this.message = builder.message;
		this.checkboxText = builder.checkboxText;
		this.okListener = builder.okListener;
		this.cancelListener = builder.cancelListener;
		this.showCheckbox = builder.showCheckbox;
	}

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

		setupViews(dialog);

		dialog.show();

		return dialog;
	}

	/**
	 * Fires the cancel listener as a simulated tap; nothing happens before the dialog has been
	 * created.
	 */
	public void clickCancel() {
		if (cancelButton != null)
			cancelButton.performClick();
	}

	/**
	 * Reads the checkbox from the live dialog, so it works only while getDialog returns one; a
	 * hidden checkbox is read the same way.
	 */
	public boolean isTransferChecked() {
		return ((CheckBox) getDialog().findViewById(R.id.check_transfer))
				.isChecked();
	}

	private void setupViews(Dialog dialog) {

		dialog.setContentView(R.layout.jallanor_dialog_file_transfer);

		((TextView) dialog.findViewById(R.id.text_dialog_message))
				.setText(this.message);

		okButton = (Button) dialog.findViewById(R.id.button_dialog_ok);
		cancelButton = (Button) dialog.findViewById(R.id.button_dialog_cancel);
		
		if (okButton != null && this.okText != null)
			okButton.setText(this.okText);
		okButton.setOnClickListener(this.okListener);

		if (cancelButton != null && this.cancelText != null)
			cancelButton.setText(this.cancelText);
		cancelButton.setOnClickListener(this.cancelListener);
		
		CheckBox checkTransfer = (CheckBox)dialog.findViewById(R.id.check_transfer);
		
		// When hidden, the box is GONE, taking no space, and its text is not set.
		if (showCheckbox)
		{
			checkTransfer.setText(this.checkboxText);
		}
		else
		{
			// visibility gone
			checkTransfer.setVisibility(View.GONE);
		}
	}

	public static class FileTransferDialogBuilder {

		private String okText, cancelText;
		private String message;
		private String checkboxText;
		private View.OnClickListener okListener, cancelListener;
		private boolean showCheckbox;

		public FileTransferDialogBuilder setOkListener(View.OnClickListener ok) {
			this.okListener = ok;
			return this;
		}

		public FileTransferDialogBuilder setCancelListener(View.OnClickListener cancel) {
			this.cancelListener = cancel;
			return this;
		}
		
		/**
		 * The text matters only when show is true.
		 */
		public FileTransferDialogBuilder setCheckbox(boolean show, String text)
		{
			this.showCheckbox = show;
			this.checkboxText = text;
			return this;
		}

		public FileTransferDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Every field not set on the builder stays null or false in the dialog.
		 */
		public FileTransferDialog build() {
			return new FileTransferDialog(this);
		}

	}
}
