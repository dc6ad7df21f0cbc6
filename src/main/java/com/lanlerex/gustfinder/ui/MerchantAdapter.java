package com.lanlerex.gustfinder.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pelvazo.rockingthedaisies.R;
import com.lanlerex.gustfinder.database.Merchant;

import java.util.List;

/**
 * One row per merchant, in the list's order: its list icon and its name.
 */
public class MerchantAdapter extends ArrayAdapter<Merchant> {

	public MerchantAdapter(Context context, List<Merchant> values) {
		super(context, R.layout.list_row, R.id.rowName, values);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// ArrayAdapter has already set the name, which is Merchant.toString().
		((ImageView) row.findViewById(R.id.rowIcon)).setImageResource(getItem(position).getIconResource(false));
		return row;
	}
}
