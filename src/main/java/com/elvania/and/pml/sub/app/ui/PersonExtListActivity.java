/*
 * Shows the subscriber's children as a list, each row with a photo, the display name plus the
 * subscriber's last name, the division and any pickup or drop route names. onCreate starts a
 * background task that reads subscriptions (from the app DB first, and from the server if the DB
 * has none) and fills two maps keyed by person extension id. onResume loads the person list from
 * the DB and binds an adapter that reads those same map objects. The task fills the maps only in
 * onPostExecute and then rebuilds the adapter, so route text can appear after the first draw.
 * Tapping a photo opens an image picker aimed at the child's photo file, and tapping edit opens
 * the profile screen.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.PersonExtnData;
import com.elvania.and.common.vo.SubscriptionData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.PersonService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.pml.user.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PersonExtListActivity extends PMLCommonActivity {

	PEListAdpter mAdapter;
	ListView mListView;
	String lastName = null;
	/**
	 * Route names keyed by person extension id, shared by reference with the adapter and the sync
	 * task, and filled only on the UI thread in onPostExecute.
	 */
	HashMap<Integer, String> pickupMap;
	HashMap<Integer, String> dropMap;
	/**
	 * Loaded in onResume, so it is refreshed after returning from the profile screen; the sync
	 * task reads it when it rebuilds the adapter.
	 */
	ArrayList<PersonExtnData> personDataList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_person_ext_list);
		setToolbar(true,"My Children");

		mListView= (ListView)findViewById(R.id.studentAbsentListView);
		lastName = PMLAppCache.getSubscriberConfig(this).getSubscriberPersonLName();

		pickupMap = new HashMap<Integer, String>();
		dropMap = new HashMap<Integer, String>();
		// The maps are passed in empty and the task copies its results into them later, so an
		// adapter already holding them sees the routes on its next redraw.
		SubscriptionListSyncTask task = new SubscriptionListSyncTask(this, pickupMap, dropMap);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	protected void onResume() {
		super.onResume();
		PersonService pService = new PersonService(getApplicationContext());
		personDataList = pService.getPersonExtnListFromDB(PMLAppCache.getSubscriberConfig(this).getSubscriberPersonId());
		// Reloading here picks up the name or division changes saved by the profile screen.
		mAdapter = new PEListAdpter(getApplicationContext(), personDataList, pickupMap, dropMap);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Points at the same file that getView and the profile screen read for the photo, so a picker
	 * that writes there updates the row.
	 */
	private Uri getTempUri(int personExtnId) {
		File f = AndroidAppUtil.getServerFile(context, personExtnId+".jpg");
		return Uri.fromFile(f);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the photo picker; any result other than RESULT_CANCELED (0) redraws the
		// rows so getView decodes the file again.
		if (requestCode == 1 && resultCode != 0){
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	//=========================================================================================
	// Implementation of classes
	//=========================================================================================
	public class PEListAdpter extends BaseAdapter {

		private LayoutInflater inflater = null;
		Context context;
		ArrayList<PersonExtnData> personDataList ;
		HashMap<Integer, String> pickupMap;
		HashMap<Integer, String> dropMap;

		public PEListAdpter(Context _context, ArrayList<PersonExtnData> personDataList, HashMap<Integer, String> _pickupMap, HashMap<Integer, String>  _dropMap) {
			this.context = _context;
			this.personDataList = personDataList;
			this.pickupMap = _pickupMap;
			this.dropMap = _dropMap;
			//LayoutInflater is used to inflate layout XML file into its corresponding View objects
			inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/*Returns the number of records*/
		public int getCount() {
			// A null list yields an empty ListView.
			return (personDataList != null)? personDataList.size() : 0;
		
		}

		public Object getItem(int pos) {
			return pos;
		}

		//Return's the View,which will be displayed in ListView row based on its position.
		public View getView(int position, View convertView, ViewGroup parent) {
			final PersonExtnData personExtnData = personDataList.get(position);
			
			//Inflate the layout for each row of listVIew
			final View rowView = inflater.inflate(R.layout.person_ext_row, parent, false);
			// A fresh row is inflated on every call rather than reusing convertView, so the holder
			// is built from that row each time.
			final ViewHolder viewHolder = ViewHolder.create((LinearLayout) rowView);

			rowView.setTag(viewHolder);

			//Bind our List of students to corresponding TextView and ImageView of ListView row View(rowView)
			viewHolder.name.setText(personExtnData.getPersonDisp()+" "+lastName);
			// The photo file is named by extension id, e.g. id 42 gives 42.jpg; when it is absent
			// the layout's default image stays.
			File f = AndroidAppUtil.getServerFile(context, personExtnData.getPersonExtnId()+".jpg");
			if (f.exists()){
				viewHolder.imageView.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
			}
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The image is blanked before picking; onActivityResult later redraws the row
					// from whatever the picker saved.
					viewHolder.imageView.setImageBitmap(null);
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					intent.putExtra("crop", "true");
					// Pickers that honor the crop and output extras write the cropped JPEG to the
					// child's photo file.
					intent.putExtra("output", getTempUri(personExtnData.getPersonExtnId()));
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
				}
			});
			viewHolder.tvClass.setText(personExtnData.getDivision());
			viewHolder.layoutRoute.setVisibility(View.VISIBLE);
			// Route text depends on which maps hold the id: with pickup R1 and drop R2 it reads
			// Pickup, R1, a blank line, Drop, R2; with only one map it shows just that section;
			// with neither the route block is hidden. Visibility is set to VISIBLE first because
			// only the last case hides it.
			if (pickupMap.get(personExtnData.getPersonExtnId()) != null && dropMap.get(personExtnData.getPersonExtnId()) != null){
				viewHolder.tvRouteName.setText("Pickup\n"+pickupMap.get(personExtnData.getPersonExtnId())+"\n\nDrop\n"+dropMap.get(personExtnData.getPersonExtnId()));
			}else if (pickupMap.get(personExtnData.getPersonExtnId()) != null){
				viewHolder.tvRouteName.setText("Pickup\n"+pickupMap.get(personExtnData.getPersonExtnId()));
			}else if (dropMap.get(personExtnData.getPersonExtnId()) != null){
				viewHolder.tvRouteName.setText("Drop\n"+dropMap.get(personExtnData.getPersonExtnId()));
			}else {
				viewHolder.layoutRoute.setVisibility(View.GONE);
			}
			viewHolder.imgViewEdit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					v.startAnimation(AndroidAppUtil.getClickAnimation());
					// Read-only subscribers still get the click animation, but the profile screen
					// is not opened.
					boolean readOnly = "Y".equals(PMLAppCache.getSubscriberConfig(context).getReadOnlySubscriber());
					if (!readOnly ) {
						Intent intent = new Intent(context, PersonExtProfileActivity.class);
						intent.putExtra("id", personExtnData.getPersonExtnId());
						startActivity(intent);
						PersonExtListActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			});

			return viewHolder.rootView;
		}

		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Caches a row's child views from person_ext_row so getView can bind them after a single
	 * lookup.
	 */
	private static class ViewHolder {
		public final LinearLayout rootView;
		public final TextView name;

		public final ImageView imageView;
		public final TextView tvClass;
		public final ImageView imgViewEdit;
		public final TextView tvRouteName;
		public final View layoutRoute;

		private ViewHolder(LinearLayout rootView, TextView name, ImageView imageView, TextView tvClass, ImageView imgViewEdit, TextView tvRouteName, View layoutRoute ) {
			this.rootView = rootView;
			this.name = name;
			this.imageView = imageView;
			this.tvClass = tvClass;
			this.imgViewEdit = imgViewEdit;
			this.tvRouteName = tvRouteName;
			this.layoutRoute = layoutRoute;
		}

		public static ViewHolder create(LinearLayout rootView) {
			TextView name = (TextView) rootView.findViewById(R.id.name);
			TextView tvClass = (TextView) rootView.findViewById(R.id.tvClass);
			CheckBox pickupDropCheckBox = (CheckBox) rootView.findViewById(R.id.studentSelectCheckBox);
			ImageView imageView = (ImageView) rootView.findViewById(R.id.profile_image);
			ImageView imgViewEdit = (ImageView) rootView.findViewById(R.id.imgViewEdit);
			TextView tvRouteName = (TextView) rootView.findViewById(R.id.tvRouteName);

			View layoutClass = rootView.findViewById(R.id.layoutClass);

			View layoutRoute = rootView.findViewById(R.id.layoutRoute);

			return new ViewHolder(rootView, name, imageView, tvClass, imgViewEdit, tvRouteName, layoutRoute);
		}
	}


	/**
	 * Loads subscriptions off the UI thread and splits their route names into pickup and drop maps
	 * keyed by person extension id.
	 */
	public class SubscriptionListSyncTask extends PMLCommonTask {
		ArrayList<SubscriptionData> subscritionList = null;
		/**
		 * Results are collected in private maps on the worker thread and merged into the shared
		 * maps only in onPostExecute on the UI thread.
		 */
		HashMap<Integer, String> pickupResult = new HashMap<Integer, String>();
		HashMap<Integer, String> dropResult = new HashMap<Integer, String>();
		HashMap<Integer, String> pickupMap;
		HashMap<Integer, String> dropMap;

		public SubscriptionListSyncTask(AppCompatActivity _actContext, HashMap<Integer, String> _pickupMap, HashMap<Integer, String>  _dropMap) {
			super(_actContext, false);
			pickupMap = _pickupMap;
			dropMap = _dropMap;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				subscritionList = new SubscriberUserService(appContext).getSubscriptionListFromAppDB();
				// The server is fetched only when the app DB returns no rows.
				if (subscritionList .size() ==0){
					subscritionList = new SubscriberUserService(appContext).getSubscriptionListFromServer();
				}

				for (int i=0; i<subscritionList.size(); i++){
					// Any trip type other than pickup, null included, counts as drop; a repeated
					// id keeps the last route name.
					if ("pickup".equals(subscritionList.get(i).getTripType())){
						pickupResult.put(subscritionList.get(i).getPersonExtId(),subscritionList.get(i).getRouteName());
					}else{
						dropResult.put(subscritionList.get(i).getPersonExtId(), subscritionList.get(i).getRouteName());
					}
				}
				status = 1;
			} catch (Exception e) {
				// Any failure sets status 2 and leaves the result maps partly or wholly empty.
				status = 2;
			}
			return null;
		}
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try{
				// The merge happens before the finishing check, so the activity's maps are filled
				// even if it is closing.
				pickupMap.putAll(pickupResult);
				dropMap.putAll(dropResult);
				if (actContext.isFinishing()){
					return;
				}
				// With no subscriptions the adapter from onResume stays; a null list from a failed
				// load ends in the catch below.
				if(subscritionList.size()  > 0) {
					// Rebuilt with personDataList from onResume so the rows redraw with the
					// now-filled maps.
					mAdapter = new PEListAdpter(getApplicationContext(), personDataList, pickupMap, dropMap);
					mListView.setAdapter(mAdapter);
				}
			}catch(Throwable t){
			}
	    }

	}
}
