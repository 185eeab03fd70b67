package com.obvelor.util.versioneddata;

abstract class ReversibleNumberFieldFactory extends FieldFactory {

   private boolean littleEndian;

   
   protected ReversibleNumberFieldFactory(String name, String type, boolean littleEndian) {
      super(name, type);
      this.littleEndian = littleEndian;
   }
   
   
   boolean isLittleEndian() {
      return this.littleEndian;
   }
   

   /**
    * Big-endian is the default and writes no suffix; little-endian appends ":le".
    */
   @Override
   protected void appendPredicate(StringBuilder target) {
      if (littleEndian) {
         target.append(":").append(ReversibleNumberFieldParser.LITTLE_ENDIAN); //$NON-NLS-1$
      }
   }
   
}
