/*
 * Binds each special to a list_row. The base ArrayAdapter inflates or reuses the row and writes
 * the special's toString() into rowName. getView then overwrites that text with the item name and
 * sets the icon the special gives for false.
 */
package com.lanlerex.gustfinder.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.rockingthedaisies.R;
import com.lanlerex.gustfinder.database.Special;

import java.util.List;

/**
 * One row per special, in the list's order: its merchant's list icon and the item name.
 */
public class SpecialsAdapter extends ArrayAdapter<Special> {

	public SpecialsAdapter(Context context, List<Special> values) {
		super(context, R.layout.list_row, R.id.rowName, values);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fills rowName from toString(), so the setText below must come after this call or the
		// item name would be replaced.
		View row = super.getView(position, convertView, parent);
		Special special = getItem(position);
		((TextView) row.findViewById(R.id.rowName)).setText(special.getItemName());
		((ImageView) row.findViewById(R.id.rowIcon)).setImageResource(special.getIconResource(false));
		return row;
	}
}
