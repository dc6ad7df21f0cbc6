/*
 * MerchantsDataSource wraps one SQLiteDatabase obtained from GustFinderSQLiteHelper and maps rows
 * of the merchants and specials tables to Merchant and Special objects. A caller opens it with
 * open or openWrite, which set the shared database field that every query, insert, delete and
 * transaction method uses, and finishes with close. Inserts put every value in as a string through
 * ContentValues, then read the new row back by its _id, so the returned object shows what was
 * stored. Specials are linked to merchants by matching tfid, one lookup per special as they load.
 * Filtered specials are chosen by the tfids of the filtered merchants.
 */
package com.lanlerex.gustfinder.database;

import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_BREAKFAST;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_DESCRIPTION;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_DINNER;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_GUST_VENDOR;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_HEALTHY;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_ID;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_ITEM_NAME;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_LATITUDE;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_LONGTITUDE;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_MERCHANT_TFID;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_NAME;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_POITYPE;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_PRICE;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_SKU_CODE;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_SPECIAL_DESCRIPTION;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_SPECIAL_FLAG;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_SPECIAL_PRICE;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_SPECIAL_TFID;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_START_OF_SPECIAL;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_STOP_OF_SPECIAL;
import static com.lanlerex.gustfinder.database.GustFinderSQLiteHelper.IDX_COLUMN_VEGETARIAN;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanlerex.rockingthedaisies.GustFinderPrefs;

import java.util.ArrayList;
import java.util.List;

public class MerchantsDataSource {
    
	// Database fields
	private SQLiteDatabase database;
	private GustFinderSQLiteHelper dbHelper;
	/**
	 * Queries with this projection return columns in this order, and cursorToMerchant reads them
	 * by the IDX_COLUMN_ constants, so the array order and those constants must agree; the curated
	 * column holds the vendor flag.
	 */
	private String[] allColumnsMerchant = { "_id",
			"name",
			"longitude",
			"latitude",
			"curated",
			"poitype",
			"description",
			"tfid" };

	/**
	 * Same rule for cursorToSpecial: the order here must match the special IDX_COLUMN_ constants;
	 * _id is fetched but never copied into the Special.
	 */
	private String[] allColumnsSpecial = { "_id", 
	        "Item", 
	        "Special_price", 
	        "Price", 
	        "Special_start_date", 
	        "Special_stop_date", 
	        "Description", 
	        "Healthy", 
	        "Vegetarian", 
	        "Sku_Code", 
	        "Dinner", 
	        "Breakfast", 
	        "tfid",
	        "Special" };

	public MerchantsDataSource(Context context) {
		dbHelper = new GustFinderSQLiteHelper(context);
	}

	/**
	 * One of the two open methods must run before any method that uses database; use openWrite
	 * before inserts, deletes, clears and transactions.
	 */
	public void openWrite() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void open() throws SQLException {
		database = dbHelper.getReadableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Opens its own readable database and loads every merchant just to test whether the list is
	 * empty, then closes the helper. A caller that keeps using this source afterwards should
	 * reopen it with open or openWrite.
	 */
	public boolean needDataUpdate(Context context) {
		database = dbHelper.getReadableDatabase();
		List<Merchant> values = getAllMerchants();
		dbHelper.close();
		// Have the data in the database to start with ?
		// or
		// Has one of the regular update times passed
		return values.isEmpty() 
				|| GustFinderPrefs.needDataUpdate(context);
	}
	
	/**
	 * Inserts a new row copied from toRecreate rather than reusing its id; the returned Merchant
	 * carries the new row's _id. The flag becomes "true" or "false", which cursorToMerchant turns
	 * back into the same boolean.
	 */
	public Merchant recreateMerchant(Merchant toRecreate) {
		return createMerchant(toRecreate.getName(), 
				toRecreate.getLongtitude(),
				toRecreate.getLatitude(),
				String.valueOf(toRecreate.isGustVendor()),
				toRecreate.getPoiType(),
				toRecreate.getDescription(),
				toRecreate.getTfid());
	}
	
	public Merchant createMerchant(String name, String longtitude, 
	        String Latitude, String gustVendor, String poiType, 
	        String description, String tfid) {
		ContentValues values = new ContentValues();
		values.put("name", name);

		values.put("latitude", Latitude);
		values.put("longitude", longtitude);
		// Stored exactly as passed; only text equal to "true" in any letter case reads back as
		// true, so "1" or "yes" would read back false.
		values.put("curated", gustVendor);
		values.put("poitype", poiType);
		values.put("description", description);
		values.put("tfid", tfid);
		// insert returns the new row's _id, and the query below uses it to read that row back
		// through cursorToMerchant, so the result has its id set.
		long insertId = database.insert(
				"merchants", null,
				values);
		Cursor cursor = database.query(
				"merchants",
				allColumnsMerchant, "_id"
						+ " = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		Merchant newMerchant = cursorToMerchant(cursor);
		cursor.close();
		return newMerchant;
	}

	public void deleteMerchant(Merchant merchant) {
		// The id must come from a Merchant read from the database; one built with the no-arg
		// constructor has id 0.
		long id = merchant.getId();
		
		System.out.println("Merchant deleted with id: " + id);
		database.delete("merchants",
				"_id" + " = "
						+ id, null);
	}

	public List<Merchant> getAllMerchants() {
		List<Merchant> merchants = new ArrayList<Merchant>();

		Cursor cursor = database.query(
		        "merchants",
				allColumnsMerchant, null, null, null, null, null);

		// On an empty table moveToFirst fails and isAfterLast is already true, so the loop never
		// runs and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Merchant merchant = cursorToMerchant(cursor);
			merchants.add(merchant);
			cursor.moveToNext();
		}
		         // Make sure to close the cursor
		cursor.close();
		return merchants;
	}
	
    /**
     * Binds the tfid as a ? argument and returns the first matching merchant, or null when none
     * matches. String.valueOf turns a null tfid into the text "null", so that case matches only
     * rows holding that text.
     */
    public Merchant getMerchantForId(String MerchantTfid) {
        
        String whereString = "tfid" + " = ?";
        Cursor cursor = database.query(
                "merchants",
                allColumnsMerchant, whereString, new String[] { String.valueOf(MerchantTfid) },
                null, null, null);
        Merchant result = null;
        
        if (cursor.moveToFirst()) {
            result = cursorToMerchant(cursor);
        }
        cursor.close();
        return result;
    }
    
    /**
     * Same lookup as getMerchantForId but on the name column; when names repeat, only the first
     * row the query returns is used.
     */
    public Merchant getMerchantForName(String merchantName) {
        
        String whereString = "name" + " = ?";
        Cursor cursor = database.query(
                "merchants",
                allColumnsMerchant, whereString, new String[] { String.valueOf(merchantName) },
                null, null, null);
        Merchant result = null;
        
        if (cursor.moveToFirst()) {
            result = cursorToMerchant(cursor);
        }
        cursor.close();
        return result;
    }
	
	public List<Merchant> getFilteredMerchants(ListFilter filter) {
	    List<Merchant> merchants = new ArrayList<Merchant>();

        // The string from filter.queryMerchant() is used as the WHERE clause just as it is, with
        // no bound arguments; the rows are then read the same way as in getAllMerchants.
        Cursor cursor = database.query(
                "merchants",
                allColumnsMerchant, filter.queryMerchant(), 
                null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Merchant merchant = cursorToMerchant(cursor);
            merchants.add(merchant);
            cursor.moveToNext();
        }
                 // Make sure to close the cursor
        cursor.close();
        return merchants;    
	}

	/**
	 * Reads by fixed column index rather than by name, which relies on allColumnsMerchant's order.
	 * The flag goes through Boolean.valueOf, so null or any text other than "true" gives false.
	 */
	private Merchant cursorToMerchant(Cursor cursor) {
		Merchant merchant = new Merchant();
		merchant.setId(cursor.getLong(IDX_COLUMN_ID));
		merchant.setName(cursor.getString(IDX_COLUMN_NAME));
		merchant.setLatitude(cursor.getString(IDX_COLUMN_LATITUDE));
		merchant.setLongtitude(cursor.getString(IDX_COLUMN_LONGTITUDE));
		merchant.setGustVendor(Boolean.valueOf(cursor.getString(IDX_COLUMN_GUST_VENDOR)));
		merchant.setPoiType(cursor.getString(IDX_COLUMN_POITYPE));
		merchant.setDescription(cursor.getString(IDX_COLUMN_DESCRIPTION));
		merchant.setTfid(cursor.getString(IDX_COLUMN_MERCHANT_TFID));
		
		return ( merchant );
	}
	
	public void clearAll() {
		// Passes the current database field to the helper, so an open database is needed first.
		dbHelper.clearAll(database);
	}

	public void clearSpecials() {
		// A null WHERE clause deletes every row of specials and leaves merchants untouched.
		database.delete("specials", null, null);
	}

	/**
	 * These three pass straight to SQLiteDatabase. Call beginTransaction, do the writes, call
	 * setTransactionSuccessful, then endTransaction. The end call commits only if
	 * setTransactionSuccessful was called and rolls back otherwise.
	 */
	public void beginTransaction() {
		database.beginTransaction();
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public void endTransaction() {
		database.endTransaction();
	}
	
	public Special createSpecial(String item, 
	        String specialPrice, String price, 
	        String dateStart, String dateStop, 
	        String description, 
	        String healthy, String vegetarian, String skuCode, 
	        String dinner, String breakfast, String tfid, 
	        String special) {
	    
        // Every field is stored as text. Special_price and Price must be whole-number strings such
        // as "1250", because cursorToSpecial parses them with Integer.valueOf, which throws
        // NumberFormatException on anything else, including null. The dates should follow
        // Special's DATE_TIME_FORMAT.
        ContentValues values = new ContentValues();
       
        values.put("Item", item);
        values.put("Special_price", specialPrice);
        values.put("Price", price);
        values.put("Special_start_date", dateStart);
        values.put("Special_stop_date", dateStop);
        values.put("Description", description);
        values.put("Healthy", healthy);
        values.put("Vegetarian", vegetarian);
        values.put("Sku_Code", skuCode);
        values.put("Dinner", dinner);
        values.put("Breakfast", breakfast);
        values.put("tfid", tfid);	  
        values.put("Special", special);
        
        long insertId = database.insert(
                "specials", null,
                values);  
        
        // Reads the inserted row back so the returned Special comes from the stored text, with
        // prices parsed and dates converted; unlike getAllSpecials, no merchant is attached.
        Cursor cursor = database.query(
                "specials",
                allColumnsSpecial, "_id"
                        + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        Special newSpecial = cursorToSpecial(cursor);
        cursor.close();
        return newSpecial;
    }
	
	private Special cursorToSpecial(Cursor cursor) {
        // The _id column is not read, so the returned Special's id stays 0; each boolean column
        // reads true only for the text "true" in any letter case.
        Special special = new Special();
        special.setItemName(cursor.getString(IDX_COLUMN_ITEM_NAME));
        special.setSpecialPrice(Integer.valueOf(cursor.getString(IDX_COLUMN_SPECIAL_PRICE)));
        special.setPrice(Integer.valueOf(cursor.getString(IDX_COLUMN_PRICE)));
        special.setDateStart(cursor.getString(IDX_COLUMN_START_OF_SPECIAL));
        special.setDateStop(cursor.getString(IDX_COLUMN_STOP_OF_SPECIAL));
        special.setDescription(cursor.getString(IDX_COLUMN_SPECIAL_DESCRIPTION));
        special.setHealthy(Boolean.valueOf(cursor.getString(IDX_COLUMN_HEALTHY)));
        special.setVegetarian(Boolean.valueOf(cursor.getString(IDX_COLUMN_VEGETARIAN)));
        special.setSkuCode(cursor.getString(IDX_COLUMN_SKU_CODE));
        special.setDinner(Boolean.valueOf(cursor.getString(IDX_COLUMN_DINNER)));
        special.setBreakfast(Boolean.valueOf(cursor.getString(IDX_COLUMN_BREAKFAST)));
        special.setTfid(cursor.getString(IDX_COLUMN_SPECIAL_TFID));
        special.setSpecial(Boolean.valueOf(cursor.getString(IDX_COLUMN_SPECIAL_FLAG)));  

        return ( special );
    }
	
    public List<Special> getAllSpecials() {
    List<Special> specials = new ArrayList<Special>();

    Cursor cursor = database.query(
            "specials",
            allColumnsSpecial, null,
            null, null, null, null);

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
        Special special = cursorToSpecial(cursor);
        // Each special runs its own merchant query by tfid, so loading N specials takes N + 1
        // queries. A special whose tfid matches no merchant keeps a null merchant, and
        // getIconResource then falls back to the food marker.
        Merchant specialMerchant = getMerchantForId(special.getTfid());
        if (specialMerchant != null) {
            special.setMyMerchant(specialMerchant);
        }
        specials.add(special);
        cursor.moveToNext();
    }
             // Make sure to close the cursor
    cursor.close();
    return specials;
    }
    
    /**
     * The specials whose merchant, found by tfid as in getAllSpecials, the filter selects for the
     * merchants list.
     */
    public List<Special> getFilteredSpecials(ListFilter filter) {
        List<Special> specials = new ArrayList<Special>();
        List<String> tfids = new ArrayList<String>();
        // List.contains below compares with equals, so tfids must match exactly, including letter
        // case.
        for (Merchant merchant : getFilteredMerchants(filter)) {
            tfids.add(merchant.getTfid());
        }
        // All specials are loaded, each with its merchant lookup, and then filtered in memory, so
        // the cost grows with the whole specials table rather than with the filter's result.
        for (Special special : getAllSpecials()) {
            if (tfids.contains(special.getTfid())) {
                specials.add(special);
            }
        }
        return specials;    
    }
}
