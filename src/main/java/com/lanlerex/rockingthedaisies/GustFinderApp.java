/*
 * Application subclass that saves itself in a static field when it is constructed, so getContext
 * can return it from anywhere; the field is null before then.
 */
package com.lanlerex.rockingthedaisies;

import android.app.Application;

public class GustFinderApp extends Application {

	  private static GustFinderApp instance = null;
	  
	  public GustFinderApp() {
	    instance = this;
	  }
	  
	  public static GustFinderApp getContext() {
	    return instance;
	  }
}
