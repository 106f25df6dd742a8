/*
 * Collects the latest stored location of each carrier and maps each carrier id to its server
 * location id. It then asks SubscriberLocationService to sync last locations using that map. When
 * done, it broadcasts an "update_live_location" intent whose "success" extra is true only if no
 * Throwable occurred.
 */
package com.elvania.and.pml.sub.app.tasks;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.LocationExtnData;
import com.elvania.and.pml.sub.service.SubscriberLocationService;

import java.util.ArrayList;
import java.util.HashMap;

public class GetLastLocationTask extends PMLCommonTask {


	public GetLastLocationTask(AppCompatActivity context, boolean showProgress) {
		super(context, showProgress);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			ArrayList<LocationExtnData> lastLocDataForCarriers = new SubscriberLocationService(actContext).getLastLocDataForCarriers();
			HashMap<Integer, Long> carrLocIdMap = new HashMap<Integer, Long>();
			LocationExtnData lastExtnData = null;
			for (int i = 0 ; i < lastLocDataForCarriers.size() ; i++) {
				lastExtnData = lastLocDataForCarriers.get(i);
				// If two entries share a carrier id, the later one in the list overwrites the
				// earlier one in the map.
				carrLocIdMap.put(lastExtnData.getCarrierId(), lastExtnData.getServerLocationId()); 
			}
			new SubscriberLocationService(actContext).syncLastLocationForSubDetails(carrLocIdMap, "N");
			status = 1;
		} catch(Throwable t) {
			status = 2;
		}
		return null;
	}

	@Override
	  protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Intent intent = new Intent("update_live_location");
		intent.putExtra("success", (status == 1));
		// The broadcast is sent on failure too, so receivers must check the success extra.
		actContext.sendBroadcast(intent);
	}
}
