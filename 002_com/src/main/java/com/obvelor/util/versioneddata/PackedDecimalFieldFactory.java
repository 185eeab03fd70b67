package com.obvelor.util.versioneddata;

/**
 * Keeps the declared precision, scale and sign style and builds a new packed field for each
 * version.
 */
final class PackedDecimalFieldFactory extends FieldFactory {
   
   private int precision;
   private int fractionalDigits;
   private boolean positiveIsUnsigned;
   
   
   
   PackedDecimalFieldFactory(String name, int precision, int fractionalDigits, boolean positiveIsUnsigned) {
      super(name, PackedDecimalFieldParser.PACKED_TYPE);
      this.precision = precision;
      this.fractionalDigits = fractionalDigits;
      this.positiveIsUnsigned = positiveIsUnsigned;
   }

   @Override
   protected void appendPredicate(StringBuilder target) {
      target.append("(").append(precision); //$NON-NLS-1$
      if (fractionalDigits > 0) {
         target.append(", ").append(fractionalDigits); //$NON-NLS-1$
      }
      if (positiveIsUnsigned) {
         target.append(':').append(PackedDecimalFieldParser.UNSIGNED_STYLE);
      }
      target.append(')');
   }

   @Override
   protected DataItem createItem(Version currentVersion) {
      return new PackedDecimalField(getName(), precision, fractionalDigits, positiveIsUnsigned);
   }
   
   
}
