/*
 * Declares a single operation that maps a ClassKey to a Bucket.
 */
package valmero;

import naming.ClassKey;

public interface ClassMapper {
   Bucket mapClass(ClassKey key);
}
