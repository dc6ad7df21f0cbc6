/*
 * Shows the specials from the database as a list and opens a special's dialog when tapped.
 * onCreate reads every special through MerchantsDataSource and binds a SpecialsAdapter. A
 * receiver, live only between onResume and onPause, passes each data broadcast's flags to
 * notifyNewData, which requeries and replaces the adapter. Clicks look up values by position, so
 * values and the shown adapter must stay the same list.
 */
package com.lanlerex.gustfinder.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.lanlerex.gustfinder.database.ListFilter;
import com.lanlerex.gustfinder.database.MerchantsDataSource;
import com.lanlerex.gustfinder.database.Special;

import java.util.List;

/**
 * Lists every special at start. While resumed, it reloads on the same
 * "com.lanlerex.gustFinder.newdata" broadcast as the merchant list.
 */
public class SpecialListFragment extends ListFragment {

	public static final String TAG = SpecialListFragment.class.toString();

	private MerchantsDataSource datasource;

	List<Special> values;

	/**
	 * Non-static inner class, so it can call the enclosing fragment's notifyNewData.
	 */
	public class SpecialsDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			boolean[] filterflags = null;

			Bundle bundle = intent
					.getBundleExtra("com.lanlerex.gustFinder.newdata.bundle");
			// A missing bundle or missing "filterFlags" key leaves filterflags null, which reloads
			// all specials without filtering.
			if (bundle != null) {
				filterflags = bundle.getBooleanArray("filterFlags");
			}

			notifyNewData(filterflags);
		}

	}

	private SpecialsDataReceiver newDataReceiver = new SpecialsDataReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		datasource = new MerchantsDataSource(getActivity());

		// Opened for this single query and closed straight after.
		datasource.open();

		values = datasource.getAllSpecials();

		datasource.close();

		SpecialsAdapter adapter = new SpecialsAdapter(getActivity(), values);

		// Assign adapter to ListView
		setListAdapter(adapter);
	}

	/**
	 * The flags, when present, go through a temporary ListFilter to getFilteredSpecials; values is
	 * replaced before the new adapter is built from it.
	 */
	public void notifyNewData(boolean[] filterflags) {
		datasource.open();

		if (filterflags == null) {
			values = datasource.getAllSpecials();
		} else {
			ListFilter tempFilter = new ListFilter();
			tempFilter.setFilterItems(filterflags);
			values = datasource.getFilteredSpecials(tempFilter);
		}
		datasource.close();

		SpecialsAdapter adapter = new SpecialsAdapter(getActivity(), values);

		// Assign adapter to ListView
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		// Undoes the onResume registration, so broadcasts arriving while paused are lost and the
		// list keeps its earlier contents.
		getActivity().unregisterReceiver(newDataReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter(
				"com.lanlerex.gustFinder.newdata");
		getActivity().registerReceiver(newDataReceiver, filter);
		super.onResume();
	}

	/**
	 * Relies on values matching the adapter's rows, since position is used as the index.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		onSpecialSelected(values.get(position));
	}

	public void onSpecialSelected(Special selectedSpecial) {

		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();

		// A new dialog fragment is made per tap, tagged "dialog", carrying the special in its
		// arguments.
		SpecialDialogFragment.newInstance(selectedSpecial).show(fragmentManager,
				"dialog");
	}
}
