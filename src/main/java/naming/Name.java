/*
 * Only identifier can create one, since the constructor is private; the string is kept unchecked
 * and returned by toString.
 */
package naming;

/**
 * One segment of a qualified name.
 */
public final class Name {
    private final String name;

    private Name(String name) {
        this.name = name;
    }

    public static Name identifier(String name) {
        return new Name(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
