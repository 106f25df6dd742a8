/*
 * Shows contacts read from the app's code-value table as a list, and tapping a row opens the
 * dialer. ContactListAdapter rewrites and filters the list once, in its constructor, based on the
 * organisation type in the cached subscriber config. It also keeps the Facility number as a
 * fallback for rows without a usable number. The activity closes itself on resume when no
 * subscriber config is cached.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.and.common.vo.CodeValueData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.service.CodeTypeCodeValueService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;

public class ContactListActivity extends PMLCommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list_layout);
        setToolbar(true, "CONTACT LIST");

        ListView listView = (ListView)this.findViewById(R.id.contactListView);
        CodeTypeCodeValueService codeTypeCodeValueService = new CodeTypeCodeValueService(this);
        ArrayList<CodeValueData> contactList = codeTypeCodeValueService.getContactDataFromAppDB();

        listView.setAdapter(new ContactListAdapter(context, contactList));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setScrollbarFadingEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter and the click handler both read this config, so the screen closes when none
        // is cached.
        if(PMLAppCache.getSubscriberConfig(this) == null) {
            finish();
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

    public class ContactListAdapter extends BaseAdapter {
        private ArrayList<CodeValueData> callList;
        Context context;

        private LayoutInflater inflater=null;
        /**
         * Value of the Facility entry, dialled when a tapped contact has no usable number. It
         * stays empty when no Facility entry exists.
         */
        String facNumber = "";
        /**
         * Availability note shown only under the two fixed numbers checked in getView.
         */
        String instruction = "";

        public ContactListAdapter(Context context, ArrayList<CodeValueData> callData) {
            this.context = context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Organisation types are compared without regard to case.
            boolean isSchool = "SCHL".equalsIgnoreCase(PMLAppCache.getSubscriberConfig(this.context).getOrganizationType());
            boolean isOffice = "OFFC".equalsIgnoreCase(PMLAppCache.getSubscriberConfig(this.context).getOrganizationType());

            // callData's records are changed in place by setCode below, so the caller's list sees
            // the new codes too.
            this.callList = callData;
            ArrayList<CodeValueData> callArryList = new ArrayList<CodeValueData>();
            // The Facility entry is renamed by organisation type but left out of the new list, so
            // it never appears as a row. Codes starting with the fixed prefix are kept unchanged.
            // For schools, other codes gain "Attendant in " unless they contain Transport, so "Bus
            // 4" becomes "Attendant in Bus 4". All remaining entries are kept.
            for(int i=0; i<this.callList.size(); i++) {
                if("Facility".equals(this.callList.get(i).getCode())) {
                    String code = "Business No";
                    if(isSchool) {
                        code = "School Transport Admin";
                    } else if(isOffice) {
                        code = "Office Transport Admin";
                    }
                    this.callList.get(i).setCode(code);
                    facNumber = this.callList.get(i).getValue();
                } else if(this.callList.get(i).getCode().startsWith("iSpot4u")) {
                    callArryList.add(this.callList.get(i));
                } else if(isSchool) {
                    String code = this.callList.get(i).getCode().contains("Transport")? this.callList.get(i).getCode() : "Attendant in "+this.callList.get(i).getCode();
                    this.callList.get(i).setCode(code);
                    callArryList.add(this.callList.get(i));
                } else {
                    callArryList.add(this.callList.get(i));
                }
            }

            this.callList = callArryList;
            // The weekend check runs once, when the adapter is built.
            instruction = AndroidAppUtil.isSatSun()?"Unavailable Today":"Available between 10 AM - 5 PM";
        }

        @Override
        public int getCount() {
            return (callList != null)?callList.size():0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CodeValueData data = callList.get(position);
            // A new row is inflated on every call, and its holder is stored as the row's tag.
            View view = inflater.inflate(R.layout.contact_list_row_layout, parent, false);
            final ViewHolder mHolder = ViewHolder.create((LinearLayout) view);
            view.setTag(mHolder);
            mHolder.contactName.setText(data.getCode());
            mHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String no = data.getValue();
                    // A number shorter than 10 characters counts as missing, and facNumber is
                    // tried next. For example, a value of 12345 with a 10-digit facNumber dials
                    // facNumber. If neither is usable, SUB users and admins get different
                    // messages, and other users see nothing.
                    if(AppUtil.isNotBlank(no) && no.length()>=10) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:"+no));
                        startActivity(callIntent);
                    }else if(AppUtil.isNotBlank(facNumber) && facNumber.length()>=10) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:"+facNumber));
                        startActivity(callIntent);
                    } else if("SUB".equals(PMLAppCache.getSubscriberConfig(context).getUserType())) {
                        new AndroidDialogUtil(context).customAlert("Number is not available. Kindly contact on ExampleApp Support number.", "IN");
                    } else if(AndroidAppUtil.isAdmin(PMLAppCache.getSubscriberConfig(context))) {
                        new AndroidDialogUtil(context).customAlert("Number is not available. Please update the number.", "IN");
                    }
                }
            });

            // Only these two fixed numbers show the availability note.
            if("5550100001".equals(data.getValue()) || "5550100002".equals(data.getValue())) {
                mHolder.instructions.setVisibility(View.VISIBLE);
                mHolder.instructions.setText(instruction);
            } else {
                mHolder.instructions.setVisibility(View.GONE);
            }

            return mHolder.rootView;
        }

    }
    /**
     * Bundles a row's child views so each is looked up once, when the row is inflated.
     */
    static class ViewHolder {
        public final LinearLayout rootView;
        public final TextView contactName;
        public final TextView instructions;
        public final ImageView callButton;

        private ViewHolder(LinearLayout rootView, TextView contactNameTextView, ImageView callButton, TextView instructions) {
            this.rootView = rootView;
            this.callButton = callButton;
            this.contactName = contactNameTextView;
            this.instructions = instructions;
        }

        public static ViewHolder create(LinearLayout rootView) {
            TextView contactName = (TextView) rootView.findViewById(R.id.contactName);
            ImageView callButton = (ImageView) rootView.findViewById(R.id.callButton);
            TextView instructions = (TextView) rootView.findViewById(R.id.instructions);
            return new ViewHolder(rootView, contactName, callButton, instructions);
        }
    }
}
