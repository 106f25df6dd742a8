package com.elvania.and.pml.sub.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.service.AppService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.Date;

/**
 * App settings: notification sound on or off, the notification tone, and how many minutes before
 * the bus arrives the ETA notification plays (for subscribers with ETA support).
 */
public class SettingsActivity extends PMLCommonActivity {

	/** ETA alarms start 20 minutes before the expected time, so larger values would never fire. */
	private static final String[] ETA_MINUTES = {"5", "10", "15", "20"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		setToolbar(true, "App Settings");

		CheckBox cbSound = (CheckBox) findViewById(R.id.cbNotificationSound);
		// Only "N" turns the sound off, as CommunicationService reads it.
		cbSound.setChecked(!"N".equalsIgnoreCase(PMLAppCache.getAppState(context).getNotificationSound()));
		cbSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppService appService = new AppService(context);
				appService.updateNotificationSoundSetting(isChecked ? "Y" : "N");
				// As for a new tone: a new channel id, so the next channel has the current sound.
				appService.updateNotifChannelId(new Date().getTime());
			}
		});
		showRingtoneName();
		initEtaSetting();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	private void initEtaSetting() {
		AppGenericData subscriberCfg = PMLAppCache.getSubscriberConfig(context);
		if (subscriberCfg == null || !"Y".equals(subscriberCfg.getEtaSupport())) {
			findViewById(R.id.layoutEtaSetting).setVisibility(View.GONE);
			return;
		}
		// 0 means not set, and ETAService then uses 5 minutes.
		final int current = subscriberCfg.getEtaNotificationConfig() == 0 ? 5 : subscriberCfg.getEtaNotificationConfig();
		Spinner spinner = (Spinner) findViewById(R.id.spinnerEtaTime);
		spinner.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_row, ETA_MINUTES));
		for (int i = 0; i < ETA_MINUTES.length; i++) {
			if (ETA_MINUTES[i].equals(String.valueOf(current))) {
				spinner.setSelection(i);
			}
		}
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int minutes = AppUtil.parseInt(ETA_MINUTES[position]);
				if (minutes != PMLAppCache.getSubscriberConfig(context).getEtaNotificationConfig()) {
					new SubscriberUserService(context).updateEtaNotificationTime(minutes);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void showRingtoneName() {
		String uri = PMLAppCache.getAppState(context).getCustomRingtoneUri();
		String name = "Default";
		try {
			if (AppUtil.isNotBlank(uri)) {
				name = RingtoneManager.getRingtone(context, Uri.parse(uri)).getTitle(context);
			}
		} catch (Throwable t) {
		}
		((TextView) findViewById(R.id.tvRingtone)).setText(name);
	}

	public void onClickRingtone(View view) {
		String uri = PMLAppCache.getAppState(context).getCustomRingtoneUri();
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Notification Tone");
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, AppUtil.isNotBlank(uri) ? Uri.parse(uri) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		startActivityForResult(intent, REQCODE_Ringtone);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQCODE_Ringtone && resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			AppService appService = new AppService(context);
			appService.updateCustomRingtoneUri(uri != null ? uri.toString() : "");
			// A channel keeps the sound it was created with, so a new channel id makes
			// CommunicationService create one with the new tone.
			appService.updateNotifChannelId(new Date().getTime());
			showRingtoneName();
		}
	}
}
