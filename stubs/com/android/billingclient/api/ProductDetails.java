package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Play Billing's ProductDetails, one product of StandInPlayStore's catalogue: a
 * one-time price in USD for in-app products, one base offer of pricing phases for subscriptions.
 */
public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTime;
    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String productId, String productType, String name, String description, long priceMicros,
                   List<PricingPhase> phases) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        this.description = description;
        this.oneTime = phases == null ? new OneTimePurchaseOfferDetails(priceMicros) : null;
        this.offers = phases == null ? null : new ArrayList<>();
        if (phases != null) offers.add(new SubscriptionOfferDetails(productId + "-base-offer", phases));
    }

    static String format(long micros) {
        // Always US dollars in US format, 990000 micros giving "$0.99", where Play Billing formats
        // in the user's currency and locale.
        return micros == 0 ? "Free" : String.format(Locale.US, "$%.2f", micros / 1000000.0);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTime;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', type='" + productType + "', name='" + name + "'}";
    }

    public static class OneTimePurchaseOfferDetails {
        private final long priceMicros;

        OneTimePurchaseOfferDetails(long priceMicros) {
            this.priceMicros = priceMicros;
        }

        public String getFormattedPrice() {
            return format(priceMicros);
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases phases;

        SubscriptionOfferDetails(String offerToken, List<PricingPhase> phases) {
            this.offerToken = offerToken;
            this.phases = new PricingPhases(phases);
        }

        public String getOfferToken() {
            return offerToken;
        }

        public List<String> getOfferTags() {
            return new ArrayList<>();
        }

        public PricingPhases getPricingPhases() {
            return phases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(List<PricingPhase> list) {
            this.list = list;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static class PricingPhase {
        private final long priceMicros;
        /**
         * Kept but never exposed here; Play Billing's PricingPhase returns it from
         * getBillingPeriod().
         */
        private final String billingPeriod;

        PricingPhase(long priceMicros, String billingPeriod) {
            this.priceMicros = priceMicros;
            this.billingPeriod = billingPeriod;
        }

        public String getFormattedPrice() {
            return format(priceMicros);
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }
    }
}
