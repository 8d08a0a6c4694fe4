package naming;

/**
 * The key ClassMapper looks a class up by.
 */
public interface ClassKey {}
