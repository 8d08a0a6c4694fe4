package billing.async;

/** Stands in for Google Play Billing's internals (not served here): the parameters of a consume or acknowledge call. */
public final class ConsumeParams {
    public String purchaseToken;
}
