/*
 * A transparent, title-less full-screen activity that shows one prompt per launch and reports the
 * user's answer back. onCreate reads the prompt type and its parameters from intent extras and
 * calls showDialogByType. That method maps types 0 to 12 to a dialog or, for type 2, to the system
 * screen-capture permission request. Each button sends its answer to the inputManager or
 * fileTransferHandler of the shared RemoteControlConfig and then finishes the activity. While the
 * activity exists, settings.enabled is false and the activity is registered with settings;
 * onDestroy reverses both.
 */
package net.jallanor.anysupport.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import net.jallanor.anysupportMobile.bonabank.R;

import unnamed.ButtonDialog;
import unnamed.FileTransferDialog;
import unnamed.RemoteControlConfig;

public class DialogActivity extends FragmentActivity {

	/**
	 * Taken from the singleton in the constructor, so it is available before onCreate runs.
	 */
	private RemoteControlConfig settings;
	private ButtonDialog dialog;
	private FileTransferDialog transferDialog;
	/**
	 * Session id from the "agentID" extra, -1 when absent; passed to every dialog method as
	 * sessionId and to the capture permission result.
	 */
	private  int agentId;
	/**
	 * fileCount enables the transfer checkbox only when above 1; cusAgreeType decides the
	 * recording prompt text and is sent back with its answer.
	 */
	private int fileCount, cusAgreeType;
	/**
	 * Names shown in the prompts, null when the extra is missing; fileName2 is used only by the
	 * rename prompt.
	 */
	private String fileName1, fileName2;
	/**
	 * Request code for the screen-capture permission activity; onActivityResult matches the same
	 * value as the literal 100.
	 */
	private final int requestCode = 100;
	
	public DialogActivity(){
		settings = RemoteControlConfig.getInstance();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window feature and flags are set before super.onCreate because window features must be
		// requested before content is added; the zero-colour drawable is fully transparent, so
		// only the dialog shows over the previous screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));					
		super.onCreate(savedInstanceState);

		settings.addActivity(this);

		Intent intent = getIntent();
		
		int paramsType = intent.getIntExtra("dialogType", 0);
		agentId = intent.getIntExtra("agentID", -1);
		fileCount	= intent.getIntExtra("fileCount", 0);
		fileName1	= intent.getStringExtra("fileName1");
		fileName2	= intent.getStringExtra("fileName2");
		cusAgreeType = intent.getIntExtra("cusAgreeType", 0);
		
		// Cleared before the dialog appears and set back only in onDestroy, so it stays false for
		// the whole prompt.
		settings.enabled.set(false);
		showDialogByType(paramsType, agentId);
	}

	public void finishCaptureRequest() {
		// Closes the screen-capture permission activity started with code 100 if it is still open.
		finishActivity(requestCode);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		settings.enabled.set(true);
		settings.removeActivity(this);
	}
	
	/**종료시 창닫기(홈버튼 눌렀을때)*/
	@Override
	protected void onUserLeaveHint() {
		// At most one of the two dialogs is set per launch, and type 2 sets neither.
		if(dialog!=null) dialog.clickCancel();
		if(transferDialog!=null) transferDialog.clickCancel();
	}
	
	/** 화면 캡처 권한 요청 결과를 전달 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{			
		// Hands the permission result and data to the input manager with this launch's agentId,
		// then closes the activity; other request codes reach only super.
		switch (requestCode) {
		case 100:
			settings.inputManager.onCapturePermissionResult(resultCode, data, agentId);
			finish();
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void showDialogByType(int type, int agentId)
	{
		// Each type shows one prompt; type 2 starts the capture permission request instead, and
		// any other value shows nothing, leaving the transparent activity open.
		switch (type) {
		case 0:
			showScreenFreezeDialog(agentId);
			break;
			
		case 1:
			showCaptureRequestDialog(agentId);
			break;
			
		case 2:
			{
				MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
				// Closes a capture request still running under the same code before starting a new
				// one, so an earlier consent screen is not left under the new one.
				finishActivity(requestCode);
				startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), requestCode);
			}
			break;

		case 3:
			showTransferFileDialog(agentId);
			break;
			
		case 4:
			showTransferFolderDialog(agentId);
			break;
		
		case 5:
			showReceiveFileDialog(agentId);
			break;
	
		case 6:
			showReceiveFolderDialog(agentId);
			break;
		
		case 7:
			showCreateFolderDialog(agentId);
			break;
			
		case 8:
			showDeleteFileDialog(agentId);
			break;
			
		case 9:
			showDeleteFolderDialog(agentId);
			break;
		
		case 10:
			showRenameDialog(agentId);
			break;
		
		case 11:
			showScreenInviteDialog(agentId);
			break;
			
		case 12:
			showScreenRecordingDialog(agentId);
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * 화면 고정 해제 여부를 묻는 다이얼로그
	 */
	public void showScreenFreezeDialog(final int sessionId)
	{
		dialog = new ButtonDialog.ButtonDialogBuilder()
						.setMessage(getResources().getString(R.string.dailog_ask_screenfreezeoff))
						.setOkListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Confirming answers true with the session id and the cancel
								// button answers false; both then dismiss and finish.
								settings.inputManager
										.answerScreenFreeze(true, sessionId);
								
								// dismissAllowingStateLoss avoids the exception a plain dismiss
								// throws once the activity state has been saved.
								dialog.dismissAllowingStateLoss();
								finish();
							}
						})
						.setCancelListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								settings.inputManager
							.answerScreenFreeze(false, sessionId);
								
								dialog.dismissAllowingStateLoss();
								finish();
							}
						})
						.build();
		
		// Not cancelable, so Back or an outside touch cannot close it; the prompt ends through its
		// buttons or onUserLeaveHint.
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "");
	}
	
	/**
	 * 캡처 요청 다이얼로그 (계속 / 한 번 / 거부)
	 */
	public void showCaptureRequestDialog(final int sessionId)
	{
		dialog = new ButtonDialog.ButtonDialogBuilder()
				.setMessage(getCaptureRequestMessage())
				.setOkButton(getResources().getString(R.string.dialog_request_capture_continue), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The three buttons send codes 1 for OK, 2 for neutral and 0 for cancel.
						settings.inputManager
							.answerCaptureRequest(1, sessionId);
						dialog.dismissAllowingStateLoss();
						finish();
					}
				})
				.setNeutralButton(getResources().getString(R.string.dialog_request_capture_once), new OnClickListener() {
					@Override
					public void onClick(View v) {
						settings.inputManager
							.answerCaptureRequest(2, sessionId);
						
						dialog.dismissAllowingStateLoss();
						finish();
					}
				})
				.setCancelButton(getResources().getString(R.string.dialog_reject), new OnClickListener() {
					@Override
					public void onClick(View v) {
						settings.inputManager
							.answerCaptureRequest(0, sessionId);
						
						dialog.dismissAllowingStateLoss();
						finish();
					}
				})
				.build();		
		
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "");
	}

	public void showTransferFileDialog(final int sessionId)
	{
		String text = "";
		boolean enable = false;
		// The checkbox is offered only for more than one file, with its label formatted from the
		// count, for example fileCount 3 into the include text.
		if(fileCount > 1){
			enable = true;
			text = String.format(getResources().getString(R.string.dailog_transfer_text_include1), fileCount);
		}
		
		transferDialog = new FileTransferDialog.FileTransferDialogBuilder()
		.setMessage(String.format(getResources().getString(R.string.dailog_transfer_send_message_file), fileName1))
		.setCheckbox(enable, text)
		.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked sends the full count and unchecked sends 1, so with fileCount 5 the
				// count is 5 or 1; the cancel button always sends 0.
				settings.fileTransferHandler.answerFileSend(true,
						transferDialog.isTransferChecked(),
						transferDialog.isTransferChecked() ? fileCount : 1);
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.fileTransferHandler.answerFileSend(false,
						transferDialog.isTransferChecked(), 0);
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.build();
		
	transferDialog.setCancelable(false);
	transferDialog.show(getSupportFragmentManager(), "");
	}
	
	public void showTransferFolderDialog(final int sessionId)
	{
		String text = "";
		boolean enable = false;
		// Same checkbox rule as the file prompts, with the folder wording of the label.
		if(fileCount > 1){
			enable = true;
			text = String.format(getResources().getString(R.string.dailog_transfer_text_include2), fileCount);
		}
		
		transferDialog = new FileTransferDialog.FileTransferDialogBuilder()
		.setMessage(String.format(getResources().getString(R.string.dailog_transfer_send_message_folder), fileName1))
		.setCheckbox(enable, text)
		.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same count rule as file sending: fileCount when checked, 1 when not, and 0 on
				// cancel.
				settings.fileTransferHandler
						.answerFolderSend(true, transferDialog.isTransferChecked(),
								transferDialog.isTransferChecked() ? fileCount
										: 1);
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.fileTransferHandler.answerFolderSend(false,
						transferDialog.isTransferChecked(), 0);
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.build();
		transferDialog.setCancelable(false);
		transferDialog.show(getSupportFragmentManager(), "");
	}
	
	public void showReceiveFileDialog(final int sessionId)
	{
		String text = "";
		boolean enable = false;
		if(fileCount > 1){
			enable = true;
			text = String.format(getResources().getString(R.string.dailog_transfer_text_include1), fileCount);
		}
		
		transferDialog = new FileTransferDialog.FileTransferDialogBuilder()
		.setMessage(String.format(getResources().getString(R.string.dailog_transfer_receiver_message_file), fileName1))
		.setCheckbox(enable, text)
		.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Receiving mirrors sending: fileCount when checked, otherwise 1, and 0 on cancel.
				settings.fileTransferHandler.answerFileReceive(true,
						transferDialog.isTransferChecked(),
						transferDialog.isTransferChecked() ? fileCount : 1);
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.fileTransferHandler.answerFileReceive(false,
						transferDialog.isTransferChecked(), 0);
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.build();
		transferDialog.setCancelable(false);
		transferDialog.show(getSupportFragmentManager(), "");
	}

	public void showReceiveFolderDialog(final int sessionId)
	{
		String text = "";
		boolean enable = false;
		if(fileCount > 1){
			enable = true;
			text = String.format(getResources().getString(R.string.dailog_transfer_text_include2), fileCount);
		}
		
		transferDialog = new FileTransferDialog.FileTransferDialogBuilder()
		.setMessage(String.format(getResources().getString(R.string.dailog_transfer_receiver_message_folder), fileName1))
		.setCheckbox(enable, text)
		.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.fileTransferHandler
						.answerFolderReceive(true, transferDialog.isTransferChecked(),
								transferDialog.isTransferChecked() ? fileCount
										: 1);
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.fileTransferHandler.answerFolderReceive(false,
						transferDialog.isTransferChecked(), 0);
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.build();
		transferDialog.setCancelable(false);
		transferDialog.show(getSupportFragmentManager(), "");
	}
	
	public void showCreateFolderDialog(final int sessionId)
	{
		// No checkbox here; both buttons send fileName1 with the yes or no answer, as the delete
		// and rename prompts below also do.
		transferDialog = new FileTransferDialog.FileTransferDialogBuilder()
		.setMessage(String.format(getResources().getString(R.string.dailog_transfer_create_folder_message), fileName1))
		.setCheckbox(false, "")
		.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.fileTransferHandler.answerCreateFolder(true, fileName1);
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.fileTransferHandler.answerCreateFolder(false, fileName1);
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.build();
		transferDialog.setCancelable(false);
		transferDialog.show(getSupportFragmentManager(), "");
	}
	
	public void showDeleteFileDialog(final int sessionId)
	{
		transferDialog = new FileTransferDialog.FileTransferDialogBuilder()
		.setMessage(String.format(getResources().getString(R.string.dailog_transfer_delete_file_message), fileName1))
		.setCheckbox(false, "")
		.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.fileTransferHandler.answerDeleteFile(true, fileName1);
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.fileTransferHandler.answerDeleteFile(false, fileName1);
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.build();
		transferDialog.setCancelable(false);
		transferDialog.show(getSupportFragmentManager(), "");
	}

	public void showDeleteFolderDialog(final int sessionId)
	{
		transferDialog = new FileTransferDialog.FileTransferDialogBuilder()
		.setMessage(String.format(getResources().getString(R.string.dailog_transfer_delete_folder_message), fileName1))
		.setCheckbox(false, "")
		.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.fileTransferHandler.answerDeleteFolder(true, fileName1);
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.fileTransferHandler.answerDeleteFolder(false, fileName1);
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.build();
		transferDialog.setCancelable(false);
		transferDialog.show(getSupportFragmentManager(), "");
	}
	
	public void showRenameDialog(final int sessionId)
	{
		// fileName1 goes before the old-name label and fileName2 before the new-name label, and
		// the joined text fills the rename template; only fileName1 is sent back with the answer.
		String message = fileName1 + getResources().getString(R.string.dialog_transfer_rename_old) + fileName2 + getResources().getString(R.string.dialog_transfer_rename_new);
		transferDialog = new FileTransferDialog.FileTransferDialogBuilder()
		.setMessage(String.format(getResources().getString(R.string.dailog_transfer_rename_file_message), message))
		.setCheckbox(false, "")
		.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.fileTransferHandler.answerRenameFile(true, fileName1);
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.fileTransferHandler.answerRenameFile(false, fileName1);
				transferDialog.dismissAllowingStateLoss();
				finish();
			}
		})
		.build();
		transferDialog.setCancelable(false);
		transferDialog.show(getSupportFragmentManager(), "");
	}
	
	/**
	 * 상담사가 화면 초대 요청시 띄우는 다이얼로그
	 */
	public void showScreenInviteDialog(final int sessionId)
	{
		dialog = new ButtonDialog.ButtonDialogBuilder()
						.setMessage(getResources().getString(R.string.screen_invite_message))
						.setOkListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Accepting sends true and declining sends false, each with
								// sessionId.
								settings.inputManager
								.answerScreenInvite(true, sessionId);
								
								dialog.dismissAllowingStateLoss();
								finish();
							}
						})
						.setCancelListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
	
								settings.inputManager
								.answerScreenInvite(false, sessionId);
								
								dialog.dismissAllowingStateLoss();
								finish();
							}
						})
						.build();
		
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "");
	}
	
	public void showScreenRecordingDialog(final int sessionId){
		// The question text is shown only when cusAgreeType is 1; any other value gives the dialog
		// an empty message.
		String message = cusAgreeType == 1 ? getResources().getString(R.string.dailog_ask_screenrecoding) : "";
		
		dialog = new ButtonDialog.ButtonDialogBuilder()
				.setMessage(message)
				.setOkListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// OK sends answer code 1 and cancel sends 2, each with the session id and
						// the same cusAgreeType.
						settings.inputManager
						.answerScreenRecording(sessionId, cusAgreeType, 1);
						
						dialog.dismissAllowingStateLoss();
						finish();
					}
				})
				.setCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						settings.inputManager
								.answerScreenRecording(sessionId, cusAgreeType, 2);
						dialog.dismissAllowingStateLoss();
						finish();
					}
				})
				.build();
		
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "");
	}
	
	private String getCaptureRequestMessage(){
		String message = "";
		String brand = RemoteControlConfig.getManufacturer();
		
		// Only the exact, case-sensitive manufacturer string "samsung" gets the home-button text;
		// every other value, listed or not, gets the volume-button text.
		if(brand.equals("samsung"))
			message = getResources().getString(R.string.agent_request_capture_home);
		else if(brand.equals("PANTECH"))
			message = getResources().getString(R.string.agent_request_capture_volume);
		else if(brand.equals("LGE"))
			message = getResources().getString(R.string.agent_request_capture_volume);
		else if(brand.equals("KTTech"))
			message = getResources().getString(R.string.agent_request_capture_volume);
		else
			message = getResources().getString(R.string.agent_request_capture_volume);
		
		return message;
	}
			
}
