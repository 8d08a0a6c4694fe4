package billing.async;

/** Stands in for Google Play Billing's internals (not served here): the parameters of a purchase query. */
public final class QueryParams {
    /** "inapp" or "subs". */
    public final String productType;

    public QueryParams(Builder builder) {
        productType = builder.productType;
    }

    public static final class Builder {
        public String productType;
    }
}
