package com.lanlerex.rockingthedaisies;

/**
 * Told by MainActivity.TabsAdapter which tab, by its tag, is now shown.
 */
public interface OnPageChanges {
	public void currentPage(String tag);
}
