/*
 * Binds equipment rows from a database cursor into two-line list items, with the asset number on
 * top and the description and serial number below. newView caches both text views in a ViewHolder
 * tag, so bindView, which runs for every row shown, fills them without new lookups.
 */
package com.synorel.sigilo.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class EquipmentListCursorAdapter extends CursorAdapter {

	private class ViewHolder {
		TextView equimentAssetNumber;
		TextView equipmentSubView;

	}

	public EquipmentListCursorAdapter(Context context, Cursor c) {

		// Flag 0 asks for neither automatic requery nor a content observer, so the list changes
		// only when the caller supplies a new cursor.
		super(context, c, 0);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View retView = LayoutInflater.from(context).inflate(
				android.R.layout.simple_list_item_2, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.equimentAssetNumber = (TextView) retView
				.findViewById(android.R.id.text1);
		holder.equipmentSubView = (TextView) retView
				.findViewById(android.R.id.text2);
		retView.setTag(holder);

		return retView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ViewHolder holder = (ViewHolder) view.getTag();

		holder.equimentAssetNumber.setText("Asset: "
				+ cursor.getString(cursor
						.getColumnIndex("ASSET_NUMBER")));

		String subText = "Description: ";

		subText += cursor.getString(cursor
				.getColumnIndex("NAME"));
		subText += "\nSerial Number: ";

		subText += cursor
				.getString(cursor
						.getColumnIndex("SERIAL_NUMBER"));

		holder.equipmentSubView.setText(subText);
	}

}
