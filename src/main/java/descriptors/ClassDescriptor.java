package descriptors;

/**
 * Describes a class; TypeMapper maps Java classes to it.
 */
public interface ClassDescriptor {}
