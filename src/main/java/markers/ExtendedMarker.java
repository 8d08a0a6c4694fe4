/*
 * Declares no members of its own and only extends ApiClient.
 */
package markers;

public interface ExtendedMarker extends ApiClient {}
