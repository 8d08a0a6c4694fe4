/*
 * Four constants whose declaration order matches ModalityProto's, so ordinals 0 to 3 correspond.
 */
package descriptors;

public enum Modality {
    FINAL,
    OPEN,
    ABSTRACT,
    SEALED
}
