// Stand-in for play-services-location's LocationSettingsStatusCodes (RESOLUTION_REQUIRED = 6 comes
// from the real CommonStatusCodes in play-services-basement).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
