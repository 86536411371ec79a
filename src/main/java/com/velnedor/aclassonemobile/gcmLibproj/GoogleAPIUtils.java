/*
 * Reports whether Google Play services can be used on the device, and can optionally show the
 * library's resolution dialog when the problem is one the user can fix.
 */
package com.velnedor.aclassonemobile.gcmLibproj;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleAPIUtils {
	private static GoogleApiAvailability googleApiAvailability;
	
	static{
		googleApiAvailability = GoogleApiAvailability.getInstance();
	}
	
	public static boolean checkGooglePlayService(Context context, boolean showDialog){
		boolean ret = false;
		int result = googleApiAvailability.isGooglePlayServicesAvailable(context);
		
		// Only SUCCESS returns true. A resolvable error returns false even when the dialog is
		// shown, and showing it requires the context to be a FragmentActivity because of the cast.
		if (result == ConnectionResult.SUCCESS)
			ret = true;
		else if (googleApiAvailability.isUserResolvableError(result)) {
            // Show dialog to resolve the error
			if (showDialog)
				googleApiAvailability.getErrorDialog((FragmentActivity)context, result, 0).show();
		} else {
            // Unable to resolve the error
			ret = false;
		}
		
		return ret;
	}
}
