package com.obvelor.util.versioneddata;

final class ReferencedExtent {
   
   private Structure root;
   private String[] refs;
   
   
   ReferencedExtent(Structure root, String ref) {
      this.root = root;
      
      // Dots become slashes for path lookup, and ", " separates alternatives that are tried in
      // order.
      this.refs = ref.replace('.', '/').split(", "); //$NON-NLS-1$
   }

   /**
    * Returns the first present match, or null when no alternative resolves.
    */
   @SuppressWarnings("unchecked")
   <T extends SimpleField>T getField() {
      for (String one : refs) {
         T found = (T)this.root.findItem(one);
         if (found != null) {
            if ((found instanceof OptionalField)&&(!((OptionalField)found).getBoolean())) {
               // absent optional field: try the next reference
            } else {
               return found;
            }
         }
      }
      return null;
   }

   
}
