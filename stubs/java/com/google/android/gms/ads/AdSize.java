// Stand-in for the Google Mobile Ads SDK: banner sizes (only the 320x50 dp BANNER).
package com.google.android.gms.ads;

public final class AdSize {
  public static final AdSize BANNER = new AdSize();
  private AdSize() {}
}
