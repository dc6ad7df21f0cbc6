/*
 * Contract for a host that returns the current list filter and replaces it from a flag array.
 */
package com.lanlerex.gustfinder.ui;

import com.lanlerex.gustfinder.database.ListFilter;

public interface OnGetSortFilter {
	// Returns the current filter
	public ListFilter getFilter();

	public void setFilter(boolean[] newfilter);
}
