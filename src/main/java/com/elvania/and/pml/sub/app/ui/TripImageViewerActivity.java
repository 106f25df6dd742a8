/*
 * Shows captured images one at a time, with the capture time and previous/next buttons. The
 * "reportType" extra decides the source: for TRIP_REPORT the list comes from TripReportService by
 * trip id, for CAPTURE_IMAGE_REPORT from ImageService by a start and end time. Each image is
 * located in FileCache by its file name and loaded into the ImageView. currentPosition and size
 * are shared by onCreate and both button handlers, which update the image, the time label and the
 * button visibility.
 */
package com.elvania.and.pml.sub.app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.vo.FileUploadData;
import com.elvania.and.common.vo.ImageData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.lazylist.FileCache;
import com.elvania.and.pml.sub.service.ImageService;
import com.elvania.and.pml.sub.service.TripReportService;
import com.elvania.pml.user.ui.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TripImageViewerActivity extends PMLCommonActivity {

	FileCache fileCache;
	ImageView imageView = null;
	/**
	 * Index into whichever list reportType selected; the intent's "position" extra sets the
	 * starting image.
	 */
	int currentPosition = 0;
	/**
	 * Number of images in the selected list, used to hide the buttons at either end.
	 */
	int size = 0;
	TextView tvTime;
	Button nextButton;
	Button previousButton;
	SimpleDateFormat sdf;
	int tripId;
	long startTime;
	long endTime;
	String reportType;
	
	ArrayList<ImageData> capturedImageDataList;
	ArrayList<FileUploadData> imageDataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);
		
		if(getIntent().hasExtra("reportType")){
			reportType = getIntent().getStringExtra("reportType");
		}
		
		// Any other or missing reportType leaves the position at 0 and loads no list.
		if("TRIP_REPORT".equals(reportType)){
			currentPosition = getIntent().getIntExtra("position", 0);
			tripId = getIntent().getIntExtra("tripId", 0);
		}else if("CAPTURE_IMAGE_REPORT".equals(reportType)){
			currentPosition = getIntent().getIntExtra("position", 0);
			startTime = getIntent().getLongExtra("startTime", 0);
			endTime = getIntent().getLongExtra("endTime", 0);
		}
		
		fileCache = new FileCache(context);
		imageView = findViewById(R.id.imageView1);
		nextButton = findViewById(R.id.nextButton);
		previousButton = findViewById(R.id.previousButton);
		tvTime = findViewById(R.id.icon_text);
		
		sdf = new SimpleDateFormat("hh:mm aa",Locale.US);
		AndroidAppUtil.addShadowToText(tvTime);
		
		File file = null;
		// Only the list that matches reportType is filled; the other stays null and is never read.
		if("TRIP_REPORT".equals(reportType)){
			TripReportService tripService = new TripReportService(context);
			this.imageDataList = tripService.getImageCaptureList(tripId);
        	size = imageDataList.size();
        	file = fileCache.getFile(imageDataList.get(currentPosition).getFileName());
        	tvTime.setText(sdf.format(imageDataList.get(currentPosition).getCreatedTime()));
		}else if("CAPTURE_IMAGE_REPORT".equals(reportType)){
			ImageService imageService = new ImageService(context);
			capturedImageDataList = imageService.getCapturedImageRecordsInAppDb(startTime, endTime);
			size = capturedImageDataList.size();
        	file = fileCache.getFile(capturedImageDataList.get(currentPosition).getFileName());
        	tvTime.setText(sdf.format(capturedImageDataList.get(currentPosition).getCreatedTime()));
		}		
		
		// Any exception while setting the image shows "Image Not Present" instead of ending the
		// screen.
		try{
			imageView.setImageURI(Uri.fromFile(file));
		}catch (Exception exeption) {
			Toast.makeText(context, "Image Not Present", Toast.LENGTH_LONG).show();
		}
		
		// With one image both buttons are hidden; otherwise only the button pointing past the end
		// is hidden and the other keeps its initial visibility.
		if(size==1){
			nextButton.setVisibility(View.INVISIBLE);
			previousButton.setVisibility(View.INVISIBLE);
		}else if(currentPosition==0){
			previousButton.setVisibility(View.INVISIBLE);
		}else if(currentPosition==size-1){
			nextButton.setVisibility(View.INVISIBLE);
		}
	}	
	
	public void onClickPrevious(View view){
		// The position moves before the image is loaded, and an exception during loading is
		// swallowed, so the index and buttons still move even if the image does not change.
		this.currentPosition = this.currentPosition - 1;
		try{
			File file = null;
			if("TRIP_REPORT".equals(reportType)){
				file = fileCache.getFile(imageDataList.get(currentPosition).getFileName());
	        	tvTime.setText(sdf.format(imageDataList.get(currentPosition).getCreatedTime()));
			}else if("CAPTURE_IMAGE_REPORT".equals(reportType)){
				file = fileCache.getFile(capturedImageDataList.get(currentPosition).getFileName());
	        	tvTime.setText(sdf.format(capturedImageDataList.get(currentPosition).getCreatedTime()));
			}
			imageView.setImageURI(Uri.fromFile(file));
		}
		catch (Exception exception) {
		}
		

		// Moving from 1 to 0 hides previous and shows next; any other position shows both.
		if(currentPosition==0){
			previousButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.VISIBLE);			
		} else {
			previousButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);			
		}
	}
	
	public void onClickNext(View view){
		// The position moves first, and a failure to load the new image is swallowed as in
		// onClickPrevious.
		this.currentPosition = this.currentPosition + 1;
		try{
			File file = null;
			if("TRIP_REPORT".equals(reportType)){
				file = fileCache.getFile(imageDataList.get(currentPosition).getFileName());
	        	tvTime.setText(sdf.format(imageDataList.get(currentPosition).getCreatedTime()));
			}else if("CAPTURE_IMAGE_REPORT".equals(reportType)){
				file = fileCache.getFile(capturedImageDataList.get(currentPosition).getFileName());
	        	tvTime.setText(sdf.format(capturedImageDataList.get(currentPosition).getCreatedTime()));
			}
			imageView.setImageURI(Uri.fromFile(file));
		}
		catch (Exception exception) {
		}

		
		// With size 3, moving from 1 to 2 reaches size-1, which hides next and keeps previous.
		if(currentPosition==size-1){
			previousButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.INVISIBLE);			
		} else {
			previousButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);			
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    return false;
	}
}
