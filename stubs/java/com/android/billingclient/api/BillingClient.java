// Stand-in for the Play Billing library: a store that takes no payment. Every answer is given
// at once on the caller's thread; a billing flow ends USER_CANCELED unless a test called
// setTestPurchased(true), which makes it end in one unacknowledged PURCHASED purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
  public interface BillingResponseCode { int OK = 0, USER_CANCELED = 1, ERROR = 6, ITEM_ALREADY_OWNED = 7; }

  private static boolean testPaid;
  private final PurchasesUpdatedListener listener;
  private final List<Purchase> purchases = new ArrayList<>();

  private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

  /** Test switch: while set, billing flows end in a purchase instead of a cancel. */
  public static void setTestPurchased(boolean paid) { testPaid = paid; }

  public static Builder newBuilder(Context context) { return new Builder(); }

  public static final class Builder {
    private PurchasesUpdatedListener listener;
    public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
    public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }
    public BillingClient build() { return new BillingClient(listener); }
  }

  public void startConnection(BillingClientStateListener l) {
    l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
  }

  public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
    List<ProductDetails> found = new ArrayList<>();
    for (QueryProductDetailsParams.Product p : params.products) found.add(new ProductDetails(p.id, p.type));
    l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new QueryProductDetailsResult(found));
  }

  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    if (testPaid) {
      Purchase p = new Purchase("token-" + params.list.get(0).details.getProductId());
      purchases.add(p);
      listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), List.of(p));
    } else
      listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
    return new BillingResult(BillingResponseCode.OK);
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
    for (Purchase p : purchases)
      if (p.getPurchaseToken().equals(params.token)) {
        p.acknowledged = true;
        l.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
        return;
      }
    l.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ERROR));
  }
}
