/*
 * Keeps the time of the last data fetch in a private preferences file, in whole seconds since the
 * epoch, and decides from it whether a refresh is due. setLastDataFetchDate stamps the current
 * time, needDataUpdate compares the current time against that stamp, and clearall wipes the whole
 * file, which resets the stamp.
 */
package com.lanlerex.rockingthedaisies;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class GustFinderPrefs {


	
	public GustFinderPrefs()
	{
		
	}

	private static final String PREFS_FILE = "GustFinderPreferences";

	private static final String PREF_KEY_LAST_DATA_FETCH = "lastfetchdate";


	public static void setLastDataFetchDate(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

		Editor prefEditor = prefs.edit();
		prefEditor.putLong(PREF_KEY_LAST_DATA_FETCH, System.currentTimeMillis()/1000);
		prefEditor.commit();
		
	}
	
	public static Long getLastDataFetchDate(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

		
		// Returns 0 when the value was never set, so needDataUpdate sees a huge delta and asks for
		// an update.
		return prefs.getLong(PREF_KEY_LAST_DATA_FETCH, 0);
	}

		
	public static boolean needDataUpdate(Context context)
	{
		
		boolean needsUpdateCheck = false;

		Long lastFetchSeconds = getLastDataFetchDate(context); // last data fetch for app.
		
		Long nowSeconds = System.currentTimeMillis()/1000;
		
		Long delta = nowSeconds - lastFetchSeconds;
		
		// The limit is 86400 seconds; a fetch 90000 seconds ago gives true, while exactly 86400
		// gives false.
		if (delta > 24*60*60) // older than one day
		{
			needsUpdateCheck = true;
			
		}
		
		return needsUpdateCheck;
	}
	
	public static void clearall(Context context)
	{
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

		Editor prefEditor = prefs.edit();
		prefEditor.clear();
		prefEditor.commit();
		
	}

	
	
	
	
}
