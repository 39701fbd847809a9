/*
 * Opens a received file in another app. onReceive passes intents with the file-transfer action to
 * openFile, which builds an ACTION_VIEW intent from the "file_path" extra, with a MIME type looked
 * up from the lowercased extension.
 */
package net.jallanor.anysupport.filetransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.io.File;

import unnamed.Logger;

public class FileManagerReceiver extends BroadcastReceiver {

	private final String tag = "FileManagerReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.verbose(tag, "onReceive");
		String action = intent.getAction();
		
		if(action.equals("net.jallanor.anysupport.action.FILE_TRANSFER")) {
			Bundle bundle = intent.getExtras();
			Logger.verbose(tag, "onReceive net.jallanor.anysupport.action.FILE_TRANSFER file path "+bundle.getString("file_path", null));
			openFile(context, intent);
		}
	}
	
	public void openFile(Context context, Intent intent) {
		String path = null;
		Bundle bundle = intent.getExtras();
		path = bundle.getString("file_path", null);
		
		Intent shareIntent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(path));
		// Lowercasing first makes "/sdcard/Doc.PDF" give extension "pdf"; when no type is known
		// for it, type is null and the intent carries only the Uri.
		String extension = MimeTypeMap.getFileExtensionFromUrl(normalizeExtension(path));
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

		Logger.verbose(tag, "onReceive uri getPath "  +uri.getPath()+" type "+type);
		shareIntent.setDataAndType(uri, type);
		// Needed because the activity is started from a receiver's context, not from an activity.
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			context.startActivity(shareIntent);
		} catch (Exception e){
			Logger.warn(tag, "not found Activity "+e.toString());
		}
		
		
	}
	public String normalizeExtension(String path)
	{
		// Only the text after the last dot is lowercased and the rest is kept, so "a.B/File.TXT"
		// becomes "a.B/File.txt"; without any dot the path comes back unchanged.
		int pos = path.lastIndexOf(".");
		
		String temp = "";
		if(pos < 0)
		{
			temp = path;
			Logger.debug(tag, "checkMimeType "+temp);
		}
		else
		{
			temp = path.substring(pos+1);
			String head = path.substring(0, pos+1);
			temp = head + temp.toLowerCase();
		}
		
		return temp;
	}
}
