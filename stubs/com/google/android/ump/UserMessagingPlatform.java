// Stand-in for user-messaging-platform's UserMessagingPlatform: on this stand-in no consent is
// required, so ads may always be requested.
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return () -> true;
    }
}
