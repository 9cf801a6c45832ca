// Stand-in for the Play Billing library: the products a billing flow is to buy.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
  final List<ProductDetailsParams> list;
  private BillingFlowParams(List<ProductDetailsParams> list) { this.list = list; }
  public static Builder newBuilder() { return new Builder(); }

  public static final class Builder {
    private List<ProductDetailsParams> list = List.of();
    public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { this.list = list; return this; }
    /**
     * build() here accepts an empty list, unlike the real library, whose build() throws
     * IllegalArgumentException when no product details are given.
     */
    public BillingFlowParams build() { return new BillingFlowParams(list); }
  }

  public static final class ProductDetailsParams {
    final ProductDetails details;
    private ProductDetailsParams(ProductDetails details) { this.details = details; }
    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
      private ProductDetails details;
      public Builder setProductDetails(ProductDetails details) { this.details = details; return this; }
      public ProductDetailsParams build() { return new ProductDetailsParams(details); }
    }
  }
}
