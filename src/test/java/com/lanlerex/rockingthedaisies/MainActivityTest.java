/*
 * Drives MainActivity against the served feeds through Robolectric. Each test calls startMain,
 * then reads views, the TabHost shadow, dialogs and the pager's list fragments. The helpers find
 * each page's fragment by its pager tag and render rows through the adapter's getView, so they see
 * exactly the names shown. The counts and names asserted, such as 7 merchants and 4 specials, come
 * from the files in stubs/feeds. Several tests replace controller and main, for example after a
 * simulated process death, so later lookups must go through those fields.
 */
package com.lanlerex.rockingthedaisies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.lanlerex.gustfinder.comms.MerchantDataHTTPHelper;
import com.lanlerex.gustfinder.database.ListFilter;
import com.lanlerex.gustfinder.database.MerchantsDataSource;
import com.lanlerex.gustfinder.ui.MapActivity;
import com.pelvazo.rockingthedaisies.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	private ToggleButton toggle(int id) {
		return (ToggleButton) main.findViewById(id);
	}

	/**
	 * Looks the fragment up on every call, so it follows main when a test replaces it.
	 */
	private ListAdapter list(int page) {
		return ((ListFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)).getListAdapter();
	}

	private List<String> rows(int page) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list(page).getCount(); i++) {
			// A null parent is accepted here because the rows are only read, never attached.
			names.add(((TextView) list(page).getView(i, null, null).findViewById(R.id.rowName)).getText().toString());
		}
		return names;
	}

	@Test
	public void startShowsTitleTabsDefaultTogglesAndHintUntilOk() throws Exception {
		startMain();
		assertEquals("Points of Interest", main.getSupportActionBar().getTitle());
		assertEquals("Merchants", shadowOf(shadowOf(main.mTabHost).getSpecByTag("merchants")).getIndicatorLabel());
		assertEquals("Specials", shadowOf(shadowOf(main.mTabHost).getSpecByTag("specials")).getIndicatorLabel());
		ListFilter defaults = new ListFilter();
		assertEquals(defaults.isInfo(), toggle(R.id.toggleButtonInfo).isChecked());
		assertEquals(defaults.isHospitality(), toggle(R.id.toggleButtonHospitality).isChecked());
		assertEquals(defaults.isMyTent(), toggle(R.id.toggleButtonMyTent).isChecked());
		assertEquals(defaults.isWater(), toggle(R.id.toggleButtonWater).isChecked());
		assertEquals(defaults.isEntertainment(), toggle(R.id.toggleButtonEntertainment).isChecked());

		// The hint is shown on the first start because the SeenList preference is not yet set.
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("POI Info", shadowOf(hint).getTitle());
		// Dismissing without OK records nothing, so the next resume builds a new dialog.
		hint.dismiss();
		controller.pause().resume();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(hint, again);
		// OK stores SeenList as true in the PREFS file. From then on resume shows nothing, so the
		// latest dialog is still this one.
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.getSharedPreferences("PREFS", 0).getBoolean("SeenList", false));
		controller.pause().resume();
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(again.isShowing());

		main.findViewById(R.id.home_back_button).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void downloadOnFirstStartAndRefreshKeepsMyTent() throws Exception {
		startMain();
		assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());
		MerchantsDataSource datasource = new MerchantsDataSource(main);
		datasource.openWrite();
		assertEquals(7, datasource.getAllMerchants().size());
		assertEquals(4, datasource.getAllSpecials().size());
		assertFalse(GustFinderPrefs.needDataUpdate(main));
		// A my tent row with tfid "own". The refresh below must keep it, which gives 7 feed
		// merchants plus 1, so 8.
		datasource.createMerchant("My Tent", "18.5", "-33.4", "false", "mytent", "Mine", "own");
		datasource.close();

		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_refresh));
		// The busy bar shows as soon as refresh is chosen, before the looper runs.
		assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar1).getVisibility());
		waitForDownload();
		assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());
		datasource.open();
		assertEquals(8, datasource.getAllMerchants().size());
		assertEquals("My Tent", datasource.getMerchantForName("My Tent").getName());
		assertEquals(4, datasource.getAllSpecials().size());
		datasource.close();
		assertTrue(rows(0).contains("My Tent"));
		assertEquals(4, list(1).getCount());
	}

	@Test
	public void emptyOrFailedFeedStoresNothing() throws Exception {
		startMain();
		MerchantDataHTTPHelper helper = new MerchantDataHTTPHelper(main);
		// An empty or null response returns 1 and leaves the stored 7 merchants and 4 specials as
		// they were.
		assertEquals(1, helper.parseMerchantListJsonResponse(""));
		assertEquals(1, helper.parseSpecialListJsonResponse(null));
		MerchantsDataSource datasource = new MerchantsDataSource(main);
		datasource.open();
		assertEquals(7, datasource.getAllMerchants().size());
		assertEquals(4, datasource.getAllSpecials().size());
		datasource.close();

		// A merchant item missing a key keeps the stored rows, and the specials that follow replace
		// theirs instead of doubling them.
		try {
			helper.parseMerchantListJsonResponse("[{\"name\":\"Half\"}]");
			fail();
		} catch (JSONException expected) {
		}
		// Parsing the served specials feed again returns -1 here.
		assertEquals(-1, helper.parseSpecialListJsonResponse(new String(Files.readAllBytes(Paths.get("stubs/feeds/api/specials")))));
		datasource.open();
		assertEquals(7, datasource.getAllMerchants().size());
		assertEquals(4, datasource.getAllSpecials().size());
		datasource.close();
	}

	/**
	 * Clicks with the position as both position and id, then idles so the detail fragment, tagged
	 * "dialog", is committed before it is fetched.
	 */
	private AlertDialog tapRow(int page, int position) {
		ListFragment fragment = (ListFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		View row = list(page).getView(position, null, fragment.getListView());
		fragment.getListView().performItemClick(row, position, position);
		idle();
		return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog"))
				.getDialog();
	}

	/** Ends the activity as a killed process does and starts a new one from its parcelled state. */
	private AlertDialog dialogAfterProcessDeath() {
		// Sending the saved bundle through a Parcel keeps only what was parcelled, so the rebuilt
		// dialog must restore itself from its saved state.
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved).pause().stop().destroy();
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		controller = Robolectric.buildActivity(MainActivity.class).setup(Bundle.CREATOR.createFromParcel(parcel));
		main = controller.get();
		idle();
		return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog"))
				.getDialog();
	}

	@Test
	public void merchantRowOpensDetailDialogWithNavigate() throws Exception {
		startMain();
		// Row 1 of the merchants page is Dance Tent, which carries the entertainment icon.
		View row = list(0).getView(1, null, null);
		assertEquals("Dance Tent", ((TextView) row.findViewById(R.id.rowName)).getText().toString());
		assertEquals(R.drawable.entertainment, shadowOf(((ImageView) row.findViewById(R.id.rowIcon)).getDrawable())
				.getCreatedFromResId());
		AlertDialog dialog = tapRow(0, 1);
		assertEquals("Dance Tent", shadowOf(dialog).getTitle());
		assertEquals("DJs all night.", ((TextView) dialog.findViewById(R.id.textDescription)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent navigate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navigate.getAction());
		// Latitude and longitude are printed with five decimals, latitude first, zoom 17. The
		// query repeats the point with the merchant name in parentheses.
		assertEquals("geo:-33.48110,18.52560?z=17&q=-33.48110,18.52560(Dance Tent)", navigate.getDataString());

		// Reopens the detail dialog so that a "dialog" fragment exists in the state that is saved.
		tapRow(0, 1);
		assertEquals("DJs all night.", ((TextView) dialogAfterProcessDeath().findViewById(R.id.textDescription))
				.getText().toString());

		dialog = tapRow(0, 0);
		// The negative button closes the dialog without starting anything.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void specialRowOpensDialogTitledWithItsMerchant() throws Exception {
		startMain();
		assertEquals(List.of("Cheeseburger", "Flat White", "Glow Sticks", "Bottled Water"), rows(1));
		AlertDialog dialog = tapRow(1, 1);
		// A special's dialog is titled with its merchant's name. Its prices trace as 24.00 down to
		// 18.00, and 6 / 24 = 25% off.
		assertEquals("Green Coffee Co", shadowOf(dialog).getTitle());
		assertEquals("Flat White", ((TextView) dialog.findViewById(R.id.textItemName)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.textSpecialPrice)).getText().toString()
				.matches("Special price: R ?18[.,]00 \\(less 25%\\)"));
		assertTrue(((TextView) dialog.findViewById(R.id.textRegularPrice)).getText().toString()
				.matches("Regular price: R ?24[.,]00"));
		assertEquals("Special runs from 17 Dec to 19 Dec",
				((TextView) dialog.findViewById(R.id.textTime)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("geo:-33.48060,18.52310?z=17&q=-33.48060,18.52310(Green Coffee Co)",
				shadowOf(main).getNextStartedActivity().getDataString());

		tapRow(1, 1);
		assertEquals("Green Coffee Co", shadowOf(dialogAfterProcessDeath()).getTitle());
	}

	@Test
	public void togglesFilterBothLists() throws Exception {
		startMain();
		// Hospitality off removes Daisy Burgers, leaving 5 of 7 merchants. The specials page also
		// drops Cheeseburger and Flat White, so specials follow their merchant's type.
		toggle(R.id.toggleButtonHospitality).performClick();
		idle();
		assertEquals(5, rows(0).size());
		assertFalse(rows(0).contains("Daisy Burgers"));
		assertEquals(List.of("Glow Sticks", "Bottled Water"), rows(1));
		toggle(R.id.toggleButtonHospitality).performClick();
		// Hospitality is back on and water is off, so only Bottled Water leaves the specials.
		toggle(R.id.toggleButtonWater).performClick();
		idle();
		assertEquals(List.of("Cheeseburger", "Flat White", "Glow Sticks"), rows(1));
	}

	/**
	 * An orientation event whose second value, the pitch, is the only one set.
	 */
	private static android.hardware.SensorEvent tilt(float pitch) {
		return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
				.setValues(new float[] { 0, pitch, 0 }).build();
	}

	@Test
	public void mapRoundTripAndTiltSwitch() throws Exception {
		startMain();
		// Water is switched off before the map opens. The map's own water toggle starts unchecked,
		// so the filter travels in the intent.
		toggle(R.id.toggleButtonWater).performClick();
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_map));
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MapActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(GustAppConstants.REQUEST_MAP, request.requestCode);

		MapActivity map = Robolectric.buildActivity(MapActivity.class, request.intent).setup().get();
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
		// 6 markers means the 7 merchants minus the water merchant; 15 is the zoom the map opens
		// at.
		assertEquals(6, googleMap.getMarkers().size());
		assertEquals(15f, googleMap.getCamera().zoom, 0f);
		assertFalse(((ToggleButton) map.findViewById(R.id.toggleButtonWater)).isChecked());
		map.findViewById(R.id.toggleButtonEntertainment).performClick();
		// Entertainment off leaves 4 markers, and the first of them carries the hospitality pin.
		assertEquals(4, googleMap.getMarkers().size());
		assertEquals(R.drawable.pin_hospitality, googleMap.getMarkers().get(0).icon.resourceId);

		map.findViewById(R.id.home_back_button).performClick();
		assertTrue(map.isFinishing());
		// Robolectric does not hand the result back on its own, so it is delivered to main by
		// hand. idleFor then runs tasks delayed up to 200 ms.
		shadowOf(main).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Main adopts the map's filter: water and entertainment off, hospitality on, 4 merchant
		// rows.
		assertFalse(toggle(R.id.toggleButtonWater).isChecked());
		assertFalse(toggle(R.id.toggleButtonEntertainment).isChecked());
		assertTrue(toggle(R.id.toggleButtonHospitality).isChecked());
		assertEquals(4, rows(0).size());

		// Left by the back image: level does not reopen the map until held upright again.
		main.onSensorChanged(tilt(5));
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		// A pitch of -85 counts as upright here. Going level again after it, at 5, opens the map.
		main.onSensorChanged(tilt(-85));
		main.onSensorChanged(tilt(5));
		request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MapActivity.class.getName(), request.intent.getComponent().getClassName());

		MapActivity second = Robolectric.buildActivity(MapActivity.class, request.intent).setup().get();
		// A pitch of 80 finishes the map with isNotBackButton true, which sets this exit apart
		// from the back image.
		second.onSensorChanged(tilt(80));
		assertTrue(second.isFinishing());
		assertTrue(shadowOf(second).getResultIntent().getBooleanExtra("isNotBackButton", false));
		MapActivity third = Robolectric.buildActivity(MapActivity.class, request.intent).setup().get();
		// The list menu item also finishes the map.
		assertTrue(shadowOf(third).clickMenuItem(R.id.action_list));
		assertTrue(third.isFinishing());
	}

	@Test
	public void aboutShowsVersionFromManifest() throws Exception {
		startMain();
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_about));
		// "1.0 (1)" is the manifest's version name followed by its version code.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("version 1.0 (1)."));
	}

	@Test
	public void tabsAndPagerStayInStepAcrossRecreation() throws Exception {
		startMain();
		// Tab and pager move together in both directions: choosing the tab moves the pager, and
		// moving the pager selects the tab.
		main.mTabHost.setCurrentTabByTag("specials");
		assertEquals(1, main.mViewPager.getCurrentItem());
		main.mViewPager.setCurrentItem(0);
		assertEquals("merchants", main.mTabHost.getCurrentTabTag());
		main.mViewPager.setCurrentItem(1);
		// After recreation, page 1 and the specials tab are both restored.
		controller.recreate();
		main = controller.get();
		assertEquals("specials", main.mTabHost.getCurrentTabTag());
		assertEquals(1, main.mViewPager.getCurrentItem());
	}
}
