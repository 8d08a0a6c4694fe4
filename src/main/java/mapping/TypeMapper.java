/*
 * Declares a single mapping from a JavaClass to a ClassDescriptor.
 */
package mapping;

import descriptors.ClassDescriptor;
import javamodel.JavaClass;

public interface TypeMapper {
    ClassDescriptor mapType(JavaClass javaType);
}
