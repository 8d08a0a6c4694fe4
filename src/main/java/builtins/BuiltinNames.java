/*
 * Holds the fully qualified name of the built-in types' package as one static constant.
 */
package builtins;

import naming.FqName;

public final class BuiltinNames {
    /** The package of the built-in types. */
    public static final FqName BUILTINS_PACKAGE = new FqName("kotlin");
}
