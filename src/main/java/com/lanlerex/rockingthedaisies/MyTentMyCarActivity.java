package com.lanlerex.rockingthedaisies;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MyTentMyCarActivity {

	/**
	 * Shows a dialog that was built elsewhere, such as a Google Play services error dialog.
	 */
	public static class ErrorDialogFragment extends DialogFragment {

		private Dialog mDialog = null;

		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}
}
