/*
 * Converts the two wire codes of a TLS signature header into enum values and rejects codes outside
 * the known ranges.
 */
package ct;

/**
 * The hash and signature algorithm pair of a TLS digitally-signed struct.
 */
public final class HashAndSignatureAlgorithm
{
    // TLS HashAlgorithm values 0 to 6
    public enum Hash { NONE, MD5, SHA1, SHA224, SHA256, SHA384, SHA512 }

    // TLS SignatureAlgorithm values 0 to 3
    public enum Signature { ANONYMOUS, RSA, DSA, ECDSA }

    public final Hash hash;
    public final Signature signature;

    /**
     * @throws IllegalArgumentException for a value TLS does not define
     */
    public HashAndSignatureAlgorithm(int hash, int sig) {
        // The range checks come first, so a bad code throws IllegalArgumentException instead of
        // ArrayIndexOutOfBoundsException.
        if (hash < 0 || hash >= Hash.values().length) {
            throw new IllegalArgumentException("Unknown hash algorithm " + hash);
        }
        if (sig < 0 || sig >= Signature.values().length) {
            throw new IllegalArgumentException("Unknown signature algorithm " + sig);
        }
        // The enum order matches the code numbers, so an ordinal lookup works; for example, hash 4
        // and sig 3 give SHA256 with ECDSA.
        this.hash = Hash.values()[hash];
        this.signature = Signature.values()[sig];
    }
}
