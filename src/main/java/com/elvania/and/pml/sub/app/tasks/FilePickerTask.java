/*
 * Copies the content behind a picked Uri into a client file named fileName in the background, then
 * tells the caller through FilePickerCallback whether the copy worked. Status is 1 after a
 * completed copy, and 2 after any Throwable, which is also reported to Crashlytics.
 */
package com.elvania.and.pml.sub.app.tasks;

import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileOutputStream;
import java.io.InputStream;

public class FilePickerTask extends PMLCommonTask {
	Uri uri;
	String fileName;
	FilePickerCallback callback;
	
	public FilePickerTask(AppCompatActivity context, FilePickerCallback callback, boolean showProgress, Uri uri, String fileName) {
		super(context, showProgress);
		this.uri = uri;
		this.fileName = fileName;
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			InputStream in = appContext.getContentResolver().openInputStream(uri);
			FileOutputStream out = new FileOutputStream(AndroidAppUtil.getClientFile(appContext, fileName));
			AndroidAppUtil.copyStream(in, out);
			status = 1;
		} catch (Throwable t){
			FirebaseCrashlytics.getInstance().recordException(t);
			status = 2;			
		}
		return null;
	}

	@Override
	  protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The callback is skipped when the activity is null or finishing, or when no callback was
		// given; in those cases the caller hears nothing.
		if (actContext != null && !actContext.isFinishing() && callback != null) {
			callback.onFilePicked((status == 1));
		}
	}
	
	/**
	 * taskStatus is true only when the whole copy finished without throwing.
	 */
	public interface FilePickerCallback {
		public void onFilePicked(boolean taskStatus);
	}
}
