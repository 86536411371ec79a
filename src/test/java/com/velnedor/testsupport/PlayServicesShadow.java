package com.velnedor.testsupport;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host stands in for the Google Play services app, which a phone with GCM has: the served
 * play-services-base asks the package manager for it and checks it is signed by Google, which no
 * package on this host can be (Robolectric's own shadows for Play services went in 4.16). A test
 * that needs it names this shadow: @Config(shadows = PlayServicesShadow.class).
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesShadow {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
