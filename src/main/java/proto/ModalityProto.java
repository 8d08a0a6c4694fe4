/*
 * Ordinals 0 to 3 match descriptors.Modality's constants one for one.
 */
package proto;

/**
 * Modality as stored in metadata; ModalityMapper reads the ordinal.
 */
public enum ModalityProto {
    FINAL,
    OPEN,
    ABSTRACT,
    SEALED
}
