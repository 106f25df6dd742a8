/*
 * Lets the user view and change the server address. onCreate fills the field with the first stored
 * address token, or a built-in default when none is stored. setUrlClick checks the entry, saves it
 * through MiscService and closes the screen.
 */
package com.elvania.and.pml.sub.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.sub.service.MiscService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

public class ConfigureAppActivity extends PMLCommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_url_layout);
		setToolbar(true, "SET URL");
		
		MiscService miscService = new MiscService(this);
		String serverUrlTokens[] = miscService.getServerAddress();
		String url = "https://exampleapp.example:8443";
		// A null token array or a blank first token keeps the default.
		if(serverUrlTokens!= null && !AppUtil.isBlank(serverUrlTokens[0])) {
			url = serverUrlTokens[0];
		}
		
		EditText textField = (EditText)findViewById(R.id.url);
		textField.setText(url);
	}
	
	public void setUrlClick(View view) {
		String url = AndroidAppUtil.parseEditText(this, R.id.url);
		if(AppUtil.isBlank(url)) {
			new AndroidDialogUtil(this).customAlert(AndroidAppUtil.getString(this, R.string.inputSetUrlValidation), "WA");
			return;
		}
		if(!url.contains("http://") && !url.contains("https://")) {
			new AndroidDialogUtil(this).customAlert("Please enter valid url including http:// or https://", "WA");
			return;
		}
		AndroidAppUtil.showToast(getApplicationContext(), AndroidAppUtil.getString(this, R.string.urlSet));

		MiscService miscService = new MiscService(this);
		miscService.saveServerURLTokens(url, "Y");
		finish();
	}
	
	 @Override
	 protected void onStop() {
		 super.onStop();
		 // Finishing in onStop means that leaving the screen, for example by pressing Home,
		 // discards it rather than keeping it in the back stack.
		 finish();
	 }
	 
}
