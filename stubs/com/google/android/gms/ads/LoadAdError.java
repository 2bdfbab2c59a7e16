// Stand-in for play-services-ads' LoadAdError (plain ad service stand-in; its loads do not fail).
package com.google.android.gms.ads;

public class LoadAdError {
}
