package markers;

/**
 * The interface the marker interfaces extend.
 */
public interface ApiClient {}
