// Stand-in for the Play Billing library: a store product, built from a queried product's id and type.
package com.android.billingclient.api;

public final class ProductDetails {
  private final String id, type;
  ProductDetails(String id, String type) { this.id = id; this.type = type; }
  public String getProductId() { return id; }
  public String getProductType() { return type; }
}
