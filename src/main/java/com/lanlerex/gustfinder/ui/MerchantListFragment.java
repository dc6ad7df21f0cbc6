/*
 * Shows the merchants from the database as a list and opens a detail dialog for the one tapped.
 * onCreate loads every merchant into values and binds a MerchantAdapter to it. While the fragment
 * is resumed, a receiver forwards each data broadcast to notifyNewData, which reloads values,
 * either all or filtered by the broadcast's flags, and swaps in a fresh adapter. A click reads
 * values by list position, so values must always be the same list the current adapter shows.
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
import com.lanlerex.gustfinder.database.Merchant;
import com.lanlerex.gustfinder.database.MerchantsDataSource;

import java.util.List;

/**
 * Lists every merchant at start. While resumed, it reloads on the "com.lanlerex.gustFinder.newdata"
 * broadcast.
 */
public class MerchantListFragment extends ListFragment {

	public static final String TAG = MerchantListFragment.class.toString();

	private MerchantsDataSource datasource;

	List<Merchant> values;

	/**
	 * An inner, non-static class, so onReceive can call this fragment's notifyNewData directly.
	 */
	public class MerchantDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			boolean[] filterflags = null;

			Bundle bundle = intent.getBundleExtra("com.lanlerex.gustFinder.newdata.bundle");
			// With no bundle, or no "filterFlags" key in it, filterflags stays null and
			// notifyNewData loads every merchant unfiltered.
			if (bundle != null) {
				filterflags = bundle.getBooleanArray("filterFlags");
			} 
			
			notifyNewData(filterflags);
		}

	}

	private MerchantDataReceiver newDataReceiver = new MerchantDataReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		datasource = new MerchantsDataSource(getActivity());

		// The datasource is opened only around each query and closed right after, never held open
		// between calls.
		datasource.open();

		values = datasource.getAllMerchants();

		datasource.close();

		MerchantAdapter adapter = new MerchantAdapter(getActivity(), values);

		// Assign adapter to ListView
		setListAdapter(adapter);
	}

	/**
	 * Reassigns values before building the new adapter from it, keeping onListItemClick's position
	 * lookup in step with what is displayed.
	 */
	public void notifyNewData(boolean[] filterflags) {
		datasource.open();
		
		if (filterflags == null) {
			values = datasource.getAllMerchants();
		} else {
			ListFilter tempFilter = new ListFilter();
			// The raw flag array becomes a throwaway ListFilter; what each index selects is left
			// to setFilterItems.
			tempFilter.setFilterItems(filterflags);
			values = datasource.getFilteredMerchants(tempFilter);
		}
		datasource.close();

		MerchantAdapter adapter = new MerchantAdapter(getActivity(), values);

		// Assign adapter to ListView
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume; broadcasts sent while paused are missed, so the
		// list keeps its old data until the next one.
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
	 * position indexes values directly, which holds because the adapter was built from that same
	 * list.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// show the merchant details in a dialog
		onMerchantSelected(values.get(position));
	}

	public void onMerchantSelected(Merchant selectedMerchant) {

		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();

		// Each tap creates a new dialog under the tag "dialog", with the merchant carried in its
		// arguments.
		DetailDialogFragment.newInstance(selectedMerchant).show(fragmentManager,
				"dialog");
	}

}
