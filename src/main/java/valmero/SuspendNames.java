package valmero;

import builtins.BuiltinNames;
import naming.ClassId;
import naming.FqName;
import naming.Name;

public final class SuspendNames {
   /**
    * Set once, in the static initializer below, to kotlin.suspend.
    */
   public static final FqName suspendFqName;

   static {
      suspendFqName = new FqName("kotlin.suspend");
      // the class id is built but not kept
      new ClassId(BuiltinNames.BUILTINS_PACKAGE, Name.identifier("suspend"));
   }
}
