/*
 * Declares a fragment subclass with no members, adding nothing to SherlockFragment.
 */
package com.lanlerex.gustfinder.ui;

import com.actionbarsherlock.app.SherlockFragment;

public class MerchantMapFragment extends SherlockFragment {
}
