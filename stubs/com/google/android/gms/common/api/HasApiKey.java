// Stand-in for play-services-base's HasApiKey: marks a client that GoogleApiAvailability can check.
package com.google.android.gms.common.api;

public interface HasApiKey<O> {
}
