/*
 * Starts MainActivity under Robolectric and polls the main looper until the busy bar hides. It
 * then prints the action bar title and any hint dialog that is still showing. Next come the tab
 * labels, with the current tab in brackets, and each category toggle with its state. Last come the
 * row names of both pager pages, rendered through their list adapters.
 */
package com.lanlerex.rockingthedaisies;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelvazo.rockingthedaisies.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches MainActivity as the launcher does, lets the feed download finish and prints
 * the main screen. Run by the README's start command, with the feed setting pointed at stubs/feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View busyBar = activity.findViewById(R.id.progressBar1);
		// Bounded to 200 passes of 50 ms, about 10 s. If the bar is still visible after that,
		// printing goes ahead with whatever has loaded. The sleep gives the download time to
		// progress off the main thread, and idle() runs the main-thread work it has posted.
		for (int i = 0; i < 200 && busyBar.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("=== " + activity.getSupportActionBar().getTitle() + " ===");
		// Gives null when no dialog has been shown, so the null check must stay ahead of
		// isShowing().
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		if (hint != null && hint.isShowing()) {
			System.out.println("[dialog " + shadowOf(hint).getTitle() + ": " + shadowOf(hint).getMessage() + "]");
		}
		// Robolectric keeps the tabs in its TabHost shadow rather than as TabWidget views.
		StringBuilder line = new StringBuilder("Tabs:");
		for (String tag : new String[] { "merchants", "specials" }) {
			String label = shadowOf(shadowOf(activity.mTabHost).getSpecByTag(tag)).getIndicatorLabel();
			// Brackets the current tab's label, for example "Tabs: [Merchants] Specials" when the
			// merchants tab is selected.
			line.append(" ").append(tag.equals(activity.mTabHost.getCurrentTabTag()) ? "[" + label + "]" : label);
		}
		System.out.println(line);
		line = new StringBuilder("Toggles:");
		for (int id : new int[] { R.id.toggleButtonInfo, R.id.toggleButtonHospitality, R.id.toggleButtonMyTent,
				R.id.toggleButtonWater, R.id.toggleButtonEntertainment }) {
			ToggleButton toggle = (ToggleButton) activity.findViewById(id);
			line.append(" ").append(toggle.getText()).append(toggle.isChecked() ? " (on)" : " (off)");
		}
		System.out.println(line);
		for (int page = 0; page < 2; page++) {
			// FragmentPagerAdapter uses this tag form for the fragment at a position, so page 0 is
			// the merchants list and page 1 the specials list.
			ListFragment list = (ListFragment) activity.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
			ListAdapter adapter = list.getListAdapter();
			System.out.println(page == 0 ? "Merchants list:" : "Specials list:");
			for (int i = 0; i < adapter.getCount(); i++) {
				// A null convertView makes the adapter inflate a fresh row for each position
				// instead of recycling one.
				View row = adapter.getView(i, null, list.getListView());
				System.out.println("  " + ((TextView) row.findViewById(R.id.rowName)).getText());
			}
		}
	}
}
