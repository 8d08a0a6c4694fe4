package billing.async;

/** Stands in for Google Play Billing's internals (not served here): the account identifiers of a purchase. */
public final class AccountInfo {
    /** Obfuscated account ID. */
    public final String accountId;

    public AccountInfo(String accountId) {
        this.accountId = accountId;
    }
}
