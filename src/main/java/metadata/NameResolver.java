package metadata;

/**
 * Resolves the names that metadata refers to.
 */
public interface NameResolver {}
