// Stand-in for the Google Mobile Ads SDK: the state reported when start-up finishes.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
