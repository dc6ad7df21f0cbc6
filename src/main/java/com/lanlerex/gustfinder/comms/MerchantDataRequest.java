/*
 * Defines the JSON field names the feed parser reads and the single fetch entry point. The KEY_
 * constants are passed to JSONObject.getString, so a feed item lacking any of them makes the parse
 * throw JSONException. Each key string equals the matching column name in GustFinderSQLiteHelper.
 * KEY_MERCHANT_TFID and KEY_TFID are both "tfid", one for each feed.
 */
package com.lanlerex.gustfinder.comms;

public interface MerchantDataRequest {
	
	//names of keys that will be matched with the
	//value for the corresponding property in a JSON object
	public static final String KEY_NAME = "name";
	public static final String KEY_LONGTITUDE = "longitude";
	public static final String KEY_LATITUDE = "latitude";  
	public static final String KEY_GUST_VENDOR = "curated";
	public static final String KEY_POITYPE = "poitype";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_MERCHANT_TFID = "tfid";
	public static final String KEY_ITEM_NAME = "Item";
	public static final String KEY_SPECIAL_PRICE = "Special_price";
	public static final String KEY_PRICE = "Price";
	public static final String KEY_START_OF_SPECIAL = "Special_start_date";
	public static final String KEY_STOP_OF_SPECIAL = "Special_stop_date";
	public static final String KEY_SPECIAL_DESCRIPTION = "Description";
	public static final String KEY_HEALTHY = "Healthy";
	public static final String KEY_VEGETARIAN = "Vegetarian";
	public static final String KEY_SKU_CODE = "Sku_Code";
	public static final String KEY_DINNER = "Dinner";
	public static final String KEY_BREAKFAST	= "Breakfast";
	public static final String KEY_TFID= "tfid";
	public static final String KEY_SPECIAL_FLAG= "Special";
	
	/**
	 * MerchantDataHTTPHelper implements this by starting an asynchronous fetch and returning at
	 * once.
	 */
	public abstract void getNewData();
	
}
