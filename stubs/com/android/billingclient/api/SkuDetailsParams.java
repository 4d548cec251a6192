// Stand-in for com.android.billingclient:billing (Play Billing, not served): a product query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    private String skuType;
    private List<String> skus = new ArrayList<>();

    public String getSkuType() { return skuType; }

    public List<String> getSkusList() { return skus; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setType(String type) { params.skuType = type; return this; }

        public Builder setSkusList(List<String> skus) { params.skus = new ArrayList<>(skus); return this; }

        /**
         * Builds even with no type set; the Play Billing builder throws then.
         */
        public SkuDetailsParams build() { return params; }
    }
}
