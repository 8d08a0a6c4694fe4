/*
 * Wraps one string without checking it; toString returns it unchanged, and equality stays by
 * identity.
 */
package naming;

/**
 * A fully qualified name, such as kotlin.suspend.
 */
public final class FqName {
    private final String fqName;

    public FqName(String fqName) {
        this.fqName = fqName;
    }

    @Override
    public String toString() {
        return fqName;
    }
}
