/*
 * Lists each vehicle with its meter reading, highlights readings not yet sent, lets the user
 * narrow the list with the filter box, and can start a sync of unsent readings. Every full reload
 * goes through setAdapter, which asks VehicleMeterReadingService for the list matching the filter
 * text and installs a new VehicleListAdapter. That reload runs on create, on each resume, and on
 * each local "mrSynced" broadcast received while the activity is resumed. Typing in the filter box
 * instead runs the adapter's Filter, which queries the service again off the UI thread and swaps
 * the adapter's list. Tapping a row opens AddVehicleMeterReadingActivity with that row's data.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvania.and.common.service.VehicleMeterReadingData;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.sub.service.AndroidServiceManager;
import com.elvania.and.pml.sub.service.VehicleMeterReadingService;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;

public class VehicleMeterReadingsListActivity extends PMLCommonActivity {
    RecyclerView rvVehicleList;
    EditText etVehicleFilter;
    TextView tvNoResultFound;

    /**
     * Rebuilds the list when a local "mrSynced" broadcast arrives, so rows turn from red to black
     * after a sync. It only receives between onResume and onPause.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setAdapter();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_meter_readings_list);
        setToolbar(true, "Meter Reading");

        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows readings changed while the activity was paused,
        // including any sync notices missed while the receiver was unregistered.
        setAdapter();
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("mrSynced"));
    }

    @Override
    protected void onPause() {
        // Each registration made in onResume is matched by this unregistration, so the receiver is
        // never registered twice with LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    private void initLayout() {
        tvNoResultFound = (TextView) findViewById(R.id.tvNoResultFound);
        etVehicleFilter = (EditText) findViewById(R.id.etVehicleFilter);
        rvVehicleList = (RecyclerView) findViewById(R.id.rvVehicleList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvVehicleList.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.rv_divider));
        rvVehicleList.addItemDecoration(itemDecoration);

        // This must run after etVehicleFilter is assigned, because setAdapter reads its text. It
        // must also run before the text watcher below is added, because afterTextChanged casts the
        // current adapter and calls it.
        setAdapter();

        View btnSyncData2Cloud = findViewById(R.id.btnSyncData2Cloud);
        btnSyncData2Cloud.setVisibility(View.VISIBLE);
        btnSyncData2Cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VehicleMeterReadingService mrService = new VehicleMeterReadingService(context);
                // Sync is started only when the service reports unsent readings. Otherwise the
                // user is told there is nothing to send and no sync service call is made.
                if (mrService.isUnsentMeterReadingDataAvailable()) {
                    AndroidServiceManager manager = new AndroidServiceManager(context);
                    manager.appDataSyncService_start(0, true);
                    AndroidToastUtil.showToast(VehicleMeterReadingsListActivity.this, "Meter reading data syncing started.");
                } else {
                    AndroidToastUtil.showToast(VehicleMeterReadingsListActivity.this, "No data available for sync.");
                }
            }
        });

        etVehicleFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The adapter is fetched at edit time rather than held in a field, because
                // setAdapter replaces it on every reload.
                VehicleListAdapter adapter = (VehicleListAdapter) rvVehicleList.getAdapter();
                adapter.getFilter().filter(s.toString());
            }
        });
    }

    /**
     * Builds a fresh adapter from a service query for the trimmed filter text, so a reload after
     * resume or sync keeps the user's current filter.
     */
    private void setAdapter() {
        VehicleMeterReadingService dService = new VehicleMeterReadingService(context);
        ArrayList<VehicleMeterReadingData> list = dService.getVehicleMeterReadingList(etVehicleFilter.getText().toString().trim());
        VehicleListAdapter adapter = new VehicleListAdapter(list);
        rvVehicleList.setAdapter(adapter);
    }

    /**
     * The filter does not narrow the list in memory. It replaces the whole list with the result of
     * a new service query for the typed pattern.
     */
    class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder> implements Filterable {
        ArrayList<VehicleMeterReadingData> listVehicles;

        public VehicleListAdapter(ArrayList<VehicleMeterReadingData> listVehicles){
            this.listVehicles = listVehicles;
        }

        @Override
        public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_meter_reading, parent, false);
            return new VehicleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VehicleViewHolder holder, int position) {
            VehicleMeterReadingData vmrData = listVehicles.get(position);
            holder.tvVehicleName.setText(vmrData.getVehicleName());
            // A reading of 0 or below shows as " - ". Otherwise the value gets a unit, for example
            // 1520 becomes "1520 km".
            holder.tvMeterReading.setText(vmrData.getMeterReading() > 0 ? vmrData.getMeterReading()+" km" : " - ");

            // Readings saved on the device but not yet sent are shown in red
            int textColor = Color.BLACK;
            if (vmrData.getAppId() > 0 && !"Y".equalsIgnoreCase(vmrData.getSentStatus())) {
                textColor = Color.RED;
            }
            // Both colours are set on every bind, black included, because a recycled holder would
            // otherwise keep the red of the row it showed before.
            holder.tvVehicleName.setTextColor(textColor);
            holder.tvMeterReading.setTextColor(textColor);
        }

        @Override
        public int getItemCount() {
            return listVehicles.size();
        }

        @Override
        public Filter getFilter() {
            return filterVehicle;
        }

        private Filter filterVehicle = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence filterPattern) {
                FilterResults results = new FilterResults();
                VehicleMeterReadingService dService = new VehicleMeterReadingService(context);
                results.values = dService.getVehicleMeterReadingList(filterPattern.toString());
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread. The new list replaces the old one, the
                // whole RecyclerView rebinds, and the empty-result message shows for a null or
                // empty list.
                listVehicles = (ArrayList<VehicleMeterReadingData>) results.values;
                notifyDataSetChanged();
                tvNoResultFound.setVisibility(listVehicles == null || listVehicles.size() <= 0 ? View.VISIBLE : View.GONE);
            }
        };

        private class VehicleViewHolder extends RecyclerView.ViewHolder {
            TextView tvVehicleName;
            TextView tvMeterReading;
            public VehicleViewHolder(View vi) {
                super(vi);
                tvVehicleName = (TextView) vi.findViewById(R.id.tvVehicleName);
                tvMeterReading = (TextView) vi.findViewById(R.id.tvMeterReading);
                vi.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(VehicleMeterReadingsListActivity.this, AddVehicleMeterReadingActivity.class);
                                // NO_POSITION (-1) is returned when the holder no longer maps to
                                // an adapter item, for example between notifyDataSetChanged and
                                // the next layout. Returning early avoids listVehicles.get(-1).
                                int position = getAdapterPosition();
                                if (position == RecyclerView.NO_POSITION) {
                                    return;
                                }
                                // The tapped reading is handed to the edit screen as an extra, and
                                // the fade pair replaces the default activity transition.
                                intent.putExtra("meterReadingData", listVehicles.get(position));
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        });
            }
        }
    }
}
