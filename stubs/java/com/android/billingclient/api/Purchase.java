// Stand-in for the Play Billing library: a purchase made through BillingClient.launchBillingFlow.
package com.android.billingclient.api;

public final class Purchase {
  public interface PurchaseState { int PURCHASED = 1; }

  private final String token;
  boolean acknowledged;
  Purchase(String token) { this.token = token; }
  public int getPurchaseState() { return PurchaseState.PURCHASED; }
  public boolean isAcknowledged() { return acknowledged; }
  public String getPurchaseToken() { return token; }
}
