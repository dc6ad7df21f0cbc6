/*
 * Unit tests for the data rules under Robolectric. The select helper turns six flags into a
 * ListFilter and returns the names getFilteredMerchants yields for it, in that order. The update
 * check is exercised through both GustFinderPrefs and MerchantsDataSource. The preference tests
 * write the stored fetch time directly to probe the one-day boundary. The parcel test rewinds a
 * Parcel between writing and reading, as a real hand-off between activities would need.
 */
package com.lanlerex.gustfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.lanlerex.gustfinder.database.ListFilter;
import com.lanlerex.gustfinder.database.Merchant;
import com.lanlerex.gustfinder.database.MerchantsDataSource;
import com.lanlerex.gustfinder.database.Special;
import com.lanlerex.gustfinder.utils.ValuesListParcle;
import com.lanlerex.rockingthedaisies.GustFinderPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the jobs rest on: the category filter, the daily update check, a special's texts and
 * the parcels that carry merchants to the map and back.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Robolectric gives each test a fresh application, so the preferences and database these tests
	 * use start empty; the first needDataUpdate assertion relies on that.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Flags follow the order in the comment inside queryMerchantSelectsByTypeAndCurated; the array
	 * is handed to the filter as given.
	 */
	private List<String> select(MerchantsDataSource datasource, boolean[] flags) {
		ListFilter filter = new ListFilter();
		filter.setFilterItems(flags);
		List<String> names = new ArrayList<String>();
		for (Merchant merchant : datasource.getFilteredMerchants(filter)) {
			names.add(merchant.getName());
		}
		return names;
	}

	@Test
	public void queryMerchantSelectsByTypeAndCurated() {
		MerchantsDataSource datasource = new MerchantsDataSource(context);
		datasource.openWrite();
		// Each row is name, type and curated flag, and the name is reused as the last argument.
		// The default filter's flags select all seven rows.
		String[][] rows = { { "Stage", "entertainment", "false" }, { "Club", "entertainment", "true" },
				{ "Grill", "hospitality", "true" }, { "Tap", "water", "false" }, { "Desk", "info", "false" },
				{ "Help", "info", "true" }, { "Camp", "mytent", "false" } };
		for (String[] row : rows) {
			datasource.createMerchant(row[0], "18.5", "-33.4", row[2], row[1], "", row[0]);
		}
		// entertainment, hospitality, water, curated, info, my tent
		assertEquals(List.of("Stage", "Club", "Grill", "Tap", "Desk", "Help", "Camp"),
				select(datasource, new ListFilter().getFilterItems()));
		// Entertainment off drops Stage and Club. Curated off adds no curated condition, so the
		// other five types all remain.
		assertEquals(List.of("Grill", "Tap", "Desk", "Help", "Camp"),
				select(datasource, new boolean[] { false, true, true, false, true, true }));
		// With curated on alongside every type, only the three rows flagged true pass: Club, Grill
		// and Help.
		assertEquals(List.of("Club", "Grill", "Help"),
				select(datasource, new boolean[] { true, true, true, true, true, true }));
		assertEquals(List.of("Club"), select(datasource, new boolean[] { true, false, false, true, false, false }));
		// Curated with all five types off keeps only the curated condition; with some on, their types.
		assertEquals(List.of("Club", "Grill", "Help"),
				select(datasource, new boolean[] { false, false, false, true, false, false }));
		// Curated with info and my tent keeps Help. Desk is not curated, and Camp is a my tent row
		// that is not curated.
		assertEquals(List.of("Help"), select(datasource, new boolean[] { false, false, false, true, true, true }));
		// new boolean[6] is all false, so every type is off and nothing matches.
		assertEquals(List.of(), select(datasource, new boolean[6]));
		datasource.close();
	}

	@Test
	public void createFilterFromMerchantsTurnsOnOnlyTheirTypes() {
		Merchant water = new Merchant();
		water.setPoiType("Water");
		Merchant tent = new Merchant();
		tent.setPoiType("mytent");
		ListFilter filter = new ListFilter();
		filter.setGust(true);
		// The water merchant's type is given as "Water", so the test expects the type match to
		// ignore case. isGust, set beforehand, is expected to stay on.
		filter.createFilterFromMerchants(List.of(water, tent));
		assertTrue(filter.isWater() && filter.isMyTent() && filter.isGust());
		assertFalse(filter.isEntertainment() || filter.isHospitality() || filter.isInfo());
	}

	@Test
	public void needDataUpdateWhenNeverFetchedStaleOrEmpty() {
		assertTrue(GustFinderPrefs.needDataUpdate(context));
		GustFinderPrefs.setLastDataFetchDate(context);
		assertFalse(GustFinderPrefs.needDataUpdate(context));
		// The stored fetch date is in seconds. 86000 s is under a day of 86400 s and 86500 s is
		// over it, so the staleness limit falls between them.
		long now = System.currentTimeMillis() / 1000;
		context.getSharedPreferences("GustFinderPreferences", 0).edit().putLong("lastfetchdate", now - 86000).commit();
		assertFalse(GustFinderPrefs.needDataUpdate(context));
		context.getSharedPreferences("GustFinderPreferences", 0).edit().putLong("lastfetchdate", now - 86500).commit();
		assertTrue(GustFinderPrefs.needDataUpdate(context));

		GustFinderPrefs.setLastDataFetchDate(context);
		MerchantsDataSource datasource = new MerchantsDataSource(context);
		// Even straight after a recorded fetch, the datasource reports an update as needed while
		// it holds no merchants; one merchant is enough to make it false.
		assertTrue(datasource.needDataUpdate(context));
		datasource.openWrite();
		datasource.createMerchant("Stage", "18.5", "-33.4", "false", "entertainment", "", "e1");
		assertFalse(datasource.needDataUpdate(context));
	}

	@Test
	public void specialPriceDiscountAndDurationTexts() {
		Special special = new Special();
		// Prices are in hundredths: 800 prints as 8.00. The discount is (800 - 700) / 800 = 12.5%.
		special.setPrice(800);
		special.setSpecialPrice(700);
		special.setDateStart("2013-03-05T10:00:00");
		special.setDateStop("2013-03-07T22:00:00");
		// 12.5% off rounds to 13%.
		assertTrue(special.getSpecialPriceString().toString().matches(" R ?7[.,]00 \\(less 13%\\)"));
		assertTrue(special.getPriceString().toString().matches(" R ?8[.,]00"));
		// Only day and short month are shown; the times of day are dropped.
		assertEquals("Special runs from 05 Mar to 07 Mar", special.getDurationString());
	}

	@Test
	public void merchantsSurviveTheParcelRoundTrip() {
		Merchant merchant = new Merchant();
		merchant.setId(3);
		merchant.setName("Grill");
		merchant.setLongtitude("18.5");
		merchant.setLatitude("-33.4");
		merchant.setGustVendor(true);
		merchant.setPoiType("hospitality");
		merchant.setDescription("Burgers");
		merchant.setTfid("h1");
		// The second merchant sets only its name, so the round trip must also carry the unset
		// vendor flag back as false.
		Merchant other = new Merchant();
		other.setName("Tap");
		ValuesListParcle values = new ValuesListParcle();
		values.setArrList(List.of(merchant, other));

		Parcel parcel = Parcel.obtain();
		values.writeToParcel(parcel, 0);
		// Rewinds the parcel, because reading starts at the current position, which is the end
		// after writing.
		parcel.setDataPosition(0);
		List<Merchant> back = ValuesListParcle.CREATOR.createFromParcel(parcel).getArrList();
		assertEquals(2, back.size());
		Merchant copy = back.get(0);
		// The id is compared as 3L, so getId() returns a long.
		assertEquals(List.of(3L, "Grill", "18.5", "-33.4", true, "hospitality", "Burgers", "h1"),
				List.of(copy.getId(), copy.getName(), copy.getLongtitude(), copy.getLatitude(), copy.isGustVendor(),
						copy.getPoiType(), copy.getDescription(), copy.getTfid()));
		assertFalse(back.get(1).isGustVendor());
		assertEquals("Tap", back.get(1).getName());
	}
}
