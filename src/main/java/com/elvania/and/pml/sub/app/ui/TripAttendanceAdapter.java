/*
 * Builds one list row per attendance audit record of a trip, showing the person, the event time
 * and the underlined event text. Consecutive records for the same person are grouped: only the
 * first row of each run shows the name and the separator above it. Whether the name is shortened
 * to the first word or to first and last word depends on whether the subscriber configuration
 * marks the user as an admin.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvania.and.common.vo.PersonExtnAuditData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.pml.user.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TripAttendanceAdapter extends BaseAdapter {

	SimpleDateFormat sdf;
	Context context;
    LayoutInflater inflater;
    ArrayList<PersonExtnAuditData> personExtnAuditDataList;
    boolean isFacilityAdmin;
    
    public TripAttendanceAdapter(Context context, ArrayList<PersonExtnAuditData> personExtnAuditDataList){
		this.context = context;
		this.personExtnAuditDataList = personExtnAuditDataList;
		this.sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read once when the adapter is built, so a change in the cached configuration only takes
		// effect with a new adapter.
		this.isFacilityAdmin = AndroidAppUtil.isAdmin(PMLAppCache.getSubscriberConfig(context));
    }

    public int getCount() {
        return (personExtnAuditDataList!=null)?personExtnAuditDataList.size():0;
    }

    public Object getItem(int position) {
        return position;
    }
  
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	PersonExtnAuditData data = personExtnAuditDataList.get(position);
        LinearLayout rowLayout = (LinearLayout)inflater.inflate(R.layout.trip_attendance_row, parent, false);
        ViewHolder holder = ViewHolder.create(rowLayout);         
        rowLayout.setTag(holder);
        
        // Index of the last space in the person's description, or -1 for a single-word name.
        int spaceIndex = data.getPersonDesc().lastIndexOf(" ");
        // The first row always shows the name and never shows a separator above it.
        if(position==0){
        	if(this.isFacilityAdmin){
        		// For "first middle last", admins see "first last" and others see "first". For the
        		// single word "first", spaceIndex is -1, so admins see the whole text and split
        		// gives others the same word.
        		holder.studentName.setText(spaceIndex<0 ? data.getPersonDesc() : data.getPersonDesc().split(" ")[0]+" "+data.getPersonDesc().substring(spaceIndex+1));
        	}else{
        		holder.studentName.setText(data.getPersonDesc().split(" ")[0]);
        	}
        	holder.cellSeparator.setVisibility(View.GONE);
        }else{
        	PersonExtnAuditData prevData = personExtnAuditDataList.get(position-1);
        	// Comparing with the previous row, ignoring case, groups records only when equal names
        	// are adjacent, so the list is expected in person order.
        	if(prevData.getPersonDesc().equalsIgnoreCase(data.getPersonDesc())){
        		// Hiding the name is never undone here, which is only sound because each row is
        		// freshly inflated.
        		holder.studentName.setVisibility(View.GONE);
        		holder.cellSeparator.setVisibility(View.GONE);
        	}else{
        		holder.cellSeparator.setVisibility(View.VISIBLE);
        		if(this.isFacilityAdmin){
        			holder.studentName.setText(spaceIndex<0 ? data.getPersonDesc() : data.getPersonDesc().split(" ")[0]+" "+data.getPersonDesc().substring(spaceIndex+1));
            	}else{
            		holder.studentName.setText(data.getPersonDesc().split(" ")[0]);
            	}        		
        	}
        }

        // Formats the event time as 12-hour clock with AM/PM in the US locale, for example "09:05
        // PM".
        holder.time.setText(sdf.format(data.getCreatedTime()));
        holder.eventInformation.setText(data.getAuditEvent());
        //Underline the event text
        holder.eventInformation.setPaintFlags(holder.eventInformation.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        return holder.rootView;
    }
    
    /**
     * Holds the row's child views found once by id so getView can set them.
     */
    private static class ViewHolder {
        public final LinearLayout rootView;
        
        public final TextView studentName;
        public final TextView time;
        public final TextView eventInformation;
        public final View cellSeparator;
        
        private ViewHolder(LinearLayout rootView, TextView studentName, TextView time, TextView eventInformation, View cellSeparator) {
            this.rootView = rootView;
            this.studentName = studentName;
            this.time = time;
            this.eventInformation = eventInformation;
            this.cellSeparator = cellSeparator;
        }
        
        public static ViewHolder create(LinearLayout rootView) {
        	TextView studentName = (TextView)rootView.findViewById(R.id.studentNameTextView);
        	TextView time = (TextView)rootView.findViewById(R.id.timeTextView);
        	TextView eventInformation = (TextView)rootView.findViewById(R.id.eventInformationTextView);
        	View cellSeparator = rootView.findViewById(R.id.cellSeparator);
        	
        	return new ViewHolder(rootView, studentName, time, eventInformation, cellSeparator);
        }
    }
}
