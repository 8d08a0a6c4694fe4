package javamodel;

/**
 * A Java class as a model.
 */
public interface JavaClass {}
