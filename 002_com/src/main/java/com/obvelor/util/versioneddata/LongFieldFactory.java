package com.obvelor.util.versioneddata;

/**
 * Builds an eight-byte integer field, reversed when it is declared little-endian.
 */
final class LongFieldFactory extends ReversibleNumberFieldFactory {
   
   LongFieldFactory(String name, boolean littleEndian) {
      super(name, LongFieldParser.LONG_TYPE, littleEndian);
   }

   @Override
   protected DataItem createItem(Version currentVersion) {
      return new OrdinalField.Long(getName(), isLittleEndian());
    		  
   }
   
}
