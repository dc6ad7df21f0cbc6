/*
 * Hosts the main screen: a TabHost and a ViewPager kept in step by TabsAdapter, showing the
 * merchant and special list fragments, plus toggle buttons that edit a shared ListFilter. Each
 * filter change is broadcast on the newdata action with the flags in FILTER_BUNDLE, and a
 * broadcast on that action without the bundle hides the busy bar. The orientation sensor opens
 * MapActivity when the device is held level, and the map's result can rebuild the filter. The
 * receiver is registered in onResume and removed in onPause; the sensor listener is removed in
 * onStop and in showMap.
 */
package com.lanlerex.rockingthedaisies;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.rockingthedaisies.R;
import com.lanlerex.gustfinder.comms.MerchantDataHTTPHelper;
import com.lanlerex.gustfinder.database.ListFilter;
import com.lanlerex.gustfinder.database.Merchant;
import com.lanlerex.gustfinder.database.MerchantsDataSource;
import com.lanlerex.gustfinder.ui.MapActivity;
import com.lanlerex.gustfinder.ui.MerchantListFragment;
import com.lanlerex.gustfinder.ui.OnGetSortFilter;
import com.lanlerex.gustfinder.ui.SpecialListFragment;
import com.lanlerex.gustfinder.utils.ValuesListParcle;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SherlockFragmentActivity implements OnGetSortFilter,OnPageChanges ,SensorEventListener{

	public final static String TAG = MainActivity.class.toString();
	/**
	 * Single filter shared with the fragments through getFilter; the toggles and map results
	 * change it in place.
	 */
	private ListFilter listfilter = new ListFilter();
	/**
	 * notifyNewData sends the filter flags under these names, and DataReceiver uses the presence
	 * of FILTER_BUNDLE to tell filter broadcasts apart from other broadcasts on the same action.
	 */
	public static final String FILTER_BUNDLE = "com.lanlerex.gustFinder.newdata.bundle";
	public static final String FILTER_KEY = "filterFlags";
	TabHost mTabHost;
	TabsAdapter mTabsAdapter;
	ViewPager mViewPager;
	ProgressBar busyBar;
	private MerchantsDataSource datasource;
	
	/**
	 * Built at field initialisation with this activity, before onCreate runs; getNewData is called
	 * on it from onCreate and from the refresh menu item.
	 */
	MerchantDataHTTPHelper merchantListSource = new MerchantDataHTTPHelper(this);
	private DataReceiver newDataReceiver = new DataReceiver();

	private boolean mIsLargeLayout = false;
	/**
	 * Gate for the sensor-driven map switch: showMap fires from the sensor only while this is
	 * true; tilting past 70 degrees sets it again, and the map result can set it from
	 * isNotBackButton.
	 */
	boolean mustChangeWithSensor = true;
	
	
	//SensorManager 
	private  SensorManager mSensorManager;
	private  Sensor mSensor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setTitle("Points of Interest" );

		// full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		// In onSensorChanged, values[1] of this sensor is the pitch in degrees.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		
		setContentView(R.layout.activity_main);
		
		mIsLargeLayout = getResources().getBoolean(R.bool.large_layout);
		busyBar = (ProgressBar)findViewById(R.id.progressBar1);
		datasource = new MerchantsDataSource(this);
               
		if (datasource.needDataUpdate(this)) {
			// The busy bar stays visible until a "com.lanlerex.gustFinder.newdata" broadcast
			// reaches DataReceiver.
			merchantListSource.getNewData();
			busyBar.setVisibility(View.VISIBLE);
		}
			

		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mViewPager = (ViewPager)findViewById(R.id.pager);
		// keep neighbouring pages alive
		mViewPager.setOffscreenPageLimit(3);
		// Passing this activity as the page-change handler routes tab switches to currentPage.
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager, this);
		mTabsAdapter.addTab(mTabHost.newTabSpec("merchants").setIndicator(getString(R.string.tab_merchants)),
				MerchantListFragment.class, null,R.string.tab_merchants);
		mTabsAdapter.addTab(mTabHost.newTabSpec("specials").setIndicator(getString(R.string.tab_specials)),
				SpecialListFragment.class, null,R.string.tab_specials);
		
		setupFilterButtons();
		findViewById(R.id.home_back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.finish();
					}
				});
		// Reselects the tab whose tag onSaveInstanceState stored.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		
		
	}
	@Override
	protected void onStop()
	{
		// The listener registered in onResume is removed here rather than in onPause.
		mSensorManager.unregisterListener(this);
		super.onStop();
	}

	/**
	 * Syncs each of the five toggles with the current ListFilter value and wires it to update that
	 * flag and broadcast the new filter. It runs again after a map result, and then setChecked
	 * fires while the earlier listener is still attached, so any button whose state changes writes
	 * the same flag and broadcasts.
	 */
	private void setupFilterButtons()
	{
		
	    ToggleButton infotoggle = (ToggleButton) findViewById(R.id.toggleButtonInfo);
	    // Set before the listener is attached, so the first sync in onCreate sends no broadcast.
	    infotoggle.setChecked(listfilter.isInfo());
	    infotoggle.setOnCheckedChangeListener(
	    		new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
            			listfilter.setInfo(isChecked);
                        notifyNewData();

                    }
                });
	     
	    
	    ToggleButton hospitalitytoggle = (ToggleButton) findViewById(R.id.toggleButtonHospitality);
	    hospitalitytoggle.setChecked(listfilter.isHospitality());
	    hospitalitytoggle.setOnCheckedChangeListener(
	    		new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
            			listfilter.setHospitality(isChecked);
                        notifyNewData();

                    }
                });
	    
	    ToggleButton mytenttoggle = (ToggleButton) findViewById(R.id.toggleButtonMyTent);
	    mytenttoggle.setChecked(listfilter.isMyTent());
	    mytenttoggle.setOnCheckedChangeListener(
	    		new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
            			listfilter.setMyTent(isChecked);
                        notifyNewData();

                    }
                });
	    
	    ToggleButton watertoggle = (ToggleButton) findViewById(R.id.toggleButtonWater);
	    watertoggle.setChecked(listfilter.isWater());
	    watertoggle.setOnCheckedChangeListener(
	    		new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
            			listfilter.setWater(isChecked);
                        notifyNewData();

                    }
                });
	    
	    ToggleButton entertainmenttoggle = (ToggleButton) findViewById(R.id.toggleButtonEntertainment);
	    entertainmenttoggle.setChecked(listfilter.isEntertainment());
	    entertainmenttoggle.setOnCheckedChangeListener(
	    		new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
            			listfilter.setEntertainment(isChecked);
                        notifyNewData();

                    }
                });
               
	    
	}

	
	@Override
	public void onPause() {
		// Paired with registerReceiver in onResume; broadcasts sent while the activity is paused
		// are not received here.
		unregisterReceiver(newDataReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
      // The same action notifyNewData sends on, so filter broadcasts also reach DataReceiver.
      IntentFilter filter = new IntentFilter("com.lanlerex.gustFinder.newdata");
      registerReceiver(newDataReceiver, filter);
      mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
		// First-run hint, shown on each resume until OK stores SeenList in the PREFS file; closing
		// the dialog any other way leaves the flag unset.
		if (!hasSeenList()) {
			new AlertDialog.Builder(this)
			.setMessage("Note: viewing modes automatically switch by holding your device upright for list, level for map.")
	        .setTitle("POI Info")
	        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getSharedPreferences("PREFS", MODE_PRIVATE).edit()
							.putBoolean("SeenList", true).commit();
					dialog.dismiss();
				}
	        }).create().show();
		}
	}

	protected boolean hasSeenList() {
		return getSharedPreferences("PREFS", MODE_PRIVATE).getBoolean("SeenList", false);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this tag back to reselect the tab.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}



	/**
	 * Keeps the TabHost and the ViewPager on the same position: tabs and pages share one list
	 * order, so a tab index is also a page index. Tab content is only an empty view; the visible
	 * UI is the fragment the pager creates from the stored class.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter
	implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		private OnPageChanges mPageChangeHandler;
		


		/**
		 * Holds the tag reported to the page handler and the fragment class and arguments that
		 * getItem uses.
		 */
		static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;
			private final int titleResId;

			TabInfo(String _tag, Class<?> _class, Bundle _args,int _title) {
				tag = _tag;
				clss = _class;
				args = _args;
				titleResId = _title;
			}
		}

		/**
		 * TabHost needs content for each tab, so this supplies a zero-size placeholder while the
		 * pager draws the real page.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		/**
		 * Registers itself as the tab listener, the pager adapter and the page listener, so both
		 * widgets must already be set up when passed in.
		 */
		public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager,OnPageChanges pageChangeHandler) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
			mPageChangeHandler = pageChangeHandler;
		}

		/**
		 * The entry goes into mTabs before mTabHost.addTab, since adding the first tab can fire
		 * onTabChanged, which indexes mTabs; notifyDataSetChanged lets the pager pick up the new
		 * count.
		 */
		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args,int titleResId) {
			tabSpec.setContent(new DummyTabFactory(mContext));
			String tag = tabSpec.getTag();

			TabInfo info = new TabInfo(tag, clss, args,titleResId);
			mTabs.add(info);
			mTabHost.addTab(tabSpec);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			// Builds a new fragment by class name when the pager asks; FragmentPagerAdapter reuses
			// fragments it already holds in the fragment manager.
			return Fragment.instantiate(mContext, info.clss.getName(), info.args);
		}

		@Override
		public void onTabChanged(String tabId) {
			// Uses the TabHost's position rather than tabId, relying on mTabs having the same
			// order.
			int position = mTabHost.getCurrentTab();
			TabInfo info = mTabs.get(position);

			mViewPager.setCurrentItem(position);
			
			// Reports the tag, such as "specials", to MainActivity.currentPage.
			mPageChangeHandler.currentPage(info.tag);
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Unfortunately when TabHost changes, it updates the ViewPager, which in turn updates
			// the TabHost, which updates the ViewPager, etc, ad infinitum.  We register for changes
			// on both widgets and break the cycle here.
			TabWidget widget = mTabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mTabHost.setCurrentTab(position);
			// Restores the saved setting so the tab widget can take focus again after the sync.
			widget.setDescendantFocusability(oldFocusability);
						
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// About shows a version toast and reaches the final return true; refresh and map return
		// directly; any other item goes to the superclass.
		switch (item.getItemId()) {
		case R.id.menu_about:
			// These stay empty and 0 if the package lookup fails, and the toast is still shown.
			String verName = "";
			int verCode = 0;
			try {
				PackageManager manager = this.getPackageManager();
				PackageInfo info = manager.getPackageInfo(
						this.getPackageName(), 0);
				verName = info.versionName;
				verCode = info.versionCode;

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Toast.makeText(
					this,
					"\n\nRocking the Daisies 2013: version " + verName + " ("
							+ verCode + ")."
							+ "\n\nBy Gust and Customised Applications.\n\n",
					Toast.LENGTH_LONG).show();
			break;
		case R.id.menu_refresh:

			// DataReceiver hides the bar again when a broadcast without FILTER_BUNDLE arrives.
			busyBar.setVisibility(View.VISIBLE);
			merchantListSource.getNewData();
			return true;

		case R.id.menu_map:
			return showMap();

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Stops sensor updates so tilting does not launch the map again while it is open, then sends
	 * the merchants matching the current flags as a ValuesListParcle extra under "values".
	 */
	private boolean showMap() {
		mSensorManager.unregisterListener(this);
		ValuesListParcle valuesParcel = new ValuesListParcle();
		valuesParcel.setArrList(getValuesFromFilter(listfilter.getFilterItems()));
		Intent intent = new Intent();
		intent.setClass(this, MapActivity.class);
		intent.putExtra("values", valuesParcel);
		startActivityForResult(intent, GustAppConstants.REQUEST_MAP);
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only map results that carry data are handled; any exception while reading them is caught
		// and ignored.
		if (requestCode == GustAppConstants.REQUEST_MAP && data != null) {
			try {
				ValuesListParcle merchants = data.getParcelableExtra("values");
				if (merchants != null) {
					// Rebuilds the filter from the merchants the map returned; the button sync and
					// broadcast are posted 100 ms later on a Handler created here on the main
					// thread.
					listfilter.createFilterFromMerchants(merchants.getArrList());
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							setupFilterButtons();
							notifyNewData();
						}
					}, 100);
				}
				// Defaults to true when the extra is absent, which arms the sensor switch again;
				// false stops tilting from reopening the map until the pitch goes past 70 degrees.
				mustChangeWithSensor = data.getBooleanExtra("isNotBackButton", true);
			}
			catch (Exception e) {
				
			}
		}
	}

	/**
	 * Broadcasts the current filter flags so the lists can refresh.
	 */
	private void notifyNewData()
	{
    	// The bundle marks this as a filter broadcast, so DataReceiver leaves the busy bar alone;
    	// receivers read the flags under FILTER_KEY.
    	Bundle bundle = new Bundle();
    	bundle.putBooleanArray(FILTER_KEY, listfilter.getFilterItems());
		Intent broadcastIntent = new Intent("com.lanlerex.gustFinder.newdata");
		broadcastIntent.putExtra(FILTER_BUNDLE, bundle);
		sendBroadcast(broadcastIntent);
	}

	
	
	/***
	 * This is used by the list to get the current sort filter between fragments.
	 * 
	 * 
	 */
	@Override
	public ListFilter getFilter() {

		return listfilter;
	}

	@Override
	public void setFilter(boolean [] selections) {
		
		// Replaces the flags and broadcasts them; the toggle buttons are not re-synced here.
		listfilter.setFilterItems(selections);
		notifyNewData();

	}
	
	
	public void setButtonsForSpecials() {
		
		
	}
	public void setButtonsForMerchants() {
		
	}
	
	// The View Pagers have called this to tell us they are being switched to. 
	@Override
	public void currentPage(String tag) {
		if (tag == "specials")
			setButtonsForSpecials();
		else
			setButtonsForMerchants();
	
	}

	/**
	 * Opens the data source, loads all merchants when the flags are null or only the matching ones
	 * otherwise, and closes it before returning; a temporary ListFilter leaves the shared
	 * listfilter untouched.
	 */
	public List<Merchant> getValuesFromFilter(boolean[] filterflags)
	{
		
		List<Merchant> values = null;
	    datasource.open();
	    if (filterflags == null)
		    values = datasource.getAllMerchants();
	    	// just get all if no flags.
	    else
	    {
		    ListFilter tempFilter = new ListFilter();
		    tempFilter.setFilterItems(filterflags);
		    values = datasource.getFilteredMerchants(tempFilter);
	    }
	    
	    datasource.close();

	    return values;

	}
	

	
	/**
	 * Hides the busy indicator when new data has arrived. The filter broadcast shares the action
	 * but carries FILTER_BUNDLE, so it leaves the indicator alone.
	 */
	public class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBundleExtra(FILTER_BUNDLE) == null)
				busyBar.setVisibility(View.GONE);
		}

	}



	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
	    synchronized (this) {
	        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
	        	// device held level: switch to the map
	        	if (mustChangeWithSensor && Math.abs(event.values[1]) < 15) {
	        		showMap();
	        	} else {
	        		if (Math.abs(event.values[1]) > 70)
	        			mustChangeWithSensor = true;
	        	}
	        }
	    }
	}
}
