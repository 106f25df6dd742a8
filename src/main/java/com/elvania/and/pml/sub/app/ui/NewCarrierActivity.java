/*
 * Shows the carriers from CarrierService.getAllCarriers in a list inside buttonActionLayout, or a
 * single "No carrier activated yet" row when there are none. Each row's button holds its carrier
 * id as a string tag and opens UpdateCarrierActivity with that id in the "carrierId" extra. Any
 * exception while building the screen is logged with the CLASS_ID prefix, leaving whatever views
 * were added so far. The options menu is suppressed.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.and.common.vo.CarrierProfileData;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.service.CarrierService;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class NewCarrierActivity extends PMLCommonActivity {

	private static final String CLASS_ID = "NewCarrierActivity:";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_trackee_profile_activity_layout);
		setToolbar(true,"MEMBERS");
		LinearLayout buttonActionLayout = (LinearLayout)this.findViewById(R.id.buttonActionLayout);
		// Cleared first so that only the view added below stays in this container.
		buttonActionLayout.removeAllViews();

        try{
            CarrierService carrierService = new CarrierService(context);
            ArrayList<CarrierProfileData> carriers = carrierService.getAllCarriers();

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View neLayout = inflater.inflate(R.layout.trackee_details_list_layout, (ViewGroup) findViewById(R.id.listOuterLayout));
            neLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            // A null result and an empty list are handled alike, by the placeholder branch.
            if(carriers!=null && carriers.size()>0){
            	ListView trackeeDetailsListView = (ListView)(neLayout.findViewById(R.id.trackeeDetailsListView));
                CarrierDetailsListAdapter adapter = new CarrierDetailsListAdapter(context, R.layout.trackee_details_row_layout,carriers);
                trackeeDetailsListView.setAdapter(adapter);

                buttonActionLayout.addView(neLayout);
            }else{
                // Placeholder: the inner list is emptied and a single row is added with its text
                // set and its configuration part hidden, so no update button is reachable.
                LinearLayout listInnerLayout = (LinearLayout)neLayout.findViewById(R.id.listInnerLayout);
                listInnerLayout.removeAllViews();

                View rowLayout = inflater.inflate(R.layout.trackee_details_row_layout, (ViewGroup) findViewById(R.id.trackeeDetailsRowLayout));

                TextView descTextView = (TextView)rowLayout.findViewById(R.id.trackeeDescTextView);
                descTextView.setText("No carrier activated yet !!!");
                LinearLayout trackeeDetailsLayout = (LinearLayout)rowLayout.findViewById(R.id.trackeeConfigurationLayout);
                trackeeDetailsLayout.setVisibility(View.GONE);

                listInnerLayout.addView(rowLayout);
                buttonActionLayout.addView(neLayout);
            }
        }catch(Exception e){
            AppLoggingUtility.logError(context, CLASS_ID+e.getMessage());
        }
 	}
	
	@Override
	protected void onResume() {
		super.onResume();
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
     * getView ignores the recycled row, inflating a new one on each call and reading the carrier
     * from carrierList by position.
     */
    private class CarrierDetailsListAdapter extends ArrayAdapter<CarrierProfileData>{
        List<CarrierProfileData> carrierList;
        public CarrierDetailsListAdapter(Context context, int textViewResourceId, List<CarrierProfileData> objects) {
            super(context, textViewResourceId, objects);
            carrierList = objects;
        }
        @Override
        public View getView(int position, View row, ViewGroup parent){
             LayoutInflater inflater = (LayoutInflater) NewCarrierActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             row = inflater.inflate(R.layout.trackee_details_row_layout, null);
             TextView descTextView = (TextView)row.findViewById(R.id.trackeeDescTextView);
             descTextView.setText(carrierList.get(position).getName());
             ImageButton trackeeButton = (ImageButton)row.findViewById(R.id.updateTrackeeButton);
             // The id travels as a string tag and is read back in the listener.
             // UpdateCarrierActivity therefore receives "carrierId" as a String, not a number.
             trackeeButton.setTag(String.valueOf(carrierList.get(position).getCarrierId()));
             trackeeButton.setOnClickListener(new View.OnClickListener() {

                 @Override
                 public void onClick(View v) {
                     String tag = v.getTag().toString();
                     Intent trackeeDetailsIntent = new Intent(NewCarrierActivity.this.context, UpdateCarrierActivity.class);
                     trackeeDetailsIntent.putExtra("carrierId", tag);
                     startActivity(trackeeDetailsIntent);
                 }
             });
             return row;
        }
    }
}
