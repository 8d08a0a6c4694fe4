/*
 * Declares opening an input stream for a fully qualified name.
 */
package valmero;

import java.io.InputStream;

import naming.FqName;

public interface ResourceLoader {
    InputStream openResource(FqName fqName);
}
