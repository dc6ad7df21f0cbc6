/*
 * Defines the SQLite schema for a merchants table and a specials table, and creates, upgrades or
 * wipes it. Column name constants used for queries and inserts pair with IDX_ constants that give
 * each column's position in the create statements, so a full-row cursor can be read by index. Both
 * tables store every field as text behind an autoincrement _id. The MTYPE_ values are the poitype
 * strings that ListFilter compares against.
 */
package com.lanlerex.gustfinder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GustFinderSQLiteHelper extends SQLiteOpenHelper {

        public static final String TABLE_MERCHANTS = "merchants";
        public static final String TABLE_SPECIALS = "specials";
        
        /**
         * Shared by both tables and always first, matching IDX_COLUMN_ID = 0.
         */
        public static final String COLUMN_ID = "_id";
        /**
         * An ORDER BY clause rather than a column name; NOCASE makes SQLite compare ASCII letters
         * without regard to case, so "apple" sorts before "Zebra".
         */
        public static final String ORDER_BY_MERCHANTS_NAME = "name COLLATE NOCASE";
        
        //merchant columns
        public static final String COLUMN_NAME = "name"; //merchant name
        public static final String COLUMN_LONGTITUDE = "longitude";
        public static final String COLUMN_LATITUDE = "latitude";    
        public static final String COLUMN_GUST_VENDOR = "curated";//stored under the server's field name "curated"
        public static final String COLUMN_POITYPE = "poitype";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_MERCHANT_TFID = "tfid"; 
        
        //special columns
		public static final String COLUMN_ITEM_NAME = "Item";
		public static final String COLUMN_SPECIAL_PRICE = "Special_price";
		public static final String COLUMN_PRICE = "Price";
		public static final String COLUMN_START_OF_SPECIAL = "Special_start_date";
		public static final String COLUMN_STOP_OF_SPECIAL = "Special_stop_date";
		public static final String COLUMN_SPECIAL_DESCRIPTION = "Description";
		public static final String COLUMN_HEALTHY = "Healthy";
		public static final String COLUMN_VEGETARIAN = "Vegetarian";
		public static final String COLUMN_SKU_CODE = "Sku_Code";
		public static final String COLUMN_DINNER = "Dinner";
		public static final String COLUMN_BREAKFAST	= "Breakfast";
		public static final String COLUMN_SPECIAL_TFID= "tfid"; 
		public static final String COLUMN_SPECIAL_FLAG= "Special";
        
        /**
         * Valid only for a cursor over all merchants columns in table order; selecting fewer or
         * reordered columns shifts these positions.
         */
        public static final int IDX_COLUMN_ID = 0;
        public static final int IDX_COLUMN_NAME = 1;
        public static final int IDX_COLUMN_LONGTITUDE = 2;
        public static final int IDX_COLUMN_LATITUDE = 3;
        public static final int IDX_COLUMN_GUST_VENDOR = 4;
        public static final int IDX_COLUMN_POITYPE = 5;
        public static final int IDX_COLUMN_DESCRIPTION = 6;
        public static final int IDX_COLUMN_MERCHANT_TFID = 7;
        
        /**
         * Specials positions restart at 1 after the shared _id and overlap the merchant ones, so
         * use each set only with a cursor on its own table.
         */
        public static final int IDX_COLUMN_ITEM_NAME = 1;
        public static final int IDX_COLUMN_SPECIAL_PRICE = 2;
        public static final int IDX_COLUMN_PRICE = 3;
        public static final int IDX_COLUMN_START_OF_SPECIAL = 4;
        public static final int IDX_COLUMN_STOP_OF_SPECIAL = 5;
		public static final int IDX_COLUMN_SPECIAL_DESCRIPTION = 6;
		public static final int IDX_COLUMN_HEALTHY = 7;
		public static final int IDX_COLUMN_VEGETARIAN = 8;
		public static final int IDX_COLUMN_SKU_CODE = 9;
		public static final int IDX_COLUMN_DINNER = 10;
		public static final int IDX_COLUMN_BREAKFAST = 11;
		public static final int IDX_COLUMN_SPECIAL_TFID = 12;
		public static final int IDX_COLUMN_SPECIAL_FLAG = 13;
        
        private static final String DATABASE_NAME = "merchants.db";
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade, which drops both tables.
         */
        private static final int DATABASE_VERSION = 1;
        
        //string/text type
        private static final String DATABASE_CREATE = "create table "
                        + TABLE_MERCHANTS + "(" + COLUMN_ID
                        + " integer primary key autoincrement, " + COLUMN_NAME
                        + " text, " + COLUMN_LONGTITUDE
                        + " text, " + COLUMN_LATITUDE
                        + " text, " + COLUMN_GUST_VENDOR
                        + " text, " + COLUMN_POITYPE
                        + " text, " + COLUMN_DESCRIPTION 
                        + " text, " + COLUMN_MERCHANT_TFID
                        + " text "+ " );";
        
        /**
         * Column order here must stay in step with the specials IDX_ constants: Sku_Code is the
         * tenth column, so its index is 9.
         */
        private static final String DATABASE_SPECIAL_CREATE = "create table "
                + TABLE_SPECIALS + "(" + COLUMN_ID
                + " integer primary key autoincrement, " + COLUMN_ITEM_NAME
                + " text, " + COLUMN_SPECIAL_PRICE
                + " text, " + COLUMN_PRICE
                + " text, " + COLUMN_START_OF_SPECIAL
                + " text, " + COLUMN_STOP_OF_SPECIAL 
                + " text, " + COLUMN_SPECIAL_DESCRIPTION
                + " text, " + COLUMN_HEALTHY
                + " text, " + COLUMN_VEGETARIAN
                + " text, " + COLUMN_SKU_CODE 
                + " text, " + COLUMN_DINNER
                + " text, " + COLUMN_BREAKFAST 
                + " text, " + COLUMN_SPECIAL_TFID
                + " text, " + COLUMN_SPECIAL_FLAG + " text"
                + " );";
        
        /**
         * ListFilter's equality tests match the poitype column only when the stored value is
         * exactly one of these lowercase strings.
         */
        public static final String MTYPE_HOSPITALITY = "hospitality";
        public static final String MTYPE_WATER = "water";
        public static final String MTYPE_ENTERTAINMENT = "entertainment";
        public static final String MTYPE_INFO = "info";
        public static final String MTYPE_MY_TENT = "mytent";
        public static final String MTYPE_MY_CAR = "mycar";

        /**
         * SQLiteOpenHelper defers opening the file and calling onCreate or onUpgrade until a
         * database is first requested.
         */
        public GustFinderSQLiteHelper(Context context) {
                super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
                // Called only when the database file does not exist yet; both tables are created
                // in this one call.
                database.execSQL(DATABASE_CREATE);
                database.execSQL(DATABASE_SPECIAL_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                Log.w(GustFinderSQLiteHelper.class.getName(),
                                "Upgrading database from version " + oldVersion + " to "
                                                + newVersion
                                                + ", which will destroy all old data");
                // Drops every stored row, so the next fetch has to repopulate both tables.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_MERCHANTS);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPECIALS);
                onCreate(db);
        }
        
        /**
         * Same drop-and-recreate as onUpgrade, but on demand; the caller passes an open, writable
         * database, and all rows of both tables are removed.
         */
        public void clearAll(SQLiteDatabase db)
        {
        	Log.d(GustFinderSQLiteHelper.class.getName(), "Clearing database");
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_MERCHANTS);
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPECIALS);
            onCreate(db);
        }
}
