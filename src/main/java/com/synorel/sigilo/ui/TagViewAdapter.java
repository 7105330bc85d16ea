/*
 * Serves a fixed pair of arrays to an expandable list. Counts, items and views all read the arrays
 * directly, so children must have at least as many rows as groupNames has entries.
 */
package com.synorel.sigilo.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

/**
 * Expandable list of group titles, each with one text row per child string. groupNames[i] heads
 * children[i].
 */
public class TagViewAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private final String[] groupNames;
	private final String[][] children;

	public TagViewAdapter(LayoutInflater inflater, String[] groupNames, String[][] children) {
		this.inflater = inflater;
		this.groupNames = groupNames;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groupNames.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupNames[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as ids. With hasStableIds true, this holds only while the arrays are not
		// changed in place.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, so child 0 of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Both view methods reuse convertView and fill android.R.id.text1 of the platform layouts.
		View view = convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(groupNames[groupPosition]);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(children[groupPosition][childPosition]);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false keeps child rows from taking clicks.
		return false;
	}
}
