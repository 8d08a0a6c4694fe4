/*
 * Holds one shared fully qualified name for the experimental coroutines Continuation.
 */
package valmero;

import naming.FqName;

public final class ContinuationNames {
   public static final FqName continuationFqName = new FqName("kotlin.coroutines.experimental.Continuation");
}
