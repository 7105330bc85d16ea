/*
 * Inflates the row layout given to the constructor when no recycled row is passed. It then fills
 * that row's two text views from the Option at the position.
 */
package com.synorel.sigilo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synorel.sigilo.R;
import com.synorel.sigilo.util.Option;

import java.util.List;

/**
 * Shows each Option's name and description in the given row layout (file_view).
 */
public class FileArrayAdapter extends ArrayAdapter<Option> {

	private final int layoutId;

	public FileArrayAdapter(Context context, int layoutId, List<Option> options) {
		super(context, layoutId, options);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// The parent is passed with attachToRoot false, so the layout's parameters apply but
			// the list view adds the row itself.
			view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		}
		Option option = getItem(position);
		((TextView) view.findViewById(R.id.fileName)).setText(option.getName());
		((TextView) view.findViewById(R.id.fileData)).setText(option.getData());
		return view;
	}
}
