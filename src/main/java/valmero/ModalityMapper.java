/*
 * Translates a proto modality into a descriptor Modality by its ordinal position.
 */
package valmero;

import descriptors.Modality;
import proto.ModalityProto;

public final class ModalityMapper {
   public static Modality mapModality(ModalityProto modality) {
     if (modality != null) {
        // ordinals of the proto enum: 0 final, 1 open, 2 abstract, 3 sealed
        switch (modality.ordinal()) {
           case 1:
              return Modality.OPEN;
           case 2:
              return Modality.ABSTRACT;
           case 3:
              return Modality.SEALED;
        }
     }

     // Reached for a null modality, ordinal 0 or any ordinal above 3, so these all map to FINAL.
     return Modality.FINAL;
   }
}
