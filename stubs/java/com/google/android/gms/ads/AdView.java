// Stand-in for the Google Mobile Ads SDK: a banner view that shows nothing; loading always succeeds.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
  private String unitId;
  private AdListener listener;

  public AdView(Context context) { super(context); }
  public void setAdSize(AdSize size) {}
  public void setAdUnitId(String unitId) { this.unitId = unitId; }
  public String getAdUnitId() { return unitId; }
  public void setAdListener(AdListener listener) { this.listener = listener; }
  public void loadAd(AdRequest request) { if (listener != null) listener.onAdLoaded(); }
}
