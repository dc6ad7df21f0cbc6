/*
 * App-wide constants: a debug flag, a service action string, and request codes for activity
 * results.
 */
package com.lanlerex.rockingthedaisies;

public class GustAppConstants {
	
	public static final boolean gustDebug = false;

	public static final String SERVICE_LANLEREX_ACTION = "com.lanlerex.androidclient.service.LANLEREX";

	public static final int REQUEST_TRANSACTION = 1000;
	public static final int REQUEST_MAP = 1010;

}
