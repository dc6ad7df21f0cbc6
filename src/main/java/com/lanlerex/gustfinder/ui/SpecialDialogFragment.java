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
import com.lanlerex.gustfinder.database.Special;

/**
 * Dialog for one special: item, description, both prices and duration, titled with its merchant,
 * with a Navigate button to that merchant.
 */
public class SpecialDialogFragment extends SherlockDialogFragment {

	/**
	 * Set through setDetail, or from the arguments when the system recreates the fragment; its
	 * getMyMerchant() must be non-null before the dialog is shown.
	 */
	Special detail = null;

	public void setDetail(Special detail) {
		this.detail = detail;
		
	}

	/**
	 * Create a new instance showing the given special
	 */
	public static SpecialDialogFragment newInstance(Special special) {
		// Retention set in onCreate keeps the field across configuration changes; the arguments
		// bring the special back after the process is killed.
		SpecialDialogFragment frag = new SpecialDialogFragment();
		frag.setDetail(special);
		Bundle args = new Bundle();
		args.putSerializable("special", special);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Build the dialog and set up the button click handlers
		if (detail == null)
			detail = (Special) getArguments().getSerializable("special");

		View view = ((LayoutInflater) (getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(
				R.layout.fragment_special_dialog, null);

		TextView itemNameView = (TextView) view.findViewById(R.id.textItemName);
		TextView descView = (TextView) view.findViewById(R.id.textDescription);
		TextView sPriceView = (TextView) view
				.findViewById(R.id.textSpecialPrice);
		TextView nPriceView = (TextView) view
				.findViewById(R.id.textRegularPrice);
		TextView whenView = (TextView) view.findViewById(R.id.textTime);

		itemNameView.setText(detail.getItemName());
		descView.setText(detail.getDescription());
		// The label and price are joined with no separator, so any spacing must come from the
		// string resource.
		sPriceView.setText(getActivity().getResources().getString(
				R.string.special_price)
				+ detail.getSpecialPriceString());
		nPriceView.setText(getActivity().getResources().getString(
				R.string.regular_price)
				+ detail.getPriceString());
		whenView.setText(detail.getDurationString());

		AlertDialog.Builder builder = new AlertDialog.Builder(
				getSherlockActivity());
		builder.setView(view);
		builder.setTitle(detail.getMyMerchant().getName());
		builder.setIcon(detail.getIconResource(true));
		builder.setPositiveButton(R.string.navigate,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Uses the owning merchant's coordinates as plain %s text, with the
						// merchant name in brackets, encoded but for its spaces, as the pin label.
						String url = String.format(
								"geo:%s,%s?z=17&q=%s,%s(%s)", detail
										.getMyMerchant().getLatitude(), detail
										.getMyMerchant().getLongtitude(), detail
										.getMyMerchant().getLatitude(), detail
										.getMyMerchant().getLongtitude(),
								Uri.encode(detail.getMyMerchant().getName(), " "));
						Intent intent = new Intent(
								android.content.Intent.ACTION_VIEW, Uri
										.parse(url));
						// launch map using the merchant's lat and long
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
		// On a retained instance, clearing the dismiss message stops rotation teardown from
		// reporting a dismissal that would remove the dialog.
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
