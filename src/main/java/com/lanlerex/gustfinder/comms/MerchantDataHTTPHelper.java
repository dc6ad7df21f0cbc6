/*
 * Downloads two JSON feeds, points of interest and specials, on a background task and rewrites the
 * local merchant and special rows from them. getNewData starts a GetMerchantSpecialsTask. Its
 * doInBackground fetches each URL with httpGet and hands the text to the matching parse method,
 * then records the fetch time and broadcasts NOTIFY_NEW_DATA. Each parse method opens its own
 * MerchantsDataSource in the shared datasource field, replaces its rows inside one transaction and
 * closes it. Network errors yield null text, which the parsers treat as failure without opening
 * the database.
 */
package com.lanlerex.gustfinder.comms;

import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanlerex.gustfinder.database.Merchant;
import com.lanlerex.gustfinder.database.MerchantsDataSource;
import com.lanlerex.rockingthedaisies.GustFinderPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantDataHTTPHelper implements MerchantDataRequest{

	public static final String TAG = MerchantDataHTTPHelper.class.toString();
	// The system properties gustfinder.poi.url and gustfinder.specials.url replace the feed addresses.
	private static final String poiServerAddress = System.getProperty("gustfinder.poi.url", "https://www.poi-provider.example/connect/api/festival_poi/search.json?api_key=YOUR_POI_API_KEY&api_secret=YOUR_POI_API_SECRET");
	private static final String specialsServerAddress = System.getProperty("gustfinder.specials.url", "https://www.specials-provider.example/api/specials?api_key=YOUR_SPECIALS_API_KEY&api_secret=YOUR_SPECIALS_API_SECRET");
	/**
	 * Action of the intent sent after each fetch cycle; the intent carries this action and no
	 * extras.
	 */
	public static final String NOTIFY_NEW_DATA = "com.lanlerex.gustFinder.newdata";
	
	private Context context;
	/**
	 * Reassigned by each parse call, which opens it and closes it before returning; nothing else
	 * reads it.
	 */
	private MerchantsDataSource datasource;
	
	public MerchantDataHTTPHelper(Context context)
	{
		this.context = context;
	}
	//merchants request method
	public void getNewData()
	{
		//query JSON web service for merchants
		new GetMerchantSpecialsTask().execute();
	}
	
	private class GetMerchantSpecialsTask extends AsyncTask<Void, Void, Void> 
	{
			protected Void doInBackground(Void... params) 
			{
				// Merchants are fetched and stored before specials. A failure of one does not stop
				// the other, because each catches its own JSONException and httpGet swallows
				// network errors.
				getMerchantList();
				getSpecialsList();
				//update time
				GustFinderPrefs.setLastDataFetchDate(context);
				//notify
				notifyNewData();
				return null;
			}
	 }
	
	//merchants
	private void getMerchantList() 
	{
		String jsonString = httpGet(poiServerAddress);
		try {
			
			// A null or empty text makes the parse return 1 without touching the database, and the
			// return code is ignored here. Malformed JSON or an absent key throws JSONException,
			// which is printed and dropped.
			parseMerchantListJsonResponse(jsonString);
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//specials
	private void getSpecialsList() 
	{
		String jsonString = httpGet(specialsServerAddress);
		try {
			
			parseSpecialListJsonResponse(jsonString);
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a fresh AndroidHttpClient per call and closes it in finally. Any failure, down to
	 * any Throwable, gives null, and a response with no entity also gives null. The status code is
	 * not read, so the body of any response is returned as text.
	 */
	private static String httpGet(String url) 
	{
	    String text = null;

	    final AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
	    final HttpGet getRequest = new HttpGet(url);

	    try {
	            HttpResponse response =  httpclient.execute(getRequest);
	            final HttpEntity entity = response.getEntity();
	            if (entity != null) {
	                final InputStream instream = entity.getContent();
	                text = convertStreamToString(instream);
	                instream.close();
	            }
	    } catch (final ClientProtocolException e) {
	            text = null;
	    } catch (final IOException e) {
	            text = null;
	    } catch (Exception e) {
	            text = null;   
	    } catch (Throwable e) {
	            text = null;
	    }finally{
	            httpclient.close();
	    }
	    return text;
	}
	 /**
	  * Decodes with the platform default charset, one line at a time, and appends "\n" after each
	  * line, so the body "a\r\nb" comes back as "a\nb\n". An IOException partway through returns
	  * the lines read so far.
	  */
	 private static String convertStreamToString(InputStream is) 
	 {
	     BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	     StringBuilder sb = new StringBuilder();
	     String line = null;
	     try {
	         while ((line = reader.readLine()) != null) {
	             sb.append(line + "\n");
	         }
 		 } catch (IOException e) 
 		 {
 		         e.printStackTrace();
 		 } finally 
 		 {
 		         try {
 		                 is.close();
 		         } catch (IOException e) 
 		         {
 		                 e.printStackTrace();
 		         }
 		 }
 		 return sb.toString();
 	 }
	
	//poi data
	public int parseMerchantListJsonResponse(String response) throws JSONException 
	{
		// TextUtils.isEmpty is true for null as well as "", which covers httpGet's failure result.
		if(!TextUtils.isEmpty(response))
		{
			// The top level must be a JSON array; an object or other text throws JSONException
			// here, before the database is opened.
			JSONArray merchants = new JSONArray(response);
			datasource = new MerchantsDataSource(context);
			datasource.openWrite();
			// Clearing and the inserts below commit together, so an item missing a key rolls them
			// back and leaves the stored merchants as they were.
			datasource.beginTransaction();
			try {
			
				//keep the user's own entries across the reload
				Merchant oldTent = datasource.getMerchantForName("My Tent");
				Merchant oldCar = datasource.getMerchantForName("My Car");
			
				datasource.clearAll();

				for (int i = 0; i < merchants.length(); i++) 
				{
					// getString throws if any of the seven keys is absent; values of other JSON
					// types are returned in string form.
					JSONObject c = merchants.getJSONObject(i);

		  				   String name = c.getString(KEY_NAME);
		  				   String longtitude = c.getString(KEY_LONGTITUDE);
		  				   String latitude = c.getString(KEY_LATITUDE);
		  				   String gustVendor = c.getString(KEY_GUST_VENDOR);
		  				   String poiType = c.getString(KEY_POITYPE);
		  				   String description = c.getString(KEY_DESCRIPTION);
		  				   String tfid = c.getString(KEY_MERCHANT_TFID);

		  				   datasource.createMerchant(
		  						   name,
		  						   longtitude,
		  						   latitude,
		  						   gustVendor,
		  						   poiType,
		  						   description,
		  						   tfid);
				}
			
				if(oldTent != null)
				{
					datasource.recreateMerchant(oldTent);
				}
				if(oldCar != null)
				{
					datasource.recreateMerchant(oldCar);
				}
				// Reached only after every insert and both re-adds; an exception before this point
				// goes to finally without it.
				datasource.setTransactionSuccessful();
			} finally {
				datasource.endTransaction();
				datasource.close();
			}
			
			//success
			return -1;
		}
		else
		{
			//empty or missing response
			//fail
			return 1;
		}
			
	}
	
	private void notifyNewData()
	{
		Intent broadcastIntent = new Intent(NOTIFY_NEW_DATA);
		context.sendBroadcast(broadcastIntent);
	}
	
	//specials endpoint
	public int parseSpecialListJsonResponse(String response) throws JSONException 
	{
		// Replaces the stored specials. Uses the same return codes and JSONException cases as the
		// merchant parse.
		if(!TextUtils.isEmpty(response))
		{
			// Same top-level array rule as the merchant feed.
			JSONArray specials = new JSONArray(response);
			datasource = new MerchantsDataSource(context);
			datasource.openWrite();
			// The old specials go and the new ones come in one transaction, so a failed merchants
			// feed, which keeps the old rows, does not double them, and an item missing a key
			// keeps them.
			datasource.beginTransaction();
			try {
				// Only specials are cleared here; merchant rows written just before by the
				// merchant parse are not touched by this call.
				datasource.clearSpecials();
				//include specials

				for (int i = 0; i < specials.length(); i++) 
				{
					JSONObject c = specials.getJSONObject(i);

		  				   // All thirteen values are stored as plain strings, prices and dates
		  				   // included, matching the all-text specials table.
		  				   String item = c.getString(KEY_ITEM_NAME);
		  				   String specialPrice = c.getString(KEY_SPECIAL_PRICE);
		  				   String price = c.getString(KEY_PRICE);
		  				   String startDate = c.getString(KEY_START_OF_SPECIAL);
		  				   String stopDate = c.getString(KEY_STOP_OF_SPECIAL);
		  				   String description = c.getString(KEY_SPECIAL_DESCRIPTION);
		  				   String healthy = c.getString(KEY_HEALTHY);
		  				   String vegetarian = c.getString(KEY_VEGETARIAN);
		  				   String skuCode = c.getString(KEY_SKU_CODE);
		  				   String dinner = c.getString(KEY_DINNER);
		  				   String breakfast = c.getString(KEY_BREAKFAST);
		  				   String tfid = c.getString(KEY_TFID);
		  				   String isSpecial = c.getString(KEY_SPECIAL_FLAG);
	  				   
		  				   datasource.createSpecial(item,
		  						   specialPrice,
		  						   price,
		  						   startDate,
		  						   stopDate,
		  						   description,
		  						   healthy,
		  						   vegetarian,
		  						   skuCode,
		  						   dinner,
		  						   breakfast,
		  						   tfid,
		  						   isSpecial);
				}
				datasource.setTransactionSuccessful();
			} finally {
				datasource.endTransaction();
				datasource.close();
			}
			
			//success
			return -1;
		}
		else
		{
			//empty or missing response
			//fail
			return 1;
		}
			
	}
}
