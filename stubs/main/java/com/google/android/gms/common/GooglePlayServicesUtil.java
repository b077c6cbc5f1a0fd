package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** Stand-in for Google Play services' availability check and its error dialogs. */
public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	/** The stand-in's services are always there. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return getErrorDialog(errorCode, activity, requestCode, null);
	}

	/** No dialog for success; otherwise one that names the error. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
			DialogInterface.OnCancelListener cancelListener) {
		if (errorCode == ConnectionResult.SUCCESS) {
			return null;
		}
		// requestCode is ignored; this dialog has no resolving button.
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode)
				.setOnCancelListener(cancelListener)
				.create();
	}
}
