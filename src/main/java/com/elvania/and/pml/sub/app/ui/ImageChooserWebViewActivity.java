/*
 * When the page asks for a file, onShowFileChooser keeps the page's callback and offers three
 * choices. Each choice starts an activity under its own request code. onActivityResult turns the
 * result into a Uri, or null. deliverResult hands that value to the page once and then drops the
 * callback. Cancelling the dialog, or lacking camera permission, answers with null.
 */
package com.elvania.and.pml.sub.app.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvania.and.pml.common.util.AndroidAppUtil;

import java.io.File;

/**
 * A WebViewActivity whose page can ask for a file: the user takes a photo, picks one from the
 * gallery or picks any file, and the chosen Uri goes back to the page.
 */
public class ImageChooserWebViewActivity extends WebViewActivity {

	/**
	 * This is set in onShowFileChooser and cleared by deliverResult, so each request from the page
	 * gets exactly one answer.
	 */
	private ValueCallback<Uri[]> filePathCallback;
	/**
	 * With EXTRA_OUTPUT the camera writes to this Uri. That is why a successful capture is
	 * answered from this field and not from the result intent.
	 */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
				filePathCallback = callback;
				showChooserOptions();
				// Returning true tells the WebView that this activity will answer through the
				// callback.
				return true;
			}
		});
	}

	private void showChooserOptions() {
		String[] options = {"Take Photo", "Choose from Gallery", "Choose File"};
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					takePhoto();
				} else if (which == 1) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, TAKE_FROM_GALLERY_REQUEST_CODE);
				} else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("*/*");
					startActivityForResult(Intent.createChooser(intent, "Choose File"), FILE_CHOOSER_REQUEST_CODE);
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog answers the page with null, which leaves the chooser free
				// to be opened again.
				deliverResult(null);
			}
		});
		builder.show();
	}

	private void takePhoto() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// The request already pending is answered with null straight away, so after granting
			// the permission the user has to open the chooser again.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO_REQUEST_CODE);
			deliverResult(null);
			return;
		}
		File photoFile = AndroidAppUtil.getClientFile(context, "web_" + System.currentTimeMillis() + ".jpg");
		photoUri = AndroidAppUtil.getUriForFile(context, photoFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		// The camera app needs this write grant to save the photo to the content Uri.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
	}

	private void deliverResult(Uri uri) {
		if (filePathCallback != null) {
			// When nothing was chosen the page gets null, not an empty array.
			filePathCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
			filePathCallback = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
			// A cancelled capture gives null, so photoUri is handed over only when the result is
			// RESULT_OK.
			deliverResult(resultCode == RESULT_OK ? photoUri : null);
		} else if (requestCode == TAKE_FROM_GALLERY_REQUEST_CODE || requestCode == FILE_CHOOSER_REQUEST_CODE) {
			// Both pickers return the chosen item in data.getData(). Missing data is treated as a
			// cancel.
			deliverResult(resultCode == RESULT_OK && data != null ? data.getData() : null);
		}
	}
}
