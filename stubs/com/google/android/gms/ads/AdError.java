// Stand-in for play-services-ads' AdError (plain ad service stand-in; its ads do not fail to show).
package com.google.android.gms.ads;

public class AdError {
}
