/*
 * Binds NotificationData messages to a chat-style list. Messages whose sender object id matches
 * the current user's use a right-aligned row, and all others use a left one. Each row shows the
 * trimmed text and a time formatted against the date the adapter was built. Own messages also get
 * a delivery mark, and a date header appears before the first message of each day. Tapping a
 * message that has a carrier id resolves it through the code-value table, then either opens live
 * tracking or shows an error. setData only swaps the list reference and does not call
 * notifyDataSetChanged.
 */
package com.elvania.and.pml.sub.app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvania.and.common.vo.NotificationData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.NavigationUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.service.CodeTypeCodeValueService;
import com.elvania.and.pml.sub.service.CommunicationService;
import com.elvania.common.codevalues.service.CodeTypeConstants;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommunicationListAdapter extends BaseAdapter {
	  Activity context;
	  private ArrayList<NotificationData> communicationMessageDataList;
	  private LayoutInflater inflater=null;
	  /**
	   * sdf holds whichever of onlyTime or dateTime the current row used. getView compares it by
	   * identity to choose the header text.
	   */
	  SimpleDateFormat sdf = null, onlyTime = null, dateTime = null, onlyDate = null;
	  int currentUserObjectId = 0;
	  /**
	   * Set once in the constructor, so "today" means the day the adapter was built, not the day a
	   * row is drawn.
	   */
	  Date currentDate = null;
	  
	  public CommunicationListAdapter(ArrayList<NotificationData> communicationMessageDataList, Activity context) {
	    this.context=context;
	    this.communicationMessageDataList=communicationMessageDataList;
	    inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    onlyTime = new SimpleDateFormat("hh:mm aaa");
	    dateTime = new SimpleDateFormat("dd MMM hh:mm aaa");
	    onlyDate = new SimpleDateFormat("dd MMM yyyy");
	    // Object id of the current user. Rows whose sender id equals it count as own messages.
	    currentUserObjectId = new CommunicationService(context).getObjectId();
	    currentDate = new Date();
	  }

	  public void setData(ArrayList<NotificationData> messageList) {
		  this.communicationMessageDataList = messageList;
	  }
	  
	  @Override
	  public int getCount() {
	    return (communicationMessageDataList != null)?communicationMessageDataList.size():0;
	  }

	  @Override
	  public Object getItem(int position) {
		  return (communicationMessageDataList != null && communicationMessageDataList.size()>0)?communicationMessageDataList.get(position):null;
	  }

	  @Override
	  public long getItemId(int position) {
	    return (communicationMessageDataList != null)?communicationMessageDataList.get(position).getNotificationId():0;
	  }

	  @Override
	  public int getViewTypeCount() {
	    // Type 1 is an own message and type 0 is any other. The list view only hands back a
	    // convertView of the same type, so a reused view already has the right layout.
	    return 2;
	  }

	  @Override
	  public int getItemViewType(int position) {
	    return (communicationMessageDataList.get(position).getFrmObjectId() == currentUserObjectId)?1:0;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) 
	  {
		    View vi = convertView;
	 		TextView messageTextView, timeTextView;
	 		ImageView markImage;
	 		NotificationData rowData = null;
	 		
	 		try{
	 			rowData = communicationMessageDataList.get(position);
	 			// The layout is chosen only when inflating, because recycled views arrive already
	 			// matched by getItemViewType.
	 			if (vi == null){
			    	if(rowData.getFrmObjectId() == currentUserObjectId) {
			    		vi = inflater.inflate(R.layout.notification_row_right, parent, false);
			    	} else {
			    		vi = inflater.inflate(R.layout.notification_row, parent, false);
			    	}
		    	}
				messageTextView = (TextView)vi.findViewById(R.id.productchechTextView);
				timeTextView = (TextView)vi.findViewById(R.id.currentTimeDisplay);
				markImage = (ImageView)vi.findViewById(R.id.markImage);
				
				// Only own messages set a mark. Rows from other senders leave markImage as their
				// layout defines it.
				if(rowData.getFrmObjectId() == currentUserObjectId && rowData.getNotificationId() > 0) {
					//own message already stored on server
					markImage.setBackgroundResource(R.drawable.chat_mark);
				} else if(rowData.getFrmObjectId() == currentUserObjectId && rowData.getNotificationId() == 0) {
					//own message still waiting to reach server
					markImage.setBackgroundResource(R.drawable.chat_watch);
				}
				
				// A message from the same day as currentDate shows only its time, such as 03:15
				// PM. An earlier one also shows day and month, such as 14 Mar 03:15 PM.
				if(AndroidAppUtil.isDateSame(currentDate, rowData.getCreatedTime())) {
					sdf = onlyTime;
				} else {
					sdf = dateTime;
				}
				messageTextView.setText(rowData.getMessage().trim());
				timeTextView.setText(sdf.format(rowData.getCreatedTime()));
				
				// A header appears on the first row and wherever a row's date differs from the
				// previous row's. One header per day therefore relies on the list being in date
				// order. For today the header reads Today, otherwise the date in dd MMM yyyy form.
				if(position==0 || !AndroidAppUtil.isDateSame(communicationMessageDataList.get(position-1).getCreatedTime(), rowData.getCreatedTime())) {
					vi.findViewById(R.id.headTextViewL).setVisibility(View.VISIBLE);
					TextView headTextView = (TextView)vi.findViewById(R.id.headTextView);
					headTextView.setText(sdf==onlyTime?"Today":onlyDate.format(rowData.getCreatedTime()));
				} else {
					vi.findViewById(R.id.headTextViewL).setVisibility(View.GONE);
				}
				
				// The tag carries the position so the click handler reads the row from the current
				// list at click time.
				messageTextView.setTag(position);
				messageTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String message = "Vehicle can not be resolved";
						int position = (Integer) v.getTag();
						NotificationData rowData = communicationMessageDataList.get(position);
						if(rowData.getCarrierId() > 0) {
							String codeType = String.valueOf(CodeTypeConstants.CARRIER_CODES);
							CodeTypeCodeValueService codeTypeCodeValueService = new CodeTypeCodeValueService(context);
							// Maps the carrier id through the carrier code table. A blank or
							// non-positive result means it is not known locally.
							String carrierId = codeTypeCodeValueService.getIdFromAppDB(codeType, String.valueOf(rowData.getCarrierId()));
							if(AppUtil.isBlank(carrierId) || AppUtil.parseInt(carrierId) <= 0) {
								
								// Organisations of type ONFLD see "Staff" instead of "Vehicle" in
								// the error.
								if("ONFLD".equals(PMLAppCache.getSubscriberConfig(context).getOrganizationType())) {
									message = "Staff can not be resolved";
								}
								
								new AndroidDialogUtil(context).customAlert(message, "ER");
							}else{
								NavigationUtil.navigateToLiveTrackingActivity(context, rowData.getCarrierId());
							}
						}
					}
				});
	 			
	 		}catch(Exception e){
	 			// Binding errors are reported to Crashlytics instead of being thrown, and vi is
	 			// returned as it stands.
	 			FirebaseCrashlytics.getInstance().recordException(e);
			}
	      return vi;
	    }
  }
