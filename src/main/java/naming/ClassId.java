/*
 * Pairs a package FqName with a relative Name in public final fields; it defines no equality,
 * hashing or formatting of its own.
 */
package naming;

/**
 * A class named by its package and its name inside that package.
 */
public final class ClassId {
    public final FqName packageFqName;
    public final Name relativeClassName;

    public ClassId(FqName packageFqName, Name relativeClassName) {
        this.packageFqName = packageFqName;
        this.relativeClassName = relativeClassName;
    }
}
