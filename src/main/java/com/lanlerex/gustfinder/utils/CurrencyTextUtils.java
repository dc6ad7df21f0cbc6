/*
 * Formats money amounts as South African English (en-ZA) currency text, from either whole cents or
 * a float amount, building a new formatter on each call.
 */
package com.lanlerex.gustfinder.utils;

import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyTextUtils {

	
	public static String currencyStringFromCents(int cents)
	{
		// Float division, e.g. 1234 cents becomes 12.34 before formatting.
		float amount = cents/100.0f;
	
		Locale locale = new Locale("en", "ZA"); 
		NumberFormat currencyformatter = NumberFormat.getCurrencyInstance(locale); 
		return currencyformatter.format(amount);
	}
	
	public static String currencyStringFromFloat(float amount)
	{	
		Locale locale = new Locale("en", "ZA"); 
		NumberFormat currencyformatter = NumberFormat.getCurrencyInstance(locale); 
		return currencyformatter.format(amount);
	}
}
