/*
 * Shows the cached subscriber's name, phone and emergency contact. For a subscriber whose
 * organization type is "SCHL", it also lists linked person records, each with a picture, a class
 * and an edit control. onResume re-reads the cached config each time the screen comes to the
 * front. If no linked records are stored locally, it starts a background task that syncs them and
 * the division data, then fills the list from the local store; otherwise it fills the list at
 * once. Row taps either open an image picker that writes to a per-record jpg file or open an edit
 * screen, and the button handlers choose a screen by the read-only flag.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.PersonExtnData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.PersonService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.io.File;
import java.util.ArrayList;

public class SubscriberProfileActivity extends PMLCommonActivity {

	/**
	 * Set in onResume and read by onClickChangePhone, so the click handlers rely on onResume
	 * having run first.
	 */
	AppGenericData subscriberData;
	ListView mListView;
	PEListAdpter mAdapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscriber_profile_activity_layout);
        setToolbar (true, "My Profile");
        
        // Looked up once here; onResume and the background task later replace its adapter.
        mListView = (ListView) findViewById(R.id.childrenListView);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
        // Read here rather than in onCreate, so the screen shows the cache as it stands each time
        // it returns to the foreground.
        subscriberData = PMLAppCache.getSubscriberConfig (context);
        
        // Subscribers see their person name and an "EDIT PROFILE" label. Others see the facility
        // name, and the button keeps its layout text.
        if (AndroidAppUtil.isSubcriber(subscriberData)) {
        	((Button) findViewById(R.id.btnChangePhn)).setText ("EDIT PROFILE");
        	((TextView) findViewById(R.id.name)).setText (subscriberData.getSubscriberPersonName());
        } else {
        	((TextView) findViewById(R.id.name)).setText (subscriberData.getFacilityName());
        }
        ((TextView) findViewById(R.id.contact)).setText (AppUtil.isBlank(subscriberData.getSubscriberPersonPhone())?"-":subscriberData.getSubscriberPersonPhone());
        ((TextView) findViewById(R.id.emgContact)).setText (!AppUtil.isBlank(subscriberData.getEmergencyContact())?subscriberData.getEmergencyContact():"-");

        // The student section needs both conditions. Otherwise layoutStudent keeps its layout
        // visibility and the list gets no adapter. Above this, a blank phone or emergency contact
        // is shown as "-".
        if ("SCHL".equals(subscriberData.getOrganizationType())
        		&& AndroidAppUtil.isSubcriber(subscriberData)) {
            findViewById(R.id.layoutStudent).setVisibility(View.VISIBLE);

        	// Checks the local store for extension records of the subscriber's person id, which
        	// decides whether a network sync is needed first.
        	boolean personExtDataExists = new PersonService(this).isPersonExtDataExits (PMLAppCache.getSubscriberConfig(this).getSubscriberPersonId());
        	if (!personExtDataExists) {
        		// Runs without a dialog on the thread-pool executor, so it does not wait behind
        		// other AsyncTasks queued on the default serial executor.
        		new PersonExtnDataAsyncTask(this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        	} else {
        		// Builds a new adapter on every resume, so edits to the stored records appear when
        		// the user comes back.
        		ArrayList<PersonExtnData> pdl = new PersonService(getApplicationContext()).getPersonExtnListFromDB(PMLAppCache.getSubscriberConfig (context).getSubscriberPersonId());
                mAdapter = new PEListAdpter(getApplicationContext(), pdl);
                mListView.setAdapter(mAdapter); 
        	}
        }
    }

    public void onClickChangePhone (View v) { 
    	v.startAnimation (AndroidAppUtil.getClickAnimation());
    	
    	// Any value other than "Y", including null, opens the full profile editor; only "Y" limits
    	// the user to changing the phone.
    	if (!"Y".equals(subscriberData.getReadOnlySubscriber()))
    		startActivity(new Intent(this, UpdateProfileActivity.class));
    	else
    		startActivity(new Intent(this, ChangePhoneActivity.class));
    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);     	
    }

    public void onClickChangePwd (View v) {
    	v.startAnimation(AndroidAppUtil.getClickAnimation());
    	startActivity(new Intent(this, ChangePasswordActivity.class));
    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);     	
	}

    /**
     * Returning false from both menu callbacks keeps the options menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return false;
    }
    
    /**
     * Syncs the records and divisions off the main thread, then fills the list. status is 1 on
     * success and 2 on any failure.
     */
    public class PersonExtnDataAsyncTask extends PMLCommonTask {
    	public PersonExtnDataAsyncTask (AppCompatActivity actContext, boolean showDialog) {
    		super (actContext, showDialog);
    	}
    	
    	@Override
    	protected Void doInBackground(Void... params) {    		
            try {
            	// Both calls must finish for status 1. If the first throws, the division sync is
            	// skipped and status becomes 2.
            	new SubscriberPersonService(actContext).getPersonExtnDataList_Sync();
            	new SubscriberPersonService(actContext).getDivisionList_Sync();
            	status = 1;
            } catch (Throwable t) {
            	status = 2;
            }
            return null;
    	}
    	
    	@Override
    	protected void onPostExecute (Void dummy) {
    		super.onPostExecute(dummy);
    		try {
                // Skips touching views once the activity is finishing. On status 2 the list is
                // left as it was, with no message.
                if (!actContext.isFinishing()) {          
                    if (status == 1) {
                		// Reads back from the local store rather than from the sync's return
                		// value, so the same path as onResume fills the list.
                		ArrayList<PersonExtnData> pdl = new PersonService(getApplicationContext()).getPersonExtnListFromDB (PMLAppCache.getSubscriberConfig(SubscriberProfileActivity.this.context).getSubscriberPersonId());
                        mAdapter = new PEListAdpter(getApplicationContext(), pdl);
                        mListView.setAdapter(mAdapter);                     
                    }
                }
			} catch (Throwable t) {
				Log.e("SubscriberProfileActivity", "Could not show the student list", t);
			}
    	}
    }
    
    /**
     * Binds each PersonExtnData to a row with its display name, stored picture, division and edit
     * icon.
     */
    public class PEListAdpter extends BaseAdapter {
		Context context;
		ArrayList<PersonExtnData> personDataList;
		
        private LayoutInflater inflater=null; 
 
		public PEListAdpter(Context context, ArrayList<PersonExtnData>pdl) {
			this.context     = context;
            personDataList  = pdl;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}

		@Override
		public int getCount() {
			return personDataList!=null?personDataList.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed index, not the record; callers needing the record must use
			// personDataList.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PersonExtnData personExtnData = personDataList.get(position);
			// convertView is not reused; every call inflates and binds a fresh row.
			final View row = inflater.inflate(R.layout.person_ext_row_simple, parent, false);
			final ViewHolder viewHolder = ViewHolder.create((LinearLayout) row);
			row.setTag(viewHolder);
			
			viewHolder.name.setText (personExtnData.getPersonDisp());
			// The file is named by record id, so id 42 gives "42.jpg". getTempUri builds the same
			// name, so a newly picked picture is what this row loads next time.
			File imgFile = AndroidAppUtil.getServerFile (context, personExtnData.getPersonExtnId() + ".jpg");
            // When no file exists, the layout's default image stays.
            if (imgFile.exists()) {
            	Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                viewHolder.imageView.setImageBitmap(myBitmap);
            }
			
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Clears the shown picture before the picker opens.
                    viewHolder.imageView.setImageBitmap (null);
                	Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                	intent.setType("image/*");
                	// The crop, output and format extras ask the picker to save a cropped JPEG
                	// straight to the record's file. The result comes back to this activity with
                	// request code 1.
                	intent.putExtra("crop", "true");
                	intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri(personExtnData.getPersonExtnId()));
                	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                	startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);    
                 }
            });
            viewHolder.tvClass.setText (personExtnData.getDivision());
            viewHolder.imgViewEdit.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		v.startAnimation (AndroidAppUtil.getClickAnimation());
            		// Re-reads the read-only flag from the cache at tap time instead of using
            		// subscriberData. When the flag is "Y", the tap only animates.
            		if (!"Y".equals(PMLAppCache.getSubscriberConfig(context).getReadOnlySubscriber())) {
                		Intent intent = new Intent(context, PersonExtProfileActivity.class);
                		intent.putExtra ("id", personExtnData.getPersonExtnId());
                		startActivity(intent);
                		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);      
    				}
            	}
            });
			return viewHolder.rootView;
		}
    }
    
    
    /**
     * Holds the four child views found in one inflated row, so getView binds them without repeated
     * lookups.
     */
    private static class ViewHolder {
        public final LinearLayout rootView;
        public final TextView name;
        public final ImageView imageView;
        public final TextView tvClass;
        public final ImageView imgViewEdit;

        private ViewHolder(LinearLayout rootView, TextView name, ImageView imageView, TextView tvClass, ImageView imgViewEdit) {
        	this.rootView   = rootView;
        	this.name       = name;
            this.imageView  = imageView;
            this.tvClass    = tvClass;
            this.imgViewEdit = imgViewEdit;
        }

        public static ViewHolder create(LinearLayout rootView) {
            TextView name = (TextView) rootView.findViewById(R.id.name);
            TextView tvClass = (TextView) rootView.findViewById(R.id.tvClass);
            ImageView profile_image = (ImageView) rootView.findViewById(R.id.profile_image);
            ImageView imgViewEdit = (ImageView) rootView.findViewById(R.id.imgViewEdit);
            return new ViewHolder(rootView, name, profile_image, tvClass, imgViewEdit);
        }
    }    

    /**
     * Gives a file-scheme Uri for the same per-record jpg that getView checks for and decodes.
     */
    private Uri getTempUri (int id) {
        return Uri.fromFile (AndroidAppUtil.getServerFile (context, id + ".jpg"));
    }
}
