/*
 * Declares an empty class with no fields, methods or supertype.
 */
package com.lanlerex.gustfinder.ui;

public class FilterFragment {

}
