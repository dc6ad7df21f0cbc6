package com.lanlerex.gustfinder.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.pelvazo.rockingthedaisies.R;
import com.lanlerex.gustfinder.database.Merchant;

/**
 * Dialog showing one merchant's name, icon and description, with a Navigate button that opens a
 * geo: URI for that merchant.
 */
public class DetailDialogFragment extends SherlockDialogFragment {

	/**
	 * Set through setDetailMerchant, or from the arguments when the system recreates the fragment;
	 * onCreateDialog dereferences it.
	 */
	Merchant detailMerchant = null;

	public void setDetailMerchant(Merchant detailMerchant) {
		this.detailMerchant = detailMerchant;
	}

	/**
	 * Create a new instance showing the given merchant
	 */
	public static DetailDialogFragment newInstance(Merchant merchant) {
		// setRetainInstance(true) in onCreate keeps this instance, and so the field, across
		// configuration changes; the arguments bring the merchant back after the process is killed.
		DetailDialogFragment frag = new DetailDialogFragment();

		frag.setDetailMerchant(merchant);
		Bundle args = new Bundle();
		args.putParcelable("merchant", merchant);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Build the dialog and set up the button click handlers
		if (detailMerchant == null)
			detailMerchant = getArguments().getParcelable("merchant");

		View view = ((LayoutInflater) (getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(
				R.layout.fragment_detail_dialog, null);

		TextView descView = (TextView) view.findViewById(R.id.textDescription);
		TextView dstnceView = (TextView) view.findViewById(R.id.textDistance);

		descView.setText(detailMerchant.getDescription());
		// Distance is always shown blank here.
		dstnceView.setText("");

		AlertDialog.Builder builder = new AlertDialog.Builder(
				getSherlockActivity());
		builder.setView(view);
		builder.setTitle(detailMerchant.getName());
		builder.setIcon(detailMerchant.getIconResource(true));
		builder.setPositiveButton(R.string.navigate,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Coordinates go in as %s, so they appear exactly as the merchant's
						// getters render them, e.g. "geo:-33.48,18.52?z=17&q=-33.48,18.52(Name)";
						// the name in brackets labels the pin, encoded but for its spaces.
						String url = String
								.format("geo:%s,%s?z=17&q=%s,%s(%s)",
										detailMerchant.getLatitude(),
										detailMerchant.getLongtitude(),
										detailMerchant.getLatitude(),
										detailMerchant.getLongtitude(),
										Uri.encode(detailMerchant.getName(), " "));
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));        // launch map using the merchant's lat and long
						startActivity(intent);

					}
				});
		// The listener does nothing; AlertDialog dismisses itself on any button press.
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		return builder.create();
	}

	@Override
	public void onDestroyView() {
		// On a retained instance, clearing the dismiss message stops the view teardown during
		// rotation from reporting a dismissal, which would remove the dialog.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle b) {
		// Set before super.onCreate so the fragment is retained from its first creation.
		setRetainInstance(true);
		super.onCreate(b);
	}

}
