// Stand-in for user-messaging-platform's ConsentInformation (consent check stand-in).
package com.google.android.ump;

public interface ConsentInformation {
    boolean canRequestAds();
}
