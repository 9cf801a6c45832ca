// Stand-in for the Play Billing library: the pending-purchase settings (the stand-in store has none pending).
package com.android.billingclient.api;

public final class PendingPurchasesParams {
  private PendingPurchasesParams() {}
  public static Builder newBuilder() { return new Builder(); }

  public static final class Builder {
    public Builder enableOneTimeProducts() { return this; }
    public PendingPurchasesParams build() { return new PendingPurchasesParams(); }
  }
}
