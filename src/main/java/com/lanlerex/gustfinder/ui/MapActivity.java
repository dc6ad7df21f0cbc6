package com.lanlerex.gustfinder.ui;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.rockingthedaisies.R;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanlerex.gustfinder.database.ListFilter;
import com.lanlerex.gustfinder.database.Merchant;
import com.lanlerex.gustfinder.database.MerchantsDataSource;
import com.lanlerex.gustfinder.utils.ValuesListParcle;
import com.lanlerex.rockingthedaisies.GustAppConstants;
import com.lanlerex.rockingthedaisies.MyTentMyCarActivity;

import java.util.List;

/**
 * Full-screen satellite map of merchants. It sends the current list back to the caller with result
 * code REQUEST_MAP, and it finishes when the phone is tilted upright.
 */
public class MapActivity extends SherlockFragmentActivity implements
		SensorEventListener {

	public final static String APPTAG = "Rocking the Daisies Location Services";

	/*
	 * Default camera position when no merchant is selected
	 */
	static final LatLng OFFCENTRE = new LatLng(-33.48081111, 18.52472222);

	/*
	 * Define the request code to send to Google Play services This code is
	 * returned in Activity.onActivityResult
	 */
	public final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	private GoogleMap map;
	List<Merchant> values = null;
	Merchant zoomMerchant = null;
	private MerchantsDataSource datasource;
	private ListFilter listfilter = new ListFilter();
	/**
	 * True only when getMap returned a map; every map call checks it.
	 */
	boolean hasMap = false;
	/**
	 * Set only by the on-screen back image. It is sent inverted as the "isNotBackButton" extra.
	 */
	boolean isBackButton = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle("Map of Points of Interest");

		// Set full screen window to get extra screen area
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		datasource = new MerchantsDataSource(this);

		// read the extras
		Bundle b = getIntent().getExtras();
		// The launching intent must carry extras, because b is dereferenced here and below.
		ValuesListParcle valuesParcel = b.getParcelable("values");

		// Without a "values" extra, the full unfiltered list is read from the database.
		if (valuesParcel != null) {
			values = valuesParcel.getArrList();
		} else {
			values = getValues();
		}

		// make listfilter to show correct items at startup
		listfilter.createFilterFromMerchants(values);

		// May be null; the camera then falls back to OFFCENTRE and no highlighted marker is drawn.
		zoomMerchant = b.getParcelable("zoomMerchant");

		// This must come before findFragmentById(R.id.map) and findViewById, which look in this
		// layout.
		setContentView(R.layout.activity_map);

		// get sensors to detect tilting of the phone
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// onSensorChanged reads pitch in degrees from values[1] of this sensor.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		// Get a handle to the Map Fragment
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
				R.id.map)).getMap();

		// With no map, no markers, filter toggles or back-button listener are set up.
		if (map != null) {
			hasMap = true;
			// Map is added
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			// add the markers
			putMarkersOnMap();

			// move the camera to the selected marker
			moveCameraToMarker();

			setupFilterButtons();

			// set the home button to finish activity
			ImageView backbutton = (ImageView) findViewById(R.id.home_back_button);

			backbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before finish so the result reports isNotBackButton as false.
					isBackButton = true;
					finish();
				}
			});
			// change the home button image
			backbutton.setImageResource(R.drawable.back_button_old);
		}
	}

	private SensorManager mSensorManager;
	private Sensor mSensor;

	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	protected void onStop() {
		mSensorManager.unregisterListener(this);
		super.onStop();
	}

	private void setupFilterButtons() {

		ToggleButton infotoggle = (ToggleButton) findViewById(R.id.toggleButtonInfo);
		// Each checked state is set before its listener is attached, so startup does not trigger a
		// reload.
		infotoggle.setChecked(listfilter.isInfo());
		infotoggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						listfilter.setInfo(isChecked);
						notifyNewData();
					}
				});

		ToggleButton hospitalitytoggle = (ToggleButton) findViewById(R.id.toggleButtonHospitality);
		hospitalitytoggle.setChecked(listfilter.isHospitality());
		hospitalitytoggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						listfilter.setHospitality(isChecked);
						notifyNewData();
					}
				});

		ToggleButton mytenttoggle = (ToggleButton) findViewById(R.id.toggleButtonMyTent);
		mytenttoggle.setChecked(listfilter.isMyTent());
		mytenttoggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						listfilter.setMyTent(isChecked);
						notifyNewData();
					}
				});

		ToggleButton watertoggle = (ToggleButton) findViewById(R.id.toggleButtonWater);
		watertoggle.setChecked(listfilter.isWater());
		watertoggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						listfilter.setWater(isChecked);
						notifyNewData();
					}
				});

		ToggleButton entertainmenttoggle = (ToggleButton) findViewById(R.id.toggleButtonEntertainment);
		entertainmenttoggle.setChecked(listfilter.isEntertainment());
		entertainmenttoggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						listfilter.setEntertainment(isChecked);
						notifyNewData();
					}
				});
	}

	/**
	 * map.clear also removes the zoom marker; putMarkersOnMap draws it again. The result is set
	 * now so the caller gets the filtered list however the activity is left.
	 */
	private void notifyNewData() {

		// create the filter and update data
		values = getValues(listfilter);

		if (hasMap) {
			map.clear();
		}
		putMarkersOnMap();

		// send new data to the main screen in case we have no back button press
		Intent resultIntent = new Intent();
		ValuesListParcle parcel = new ValuesListParcle();
		parcel.setArrList(values);
		resultIntent.putExtra("values", parcel);
		resultIntent.putExtra("isNotBackButton", !isBackButton);
		// REQUEST_MAP is the result code used by finish and onPause as well.
		setResult(GustAppConstants.REQUEST_MAP, resultIntent);
	}

	/**
	 * The result must be set before super.finish, or it is not delivered.
	 */
	@Override
	public void finish() {
		// Return the new data to parent activity and exit on the back button

		Intent resultIntent = new Intent();
		ValuesListParcle parcel = new ValuesListParcle();
		parcel.setArrList(values);
		resultIntent.putExtra("values", parcel);
		resultIntent.putExtra("isNotBackButton", !isBackButton);
		setResult(GustAppConstants.REQUEST_MAP, resultIntent);
		super.finish();
	}

	/**
	 * Refreshes the result on every pause, so it holds the latest list and back-button state.
	 */
	@Override
	protected void onPause() {
		// Return the new data to parent activity on home or task manage back
		Intent resultIntent = new Intent();
		ValuesListParcle parcel = new ValuesListParcle();
		parcel.setArrList(values);
		resultIntent.putExtra("values", parcel);
		resultIntent.putExtra("isNotBackButton", !isBackButton);
		setResult(GustAppConstants.REQUEST_MAP, resultIntent);

		super.onPause();
	}

	/**
	 * Jumps to zoom 2 first, then animates to zoom 15 over 2000 ms, so the user sees it zoom in
	 * from a wide view.
	 */
	private void moveCameraToMarker() {

		if (hasMap) {
			if (zoomMerchant != null) {

				LatLng pos = new LatLng(Double.valueOf(zoomMerchant
						.getLatitude()), Double.valueOf(zoomMerchant
						.getLongtitude()));

				map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 2));

			} else {

				map.moveCamera(CameraUpdateFactory
						.newLatLngZoom(OFFCENTRE, 2));
			}

			map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
		}
	}

	/**
	 * Read all values from the datasource, unfiltered
	 */
	public List<Merchant> getValues() {
		return getValues(null);
	}

	/**
	 * Read all values from the datasource, with a given filter
	 */
	public List<Merchant> getValues(ListFilter filter) {

		// The source is opened and closed around each query, so no connection outlives this call.
		datasource.open();

		List<Merchant> values;
		// A null filter means every merchant.
		if (filter == null) {
			values = datasource.getAllMerchants();
		} else {
			values = datasource.getFilteredMerchants(filter);
		}

		datasource.close();

		return values;
	}

	private void putMarkersOnMap() {
		// add a marker for each merchant, plus a highlighted one for the
		// zoom merchant

		if (hasMap) {
			if (values != null) {
				for (Merchant mm : values) {
					LatLng pos = new LatLng(Double.valueOf(mm.getLatitude()),
							Double.valueOf(mm.getLongtitude()));

					MarkerOptions newMarker = new MarkerOptions().position(pos)
							.title(mm.getName());

					// This retrieves resource id for the colour supplied with
					// the merchant @see Merchant.class

					newMarker.icon(BitmapDescriptorFactory.fromResource(mm
							.getMarkerResourceId()));

					map.addMarker(newMarker);
				}
			}
			// Drawn after the plain markers with a tinted default pin, so if the merchant also
			// appears in values, this marker sits on top. Only its info window is opened.
			if (zoomMerchant != null) {
				LatLng pos = new LatLng(Double.valueOf(zoomMerchant
						.getLatitude()), Double.valueOf(zoomMerchant
						.getLongtitude()));

				MarkerOptions newMarker = new MarkerOptions().position(pos)
						.title(zoomMerchant.getName());

				// defaultMarker expects a hue in degrees, 0 up to but not including 360.
				float markerColor = zoomMerchant.getColour();

				newMarker.icon(BitmapDescriptorFactory
						.defaultMarker(markerColor));

				Marker zoomMarker = map.addMarker(newMarker);
				zoomMarker.showInfoWindow();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.map, menu);
		// Returning true makes the menu appear.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_list:
			// Finishing also sends the current list back to the list screen.
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Show a dialog returned by Google Play services for the connection error
	 * code
	 * 
	 * @param errorCode
	 *            An error code returned from onConnectionFailed
	 */
	private void showErrorDialog(int errorCode) {

		// Get the error dialog from Google Play services
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
				this, CONNECTION_FAILURE_RESOLUTION_REQUEST);

		// If Google Play services can provide an error dialog
		if (errorDialog != null) {

			// Create a new DialogFragment in which to show the error dialog
			MyTentMyCarActivity.ErrorDialogFragment errorFragment = new MyTentMyCarActivity.ErrorDialogFragment();

			// Set the dialog in the DialogFragment
			errorFragment.setDialog(errorDialog);

			// Show the error dialog in the DialogFragment
			errorFragment.show(getSupportFragmentManager(), APPTAG);
		}
	}

	// --SENSOR OVERRIDE methods--
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Pitch is about 0 lying flat and about ±90 upright; for example, -85 gives 85 > 70 and ends
	 * the activity.
	 */
	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				// are we still in horizontal position?
				if (Math.abs(event.values[1]) > 70) { // upright generally
														// reports 90, more than
														// 70 degrees tilt means
														// we probably want to
														// go back
					finish();
				}
			}

		}

	}
}
