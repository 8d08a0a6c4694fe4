package valmero;

/**
 * What ClassMapper maps a class key to.
 */
public interface Bucket {}
