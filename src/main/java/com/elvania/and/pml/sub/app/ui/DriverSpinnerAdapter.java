/*
 * Backs a spinner of drivers whose rows show only names, narrowed by text the user types. The full
 * list is kept as given. getFilter builds a case-insensitive substring match on driver names and
 * publishes the matches as listFiltered, the only list that getView, getCount, getItem and
 * getItemId read. Until a filter result is published, listFiltered is null and the adapter reports
 * no rows.
 */
package com.elvania.and.pml.sub.app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elvania.and.common.vo.DriverData;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;

/**
 * Adapter for the driver spinner, filterable by driver name.
 */
public class DriverSpinnerAdapter extends BaseAdapter implements Filterable {
    ArrayList<DriverData> listAllDrivers;
    /**
     * Null until the first publishResults; replaced as a whole on each filter run.
     */
    ArrayList<DriverData> listFiltered;

    public DriverSpinnerAdapter(ArrayList<DriverData> listAllDrivers) {
        this.listAllDrivers = listAllDrivers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.spinner_row, parent, false);
        }

        // Only called for positions below getCount, which is 0 while listFiltered is null.
        DriverData data = listFiltered.get(position);
        // The root of spinner_row must be a TextView for this cast.
        TextView textView = (TextView) view ;
        textView.setText(data.getDriverName());
        return textView;
    }

    @Override
    public int getCount() {
        return listFiltered != null ? listFiltered.size() : 0;
    }

    @Override
    public DriverData getItem(int position) {
        return listFiltered != null ?  listFiltered.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The driver id serves as the row id.
        return listFiltered != null ?  listFiltered.get(position).getDriverId() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<DriverData> list = new ArrayList<DriverData>();
                // An empty constraint matches every driver; "ra" matches any name containing RA,
                // Ra or ra.
                String matchingString = constraint.toString().toLowerCase();
                for (DriverData item: listAllDrivers) {
                    if ( item.getDriverName().toLowerCase().contains(matchingString) ){
                        list.add(item);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = list;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, so the list is swapped and the change announced in step
                // with drawing.
                listFiltered = (ArrayList<DriverData>)results.values;
                notifyDataSetChanged();
            }
        };
    }

    public ArrayList<DriverData> getAllDrivers() {
        return listAllDrivers;
    }
}
