/*
 * Lets the user pick a vehicle and see that vehicle's documents, and opens the upload screen to
 * add or edit one. When the screen is created, a background task reads the vehicle names. If the
 * local lists of names or vehicle document profiles are empty, it first syncs them from the
 * server. It then builds the auto-complete picker. Choosing a name resolves its id and starts a
 * second task that fetches the documents for that vehicle and shows them in the list, or shows the
 * empty-state text and image. The picker, both tasks, the add button and every row's click all
 * read or write selectedVehicleId and selectedVehicle.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.DocumentData;
import com.elvania.and.common.vo.DocumentUploadData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.pml.user.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DocumentListVehicleActivity extends PMLCommonActivity {
	
	/**
	 * Id of the chosen vehicle. 0 means none is chosen, and onResume and onClickAddDocument both
	 * check for that.
	 */
	int selectedVehicleId;
	/**
	 * Name of the chosen vehicle as it appears in the picker. It is passed to the upload screen.
	 */
	String selectedVehicle;
	/**
	 * Vehicle names for the picker. After GetVehicleListTask ends, the "----" entry sits at index
	 * 0.
	 */
	ArrayList<String> vehicleList = null;
	/**
	 * Documents for the chosen vehicle. GetDocListTask sets this only when its result still
	 * belongs to the current choice.
	 */
	ArrayList<DocumentData> docList = null;
	
	/**
	 * Both menu callbacks return false, so no options menu appears on this screen.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		return false;
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_document);
		setToolbar(true, "Vehicle Documents");
		
		// The names are read off the main thread, and the picker is built only once that read
		// ends.
		GetVehicleListTask task = new GetVehicleListTask(this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the documents whenever the screen returns to the front, for example when the
		// upload screen closes, so edits show up. On the first start the id is still 0, so nothing
		// loads.
		if (selectedVehicleId > 0) {
			GetDocListTask task = new GetDocListTask(this);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Called from GetVehicleListTask.onPostExecute to attach vehicleList to the auto-complete
	 * field and set up its two listeners.
	 */
	public void loadVehicleSpinner() {
		final AutoCompleteTextView  spinnerVehicles = (AutoCompleteTextView) findViewById(R.id.spinnerVehicles);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.spinner_row , vehicleList);
		
		spinnerVehicles.setAdapter(adapter);
		spinnerVehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				AndroidAppUtil.hideKeyboard(DocumentListVehicleActivity.this);
				Object item = parent.getItemAtPosition(pos);
				selectedVehicle = item.toString();

				// A real name is turned into its id through the service, and then the document
				// fetch starts. The "----" entry clears the choice and hides the list together
				// with both empty-state views.
				if (!"----".equals(selectedVehicle)) {
					SubscriberPersonService subsPersonService = new SubscriberPersonService(context);
					selectedVehicleId = subsPersonService.getVehicleData(selectedVehicle).getVehicleId();
					
					GetDocListTask task = new GetDocListTask(DocumentListVehicleActivity.this);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					selectedVehicleId = 0;
					findViewById(R.id.listViewDocument).setVisibility(View.GONE);
					findViewById(R.id.textViewNoSchedule).setVisibility(View.GONE);
					findViewById(R.id.imgViewNoSchedule).setVisibility(View.GONE);
				}
			}
		});
		
		// A tap on the field clears its text and the current choice, which hides the list until
		// another name is chosen.
		spinnerVehicles.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AutoCompleteTextView aTView = (AutoCompleteTextView) v;
				aTView.setText("");
				selectedVehicleId = 0;
				selectedVehicle = "";
				findViewById(R.id.listViewDocument).setVisibility(View.GONE);
			}
		});
		// Triggers the click listener above once, so the field opens empty with no vehicle chosen.
		spinnerVehicles.performClick();
	}
	
	public void loadDocumentList() {
		ListView listViewDocument = (ListView) findViewById(R.id.listViewDocument);
		TextView textViewNoSchedule = (TextView) findViewById(R.id.textViewNoSchedule);
		ImageView imgViewNoSchedule = (ImageView) findViewById(R.id.imgViewNoSchedule);
		// Both a null list, which is left when the fetch throws before assigning a result, and an
		// empty list show the empty-state text and image instead of the list.
		if (docList == null || docList.size() == 0 ) {
			listViewDocument.setVisibility(View.GONE);
			textViewNoSchedule.setVisibility(View.VISIBLE);
			imgViewNoSchedule.setVisibility(View.VISIBLE);
		} else {
			DocumentListAdapter adapter = new DocumentListAdapter(context, docList);
			listViewDocument.setAdapter(adapter);
			listViewDocument.setCacheColorHint(Color.TRANSPARENT);
			listViewDocument.setScrollbarFadingEnabled(false);
			listViewDocument.setVisibility(View.VISIBLE);
			textViewNoSchedule.setVisibility(View.GONE);
			imgViewNoSchedule.setVisibility(View.GONE);
		}
	}
	
	/**
	 * With no vehicle chosen this only shows a toast. Otherwise it opens the upload screen with
	 * the vehicle id and name but without a document, which is how a new document is started.
	 */
	public void onClickAddDocument(View view) {
		view.startAnimation(AndroidAppUtil.getClickAnimation());
		
		if (selectedVehicleId == 0) {
			AndroidToastUtil.showToast(context, "Please select vehicle first.");
			return;
		}
		
		Intent dIntent = new Intent(DocumentListVehicleActivity.this, DocumentUploadVehicleActivity.class);
		dIntent.putExtra("vehicleId", selectedVehicleId);
		dIntent.putExtra("vehicle", selectedVehicle);
		this.startActivity(dIntent);
		this.overridePendingTransition (android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Lists one row per document with its reference id and dates. Tapping a row opens the upload
	 * screen for that document.
	 */
	public class DocumentListAdapter extends BaseAdapter {
		SimpleDateFormat sdf = null;
		Context context;
		private ArrayList<DocumentData> documentList;
		private LayoutInflater inflater = null;
		
		public DocumentListAdapter(Context context, ArrayList<DocumentData> docList) {
			this.documentList = docList;
			this.context = context;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Dates appear as day, month and four-digit year, using the device's default time
			// zone.
			sdf = new SimpleDateFormat("dd/MM/yyyy");
		}
		
		@Override
		public int getCount() {
			return (this.documentList != null ? this.documentList.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
	    public View getView(int position, View convertView, ViewGroup parentView) {
			final DocumentData documentData = documentList.get(position);
			View rowView;
			rowView = inflater.inflate(R.layout.document_row, parentView, false);
			
			final ViewHolder holder = ViewHolder.create((LinearLayout) rowView);
			// The row keeps its position as a tag so the click listener can look the document up.
			rowView.setTag(position);
			
			String docInfo = documentData.getDocumentrefId();
			// Each date line is added only when its time is greater than 0. For example, a
			// document with a start time but an expiration time of 0 shows the reference id and
			// only the start date line.
			if (documentData.getStartTime() > 0) {
				docInfo = docInfo + "\nStart Date: " + sdf.format( new Date(documentData.getStartTime()));
			}
			if (documentData.getExpirationTime() > 0) {
				docInfo = docInfo + "\nExpiration Date: " + sdf.format( new Date(documentData.getExpirationTime()));
			}
			holder.tvDocInfo.setText(docInfo);
			
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					Intent dIntent = new Intent(DocumentListVehicleActivity.this, DocumentUploadVehicleActivity.class);
					dIntent.putExtra("vehicleId", selectedVehicleId);
					dIntent.putExtra("vehicle", selectedVehicle);
					
					// The position comes from the tag set above. That document is wrapped in
					// DocumentUploadData and sent together with the current vehicle, so the upload
					// screen edits it instead of starting a new one.
					Integer pos = (Integer) view.getTag();
					DocumentUploadData duData = new DocumentUploadData(documentList.get(pos));
					dIntent.putExtra("documentUploadData", duData);
					DocumentListVehicleActivity.this.startActivity(dIntent);
					DocumentListVehicleActivity.this.overridePendingTransition (android.R.anim.fade_in, android.R.anim.fade_out);
					
				}
			});
			
			return rowView;
		}
	}
	
	/**
	 * Holds the views of one document row.
	 */
	static class ViewHolder {
		public final LinearLayout rootView;
		public final TextView tvDocInfo;

		private ViewHolder(LinearLayout rootView, TextView name) {
			this.rootView = rootView;
			this.tvDocInfo = name;
		}

		/**
		 * Finds the tvDocInfo text view inside an inflated document row.
		 */
		public static ViewHolder create(LinearLayout rootView) {
			TextView text = (TextView) rootView.findViewById(R.id.tvDocInfo);
			return new ViewHolder(rootView, text);
		}
	}
	
	/**
	 * Reads vehicleList in the background, then builds the picker on the main thread.
	 */
	private class GetVehicleListTask extends PMLCommonTask {
		public GetVehicleListTask(AppCompatActivity activity) {
			super(activity, false);
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				SubscriberPersonService subsPersonService = new SubscriberPersonService(actContext);
				vehicleList = subsPersonService.getVehicleNameList();
				// If no names are stored locally, the list is synced from the server with 0L and
				// read a second time.
				if (vehicleList.size() == 0) {
					subsPersonService.syncVehicleListWithServer(0L);
					vehicleList = subsPersonService.getVehicleNameList();
				}
				
				// Vehicle document profiles ("V") are loaded from the server only when the local
				// list of them is empty.
				if (subsPersonService.getDocumentProfileList("V").size() == 0){
					subsPersonService.getDocumentProfileListFromServer();
				}
				
				// The "----" placeholder is placed first so choosing it clears the selection.
				vehicleList.add(0, "----");
				
				// status becomes 1 on success and 2 if any step throws. onPostExecute builds the
				// picker in both cases.
				status = 1;
			} catch (final Throwable e) {
				status = 2;
			}
			return null;
		}
		@Override
		protected void onPostExecute(final Void unused) {
			super.onPostExecute(unused);
			loadVehicleSpinner();
		}
	}
	
	private class GetDocListTask extends PMLCommonTask {
		private final int vehicleId = selectedVehicleId;
		/**
		 * Assigned off the main thread and read only in onPostExecute.
		 */
		private ArrayList<DocumentData> result = null;
		public GetDocListTask(AppCompatActivity activity) {
			super(activity, true);
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				SubscriberPersonService subsPersonService = new SubscriberPersonService(actContext);
				// The first argument is 0 so the query is by vehicle only. The id is taken when the
				// task is created.
				result = subsPersonService.getDocumentListFromServer(0, vehicleId);
				status = 1;
			} catch (final Throwable e) {
				status = 2;
			}
			return null;
		}
		@Override
		protected void onPostExecute(final Void unused) {
			super.onPostExecute(unused);
			// Ignores the result if the choice changed during the fetch. For example, the
			// documents of vehicle 3 are requested and then vehicle 5 is chosen; the late result
			// has vehicleId 3, which is not 5, so it is discarded and the list shows only the
			// newest choice.
			if (vehicleId == selectedVehicleId) {
				docList = result;
				loadDocumentList();
			}
		}
	}
}
