/*
 * Records absence, no pickup or no drop for chosen persons over a date range, and lists and
 * deletes such entries on the server. Except for "OFFC" organisations, onCreate fills a checkbox
 * list of persons from the local database. Each action button reads the checked persons, checks
 * connectivity and opens a confirmation dialog with its own request code. onActivityResult
 * dispatches on those codes, validates the fromTime/toTime range and starts MarkAbsenteeAsyncTAsk.
 * GetAbsenteeListTask fills AbesenteeAdpter, whose delete icon stores an id in
 * selectedAuditIdForDelete; the delete confirmation then runs DeleteAbsenteeTask, which reloads
 * the list.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.PersonExtnData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.tasks.MarkAbsenteeAsyncTAsk;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.PersonService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.pml.user.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

@SuppressWarnings("ALL")
public class MarkAbsenteeActivity extends PMLCommonActivity {
	/**
	 * Caller tags passed to getDateTimeFromUser; they choose which of fromTime/toTime and which
	 * text field the date popup updates.
	 */
	private static final String FROM_DATE = "F";
	private static final String TO_DATE = "T";
	/**
	 * Event string last handed to MarkAbsenteeAsyncTAsk: "ABSENT", "NOPICKUP" or "NODROP", set in
	 * onActivityResult.
	 */
	String auditEvent = null;
	/**
	 * Set once in onCreate: true unless the organisation type is "OFFC". When false, the action
	 * handlers skip the selection step, so selectedPersonExtnList stays null.
	 */
	boolean isSchool = false;
	/**
	 * Checked persons captured when an action button is pressed, then passed to
	 * MarkAbsenteeAsyncTAsk once the dialog result comes back.
	 */
	ArrayList<PersonExtnData> selectedPersonExtnList = null;
	private AppGenericData subscriberData = null;
	/**
	 * Epoch milliseconds bounding the range. loadDefaultDates sets today 00:01:00 to 23:59:59, and
	 * a day picked in the popup is stored at 00:01:01.
	 */
	private long fromTime = 0, toTime = 0;
	/**
	 * Root of the most recently inflated date popup; the Set button's listener reads the picker
	 * back through this field.
	 */
	View dateSelectionPopupLayout;
	/**
	 * Id taken from the tapped absentee row. Zero means none was chosen, and onActivityResult only
	 * starts a delete when it is above zero.
	 */
	int selectedAuditIdForDelete = 0;
	TripStudentAdpter adapter;
	ArrayList<PersonExtnData> personDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mark_absent_layout);
		setToolbar(true, AndroidAppUtil.getString(getApplication(), R.string.lblMenuMarkAbsentee));

		ListView lv = findViewById(R.id.studentAbsentListView);
		// Fills both date fields and fromTime/toTime with today's range in both organisation
		// modes.
		loadDefaultDates();

		AppGenericData subscriberConfig = PMLAppCache.getSubscriberConfig(this);
		// For "OFFC" (case-insensitive) the person list is hidden and the actions need no
		// selection. Any other type lists the persons linked to the subscriber person id.
		if ("OFFC".equalsIgnoreCase(subscriberConfig.getOrganizationType())){
			lv.setVisibility(View.GONE);
			findViewById(R.id.btnGetAbsentee).setVisibility(View.VISIBLE);
			isSchool = false;
		}else {
			isSchool = true;
			findViewById(R.id.btnGetAbsentee).setVisibility(View.VISIBLE);
			PersonService personService = new PersonService(getApplicationContext());
			// The adapter sizes its checked-state array from this list once, so the list must keep
			// its length while the screen is shown.
			personDataList = personService.getPersonExtnListFromDB(subscriberConfig.getSubscriberPersonId());
			adapter = new TripStudentAdpter(getApplicationContext(), personDataList);
			lv.setAdapter(adapter);
		}

	}

	/**
	 * Holds the name text and checkbox of one list_row, looked up once by create.
	 */
	private static class ViewHolder {

		public final TextView name;
		public final CheckBox checkBox;
		public final LinearLayout rootView;

		private ViewHolder(LinearLayout rootView, TextView name, CheckBox checkBox) {
			this.rootView = rootView;
			this.checkBox = checkBox;
			this.name = name;
		}

		public static ViewHolder create(LinearLayout rootView) {
			TextView name = (TextView) rootView.findViewById(R.id.student);
			CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.studentSelectCheckBox);
			return new ViewHolder(rootView, name, checkBox);
		}
	}

	/**
	 * Checkbox list of persons. The selection lives in mCheckedState by position rather than in
	 * the row views, because getView inflates a new row on every call.
	 */
	public class TripStudentAdpter extends BaseAdapter {

		Context context;
		ArrayList<PersonExtnData> personDataList;
		private LayoutInflater inflater = null;

		/**
		 * One flag per person, with indexes matching personDataList; its length is fixed at
		 * construction.
		 */
		private final boolean[] mCheckedState;

		public TripStudentAdpter(Context context, ArrayList<PersonExtnData> personDataList) {
			super();
			this.context = context;
			this.personDataList = personDataList;
			mCheckedState = new boolean[personDataList.size()];

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return personDataList != null ? personDataList.size() : 0 ;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the person; callers that need persons use
			// getSelectedItems.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call inflates a fresh row and attaches new
			// listeners; the checkbox only mirrors mCheckedState[position].
			PersonExtnData personData = personDataList.get(position);
			View rowView = inflater.inflate(R.layout.list_row, parent, false);
			ViewHolder holder = ViewHolder.create((LinearLayout) rowView);
			rowView.setTag(holder);
			holder.name.setText(personData.getPersonDisp());
			// Tapping the name also toggles the flag, and notifyDataSetChanged redraws the rows so
			// the checkbox shows the new state.
			holder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCheckedState[position] = !mCheckedState[position];
					notifyDataSetChanged();
				}
			});

			// With exactly one person, the flag is forced true on every render and the checkbox
			// gets no listener, so that person always counts as selected. A name tap toggles the
			// flag, but the redraw sets it back to true.
			if (personDataList.size() == 1){
				mCheckedState[position] = true;
			}else {
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCheckedState[position] = !mCheckedState[position];
						notifyDataSetChanged();
					}
				});
			}
			holder.checkBox.setChecked(mCheckedState[position]);
			return holder.rootView;
		}
		
		/**
		 * Returns checked persons in list order, or an empty list when none are checked; for
		 * example, flags [true, false, true] give items 0 and 2.
		 */
		public ArrayList<PersonExtnData> getSelectedItems() {
			ArrayList<PersonExtnData> selectedPersonExtnDataList = new ArrayList<>();
			int n = getCount();
			for(int i =0; i<n; i++){
				if(mCheckedState[i]){
					selectedPersonExtnDataList.add(personDataList.get(i));
				}
			}

			return selectedPersonExtnDataList;
		}

	}
	/**
	 * In school mode an empty selection shows a toast and stops. Otherwise, if online, a yes/no
	 * dialog opens with REQUEST_CODE_MARK_ABSENT, the code onActivityResult dispatches on.
	 */
	public void onClickAbsent(View v){
		v.startAnimation(AndroidAppUtil.getClickAnimation());
		if (isSchool){
			selectedPersonExtnList = adapter.getSelectedItems();
			if (selectedPersonExtnList.size() <= 0){
				AndroidAppUtil.showToast(this, "Select atleast one child");
				return;
			}
		}

		if(AndroidAppUtil.isInternetAvailableWithMsg(context)){
			AndroidDialogUtil dialog = new AndroidDialogUtil(context);
			dialog.customConfirmationDialog(this, REQUEST_CODE_MARK_ABSENT,"Do you really want to mark absentee for selected date?",AndroidAppUtil.getString(context, R.string.yesString),AndroidAppUtil.getString(context, R.string.noString));
		}
	}
	/**
	 * Same flow as onClickAbsent, using REQUEST_CODE_MARK_NO_PICKUP.
	 */
	public void onClickNoPickup(View v){
		v.startAnimation(AndroidAppUtil.getClickAnimation());
		if (isSchool){
			selectedPersonExtnList = adapter.getSelectedItems();
			if (selectedPersonExtnList.size() <= 0){
				AndroidAppUtil.showToast(this, "Select atleast one child");
				return;
			}
		}
		if(AndroidAppUtil.isInternetAvailableWithMsg(context)){
			AndroidDialogUtil dialog = new AndroidDialogUtil(context);
			dialog.customConfirmationDialog(this, REQUEST_CODE_MARK_NO_PICKUP, "Do you really want to mark no pickup for selected date?", AndroidAppUtil.getString(context, R.string.yesString),
					AndroidAppUtil.getString(context, R.string.noString));
		}
	}
	
	/**
	 * Same flow as onClickAbsent, using REQUEST_CODE_MARK_NO_DROP.
	 */
	public void onClickNoDrop(View v){
		v.startAnimation(AndroidAppUtil.getClickAnimation());
		if (isSchool){
			selectedPersonExtnList = adapter.getSelectedItems();
			if (selectedPersonExtnList.size() <= 0){
				AndroidAppUtil.showToast(this, "Select atleast one child");
				return;
			}
		}
		if(AndroidAppUtil.isInternetAvailableWithMsg(context)){
			AndroidDialogUtil dialog = new AndroidDialogUtil(context);
			dialog.customConfirmationDialog(this, REQUEST_CODE_MARK_NO_DROP,"Do you really want to mark no drop for selected date?",AndroidAppUtil.getString(context, R.string.yesString),AndroidAppUtil.getString(context, R.string.noString));
		}
	}
	
	/**
	 * Reveals the to-date fields and relabels the first field. toTime already holds the end of
	 * today, so without this the range covers only today.
	 */
	public void onClickPlus(View v){
		v.startAnimation(AndroidAppUtil.getClickAnimation());
		findViewById(R.id.toDateTextView).setVisibility(View.VISIBLE);
		findViewById(R.id.toDateEditText).setVisibility(View.VISIBLE);
		findViewById(R.id.btnPlus).setVisibility(View.GONE);
		((TextView)findViewById(R.id.fromDateTextView)).setText("From Date");
	}
	public void loadDefaultDates() {
	      
		subscriberData = PMLAppCache.getSubscriberConfig(context);
		TextView fromDateEditText = (TextView)findViewById(R.id.fromDateEditText);
		TextView toDateEditText = (TextView)findViewById(R.id.toDateEditText);
		
		Calendar cal = Calendar.getInstance();
		// With the default from of 00:01:00 and to of 23:59:59 today, the duration is about 86,339
		// seconds (23 h 58 min 59 s), so both range checks in onActivityResult pass.
		cal.set(Calendar.HOUR_OF_DAY, 0); cal.set(Calendar.MINUTE, 1); cal.set(Calendar.SECOND, 0);
		fromTime = cal.getTimeInMillis();
		fromDateEditText.setText(getDateTimeString(cal));
		
		cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 23); cal.set(Calendar.MINUTE, 59); cal.set(Calendar.SECOND, 59);
		toTime = cal.getTimeInMillis();
		toDateEditText.setText(getDateTimeString(cal));
	}

	public void onFromDateClick(View v) {
		getDateTimeFromUser(FROM_DATE);
	}

	public void onToDateClick(View v) {
		getDateTimeFromUser(TO_DATE);
	}
	/**
	 * Formats as dd/MM/yyyy, so the field shows the date without the time of day.
	 */
	public String getDateTimeString(Calendar cal) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Opens a full-screen focusable popup whose date picker is preset to the day held in fromTime
	 * or toTime. Set stores the picked day into that field and time; Cancel only dismisses.
	 */
	public void getDateTimeFromUser(final String caller) {
		
		PopupWindow selectDateTimePopup;
		 LayoutInflater layoutInflater 
         = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		 
		dateSelectionPopupLayout = layoutInflater.inflate(R.layout.date_time_selector_layout, (ViewGroup)findViewById(R.id.outerLayout));
		selectDateTimePopup = new PopupWindow(dateSelectionPopupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		// Closes the popup window when touch outside.
		selectDateTimePopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		selectDateTimePopup.showAtLocation(dateSelectionPopupLayout, Gravity.CENTER, 0, 0);

		Calendar cal = Calendar.getInstance();

		// Any caller other than FROM_DATE is treated as the to date.
		if (caller.equalsIgnoreCase(FROM_DATE)) cal.setTimeInMillis(fromTime);
		else cal.setTimeInMillis(toTime);
		
		final int currHr = cal.get(Calendar.HOUR_OF_DAY);
		final int currMn = cal.get(Calendar.MINUTE);

		DatePicker datePicker = (DatePicker) dateSelectionPopupLayout.findViewById(R.id.datePicker);
		final int currDay = cal.get(Calendar.DATE);
		final int currMon = cal.get(Calendar.MONTH);
		final int currYear = cal.get(Calendar.YEAR);
		datePicker.updateDate(currYear, currMon, currDay);
		
		final PopupWindow selectDateTimePopupFinal = selectDateTimePopup;
		Button setButton = (Button) dateSelectionPopupLayout.findViewById(R.id.setButton);
		setButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatePicker datePicker =(DatePicker) dateSelectionPopupLayout.findViewById(R.id.datePicker);
				// Clearing focus makes the picker commit a value still being edited before it is
				// read.
				datePicker.clearFocus();
				int day = datePicker.getDayOfMonth();
				int month = datePicker.getMonth();
				int year = datePicker.getYear();
				
				Calendar selCal = Calendar.getInstance();
				// Picked days are stored at 00:01:01, so a picked to date no longer covers the
				// rest of that day. Picking the same day for both ends gives a duration of 0,
				// which passes; Monday to the next Monday gives 604,800,000 ms.
				selCal.set(year, month, day, 0, 1, 1);
				String dateStr = getDateTimeString(selCal);

				if (caller.equalsIgnoreCase(FROM_DATE)) {
					TextView fromDateEditText = (TextView)findViewById(R.id.fromDateEditText);
					fromDateEditText.setText(dateStr);				
					fromTime = selCal.getTimeInMillis();
				} else {
					TextView toDateEditText = (TextView)findViewById(R.id.toDateEditText);
					toDateEditText.setText(dateStr);
					toTime = selCal.getTimeInMillis();
				}
				selectDateTimePopupFinal.dismiss();
			}
		});

		Button cancelButton = (Button) dateSelectionPopupLayout.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectDateTimePopupFinal.dismiss();
			}
		});
		selectDateTimePopup.update();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed dialog result changes nothing.
		if(RESULT_OK != resultCode){
			return;
		}

		// The delete confirmation is handled first and returns early, since it does not depend on
		// the dates.
		if (requestCode==DELETE_ABSENTEE_REQUEST_CODE) {
			if(selectedAuditIdForDelete>0) {
				DeleteAbsenteeTask deleteAbsenteeTask = new DeleteAbsenteeTask(this, selectedAuditIdForDelete);
				deleteAbsenteeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			return;
		}
		// Only the three mark actions reach here. A to date before the from date is rejected, as
		// is any span longer than AndroidAppUtil.getTime(7, UNIT_DAY).
		long duration = toTime - fromTime;

		if(duration < 0){
			AndroidDialogUtil dialog = new AndroidDialogUtil(context);
			dialog.customAlert("From date can not be after to date. Please select a valid date range.","IN");
			return;
		}

		if(duration > AndroidAppUtil.getTime(7,UNIT_DAY)){
			AndroidDialogUtil dialog = new AndroidDialogUtil(context);
			dialog.customAlert("You can not mark absentee for more than 7 days at a time. Please select date range within 7 days.","IN");
			return;
		}

		// Each request code maps to its event string. All three run the same task with the
		// selection captured at button press.
		if(REQUEST_CODE_MARK_ABSENT==requestCode){
			auditEvent = "ABSENT";
			MarkAbsenteeAsyncTAsk task = new MarkAbsenteeAsyncTAsk(this, selectedPersonExtnList, fromTime, toTime, auditEvent);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if(REQUEST_CODE_MARK_NO_PICKUP==requestCode){
			auditEvent = "NOPICKUP";
			MarkAbsenteeAsyncTAsk task = new MarkAbsenteeAsyncTAsk(this, selectedPersonExtnList, fromTime, toTime, auditEvent);	
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if(REQUEST_CODE_MARK_NO_DROP==requestCode){
			auditEvent = "NODROP";
			MarkAbsenteeAsyncTAsk task = new MarkAbsenteeAsyncTAsk(this, selectedPersonExtnList, fromTime, toTime, auditEvent);		
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}
	
	/**
	 * Fetches existing entries with a loading indicator, but only when connectivity is available.
	 */
	public void onClickGetAbsent(View v){
		v.startAnimation(AndroidAppUtil.getClickAnimation());
		if(!AndroidAppUtil.isInternetAvailableWithMsg(getApplicationContext())){
			return;
		}
		GetAbsenteeListTask getAbsenteeListTask = new GetAbsenteeListTask(this, true);
		getAbsenteeListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Loads the subscriber's person map from the local database, then passes it to the server
	 * lookup for absentee entries. status becomes 1 on success or 2 on any throwable.
	 */
	private class GetAbsenteeListTask extends PMLCommonTask {

		ArrayList<PersonExtnData> absenteeList;
		public GetAbsenteeListTask(AppCompatActivity actContext, boolean showLoading) {
			super(actContext, showLoading);
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {

				PersonService personService = new PersonService(MarkAbsenteeActivity.this.context);
				HashMap<Integer, String> personMap = personService.getPersonExtnMapFromDB(PMLAppCache.getSubscriberConfig(actContext).getSubscriberPersonId());
				SubscriberPersonService psService = new SubscriberPersonService(actContext);
				absenteeList = psService.getAbsenteeListFromServer(personMap);

				status = 1;
			} catch (Throwable t) {
				status = 2;
				AppLoggingUtility.logError(actContext, "GCM : Error in GetPickupPointTask");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				super.onPostExecute(result);
				if(status==2){
					AndroidToastUtil.showToastShort(appContext, "Error occurred while getting abentee list from server.");
				}else {
					if (absenteeList != null && absenteeList.size() > 0){

						findViewById(R.id.btnGetAbsentee).setVisibility(View.GONE);
						findViewById(R.id.absenteeListLayout).setVisibility(View.VISIBLE);

						ListView listView = (ListView) findViewById(R.id.absenteeListView);
						listView.setAdapter(new AbesenteeAdpter(getApplicationContext(), absenteeList));

					}else AndroidToastUtil.showToastShort(appContext, "No absentee marked for future.");

				}
			} catch (Throwable  t) {
			}
		}

	}
	/**
	 * Absentee list: each row shows a member name and a delete icon that starts the delete
	 * confirmation.
	 */
	public class AbesenteeAdpter extends BaseAdapter {

		Context context;
		ArrayList<PersonExtnData> absenteeList;
		private LayoutInflater inflater = null;

		public AbesenteeAdpter(Context context, ArrayList<PersonExtnData> absenteeList) {
			super();
			this.context = context;
			this.absenteeList = absenteeList;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return absenteeList != null ? absenteeList.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			PersonExtnData personExtnData = absenteeList.get(position);
			View rowView = inflater.inflate(R.layout.absentee_row, parent, false);
			ViewHolder1 holder = ViewHolder1.create((RelativeLayout) rowView);
			rowView.setTag(holder);

			holder.textViewDetail.setText(personExtnData.getExtnMemberName());
			holder.imgViewDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!AndroidAppUtil.isInternetAvailableWithMsg(getApplicationContext())){
						return;
					}
					// Kept in the activity field because the confirmation result arrives in
					// onActivityResult. Tapping another row before confirming overwrites it.
					selectedAuditIdForDelete = personExtnData.getPersonId();
					AndroidDialogUtil dialog = new AndroidDialogUtil(context);
					dialog.customConfirmationDialog(MarkAbsenteeActivity.this,DELETE_ABSENTEE_REQUEST_CODE,"Do you want to remove this absentee?",
							AndroidAppUtil.getString(context, R.string.yesString),
							AndroidAppUtil.getString(context, R.string.noString));

				}
			});
			return holder.rootView;
		}

	}

	/**
	 * Holds the text and delete icon of one absentee_row, looked up once by create.
	 */
	private static class ViewHolder1 {

		public final TextView textViewDetail;
		public final RelativeLayout rootView;
		public final ImageView imgViewDelete;
		private ViewHolder1(RelativeLayout rootView, TextView textViewDetail, ImageView imgViewDelete) {
			this.rootView = rootView;
			this.textViewDetail = textViewDetail;
			this.imgViewDelete = imgViewDelete;
		}

		public static ViewHolder1 create(RelativeLayout rootView) {
			TextView name = (TextView) rootView.findViewById(R.id.textViewDetail);
			ImageView imgViewDelete = (ImageView) rootView.findViewById(R.id.imgViewDelete);
			return new ViewHolder1(rootView, name, imgViewDelete);
		}
	}
	/**
	 * Deletes the entry on the server and, only if that returns true, refetches the whole list. A
	 * false result or any throwable sets status 2.
	 */
	private class DeleteAbsenteeTask extends PMLCommonTask {

		ArrayList<PersonExtnData> absenteeList;
		int id;
		public DeleteAbsenteeTask(AppCompatActivity actContext, int id) {
			super(actContext, true);
			this.id = id;
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				SubscriberPersonService psService = new SubscriberPersonService(actContext);
				boolean deleteStatus = psService.deleteMarkedAbsentee(id);
				if(deleteStatus) {
					PersonService personService = new PersonService(MarkAbsenteeActivity.this.context);
					HashMap<Integer, String> personMap = personService.getPersonExtnMapFromDB(PMLAppCache.getSubscriberConfig(actContext).getSubscriberPersonId());
					absenteeList = new SubscriberPersonService(actContext).getAbsenteeListFromServer(personMap);
					status = 1;
				}
				else status = 2;
			} catch (Throwable t) {
				status = 2;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Skips the UI work once the activity is finishing. On success a new adapter replaces
			// the old one, so a now-empty list shows no rows.
			if(!actContext.isFinishing()) {
				if (status == 1) {
					ListView listView = findViewById(R.id.absenteeListView);
					listView.setAdapter(new AbesenteeAdpter(getApplicationContext(), absenteeList));
				} else {
					AndroidToastUtil.showToastShort(appContext, "Error occurred");
				}
			}
		}

	}
}
