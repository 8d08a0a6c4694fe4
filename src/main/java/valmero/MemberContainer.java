package valmero;

/**
 * Holds the members whose annotations MemberLoader loads.
 */
public interface MemberContainer {
    /**
     * A container that is a class.
     */
    interface ClassContainer extends MemberContainer {}
}
