package com.synorel.sigilo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synorel.sigilo.R;

import java.util.ArrayList;

/**
 * Draws the menu rows (icon and title) of the menu screens from the given cell layout. Rows whose
 * item is not enabled are greyed out but still reach the click listener (the menu checks the level).
 */
public class MenuListViewAdapter extends ArrayAdapter<SigiloMenuItem> {
    private final LayoutInflater inflater;
    private final int cellLayout;

    public MenuListViewAdapter(LayoutInflater inflater, Context context, int cellLayout, ArrayList<SigiloMenuItem> items) {
        super(context, cellLayout, items);
        this.inflater = inflater;
        this.cellLayout = cellLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(cellLayout, parent, false);
        SigiloMenuItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.imageViewMenuIcon)).setImageDrawable(item.icon);
        ((TextView) view.findViewById(R.id.textViewMenuTitle)).setText(item.title);
        view.setEnabled(item.enabled);
        view.setAlpha(item.enabled ? 1f : 0.4f);
        return view;
    }
}
