/*
 * Backs an ExpandableListView with three collections that must stay aligned: the header list sets
 * the group order, the map gives each header's child strings, and idleList, indexed like the
 * headers, marks live trips. Groups show the tag and a live marker; children show one text line
 * each.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elvania.pml.user.ui.R;

import java.util.HashMap;
import java.util.List;

/**
 * Trips as groups (their tags), each with the report entries as children. A trip whose idle flag
 * is 1 has no end time yet and is marked live.
 */
public class TripExpandableListAdapter extends BaseExpandableListAdapter {

	Context context;
	List<String> listDataHeader;
	/**
	 * Looked up by header string, so every header needs a key here, or getChildrenCount and
	 * getChild throw. Duplicate headers share one child list.
	 */
	HashMap<String, List<String>> listDataChild;
	/**
	 * May be shorter than listDataHeader: groups past its end count as not live.
	 */
	List<Integer> idleList;
	LayoutInflater inflater;

	public TripExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listDataChild, List<Integer> idleList) {
		this.context = context;
		this.listDataHeader = listDataHeader;
		this.listDataChild = listDataChild;
		this.idleList = idleList;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listDataChild.get(listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions are used as ids, and hasStableIds is false because they change when the lists
		// change.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.trip_expandable_list_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvTripTag)).setText((String) getGroup(groupPosition));
		// The bounds check gives a short list a safe default, e.g. 3 headers and idleList [0,1]:
		// group 2 is not live.
		boolean live = groupPosition < idleList.size() && idleList.get(groupPosition) == 1;
		// Both states are set because a recycled view may still show the previous group's marker.
		convertView.findViewById(R.id.tvTripLive).setVisibility(live ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.trip_expandable_list_child, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvTripReportItem)).setText((String) getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
