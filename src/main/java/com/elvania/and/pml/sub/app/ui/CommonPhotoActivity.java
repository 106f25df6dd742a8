/*
 * Shows a three-column grid of photo thumbnails, each labelled with its capture time, and opens
 * TripImageViewerActivity for the tapped photo. renderLayout reads reportType and either tripId or
 * the startTime/endTime window, so these must be set before it runs. It sizes the grid, loads one
 * list from the app database through TripReportService or ImageService, and hands it to
 * ImageThumbnailAdapter. At most one of the two lists is filled, and the click handler passes the
 * same selection keys on to the viewer so it can rebuild the same list.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvania.and.common.vo.FileUploadData;
import com.elvania.and.common.vo.ImageData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.lazylist.ImageLoader;
import com.elvania.and.pml.sub.service.ImageService;
import com.elvania.and.pml.sub.service.TripReportService;
import com.elvania.pml.user.ui.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CommonPhotoActivity extends PMLCommonActivity implements MediaScannerConnection.MediaScannerConnectionClient  {

	//vars for new image capture
	ImageThumbnailAdapter adapter;
	CountDownTimer timer;

	/**
	 * Bounds of the capture-time window used for CAPTURE_IMAGE_REPORT. They are also forwarded to
	 * the viewer on a tap.
	 */
	long startTime, endTime;
	GridView gridView;
	/**
	 * Pixel width of one grid cell. initilizeGridLayout sets it, and the adapter receives it.
	 */
	protected int columnWidth;
	
	//common
	String reportType;
	
	//vars for trip image capture
	int tripId;
	/**
	 * Filled only for TRIP_REPORT and null otherwise. The adapter checks this list for null before
	 * falling back to capturedImageDataList.
	 */
	ArrayList<FileUploadData> imageDataList = null;
	
	//vars for image capture
	ArrayList<ImageData> capturedImageDataList = null;

	MediaScannerConnection mediaScannerConnection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	/**
	 * initilizeGridLayout must run first, because it finds gridView and computes columnWidth, and
	 * both are used below.
	 */
	public void renderLayout() {
		setContentView(R.layout.trip_image_capture_layout);
		setToolbar(true);
		initilizeGridLayout();
		
		//finding out whether trip images or captured images need to be shown
		if("CAPTURE_IMAGE_REPORT".equals(reportType)) {
			// A reportType other than the two handled leaves both lists null, so the adapter
			// reports zero items and the grid is empty.
			capturedImageDataList = new ImageService(context).getCapturedImageRecordsInAppDb(startTime, endTime);
		} else if("TRIP_REPORT".equals(reportType)) {
			imageDataList = new TripReportService(context).getImageCaptureList(tripId);
		}
		// Both lists are passed, and the adapter uses imageDataList whenever it is non-null.
		adapter = new ImageThumbnailAdapter(CommonPhotoActivity.this,columnWidth,imageDataList,capturedImageDataList);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
				// Only the tapped position and the keys needed to reload the list are sent, not
				// the list itself. Any other reportType sends no extras.
				Intent intent = new Intent(getApplicationContext(),TripImageViewerActivity.class);
				if("TRIP_REPORT".equals(reportType)) {
					intent.putExtra("position", position);
					intent.putExtra("tripId", tripId);
					intent.putExtra("reportType", "TRIP_REPORT");
				} else if("CAPTURE_IMAGE_REPORT".equals(reportType)) {
					intent.putExtra("position", position);
					intent.putExtra("startTime", startTime);
					intent.putExtra("endTime", endTime);
					intent.putExtra("reportType", "CAPTURE_IMAGE_REPORT");
				}
				startActivity(intent);
			}
		});
		
	}

	public void timerListSync() {
	}
	
	public void initilizeGridLayout() {
		gridView = (GridView)findViewById(R.id.gridViewGalleryPhoto);
	
		// This is 8 dp, converted to pixels for the current display on the next line.
		float padding = 8;
		Resources r = getResources();
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, r.getDisplayMetrics());
		
		int deviceWidth = AndroidAppUtil.getScreenWidth(CommonPhotoActivity.this);
		// Three columns with padding at both edges and two gaps between them take four padding
		// widths. For example, a screen width of 1080 at density 3 gives padding 24, so
		// columnWidth is (1080 - 96) / 3 = 328.
		columnWidth =(int) (( deviceWidth - 4*(padding)) / 3);
		
		gridView.setNumColumns(3);
        gridView.setColumnWidth(columnWidth);
        // NO_STRETCH keeps each cell exactly columnWidth wide instead of spreading out the
        // leftover space.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setPadding((int)padding, (int)padding, (int)padding, (int)padding);
        gridView.setHorizontalSpacing((int)padding);
        gridView.setVerticalSpacing((int)padding);
	}
	
	/**
	 * Returns null when the file can't be decoded or an IOException is caught. Otherwise the
	 * decoded bitmap is scaled to exactly width by height without filtering, so the aspect ratio
	 * is not kept.
	 */
	public Bitmap decodeFile(String fileName, int width, int height) {
		Bitmap photoBitmapScaled = null; 
		try {
			Bitmap photoBitmap = getBitmapFromAsset(fileName);
			if(photoBitmap != null) {
				photoBitmapScaled = Bitmap.createScaledBitmap(photoBitmap, width, height, false);
			}
		}catch(IOException e){}
		return photoBitmapScaled;
	}
	
	private Bitmap getBitmapFromAsset(String fileName) throws IOException {
		// Treats fileName as a file-system path and decodes it with BitmapFactory.
		return BitmapFactory.decodeFile(fileName);
	}

    /**
     * Feeds either the trip list or the captured-image list into grid cells showing a time label
     * and a lazily loaded thumbnail.
     */
    public class ImageThumbnailAdapter extends BaseAdapter {
		
		Context context;
		public ImageLoader imageLoader; 
		LayoutInflater inflater;
		ArrayList<FileUploadData> imageDataList;
		ArrayList<ImageData> capturedImageData;
		int imageWidth;
		SimpleDateFormat sdf = null;
		
		public ImageThumbnailAdapter(Context context, int imageWidth, ArrayList<FileUploadData> imageDataList, ArrayList<ImageData> capturedImageData){
			this.context = context;
			this.imageWidth = imageWidth;
			this.imageDataList = imageDataList;
			this.capturedImageData = capturedImageData;
			
			// Picks the loader's image width from the screen density. For example, density 2.5
			// fails the first two checks, meets density >= 2.0 and gets 200.
			int defaultPicRes = R.drawable.loading;
			double density = context.getResources().getDisplayMetrics().density;
			int imgWidth = 0;
			if(density >= 4.0) {
				//xxxhdpi
				imgWidth = 500;
			} else if(density >= 3.0 && density < 4.0) {
				//xxhdpi
				imgWidth = 350;
			} else if(density >= 2.0) {
				//xhdpi
				imgWidth = 200;
			} else if(density >= 1.5 && density < 2.0) {
				//hdpi
				imgWidth = 100;
			} else if(density < 1.5) {
				imgWidth = 50;
			}
			
			// Each adapter builds its own ImageLoader with the loading drawable and the
			// density-based width.
			imageLoader = new ImageLoader(context.getApplicationContext(), defaultPicRes, imgWidth);
			// Uses a 12-hour clock with an AM/PM marker, and Locale.US keeps that marker in
			// English.
			sdf =  new SimpleDateFormat("hh:mm aa", Locale.US);
		}
		@Override
		public int getCount() {
			// Checks this adapter's trip list first, then the activity's captured list. With
			// neither set, the count is 0.
			if(imageDataList != null) {
				return imageDataList.size();
			}else if(capturedImageDataList != null){
				return capturedImageDataList.size();
			}else{				
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the data record.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, and convertView is ignored.
			View view = getLayoutInflater().inflate(R.layout.image_capture_view, null);
			TextView label=(TextView)view.findViewById(R.id.icon_text);
			if(imageDataList != null){
				// The label shows only the time of day from getCreatedTime, such as 02:05 PM.
				label.setText(sdf.format(imageDataList.get(position).getCreatedTime()));				
			}else if(capturedImageDataList != null){
				label.setText(sdf.format(capturedImageDataList.get(position).getCreatedTime()));
			}
			ImageView image=(ImageView)view.findViewById(R.id.icon_image);
			if(imageDataList != null){
				imageLoader.DisplayImage(imageDataList.get(position).getFileName(), image);
			}else if(capturedImageDataList != null){
				imageLoader.DisplayImage(capturedImageDataList.get(position).getFileName(), image);
			}
			return view;
		}
	}

	/**
	 * The scanner callbacks are required by the interface but do nothing here.
	 */
	@Override
	public void onMediaScannerConnected() {
	}
	@Override
	public void onScanCompleted(String path, Uri uri) {

	}

}
