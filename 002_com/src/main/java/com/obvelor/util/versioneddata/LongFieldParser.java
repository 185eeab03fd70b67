package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

/**
 * Parses the "long" type; the superclass handles the endian keyword.
 */
final class LongFieldParser extends ReversibleNumberFieldParser {
   
   @NonNls
   static final String LONG_TYPE = "long"; //$NON-NLS-1$
   
   
   LongFieldParser() {
      super(LONG_TYPE);
   }

   @Override
   protected DataFactory createFactory(String name, boolean littleEndian) {
      return new LongFieldFactory(name, littleEndian);
   }

  
   
}
