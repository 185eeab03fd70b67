package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Packed decimal with two digits per byte; the final nybble holds the sign.
 */
public final class PackedDecimalField extends FixedField {
   
   private static final char POSITIVE = 'C';
   private static final char NEGATIVE = 'D';
   private static final char UNSIGNED = 'F';
   
   private int fractionalDigits;
   private boolean positiveIsUnsigned;
   private transient NumberFormat formatter;
   
   
   public PackedDecimalField(String name, int precision, int fractionalDigits, boolean positiveIsUnsigned) {
      // One nybble per digit plus a sign nybble, rounded up to whole bytes: precision 4 or 5 both
      // give 3 bytes.
      super(name, (precision+((precision%2 == 0) ? 2 : 1)) / 2 );
      this.fractionalDigits =fractionalDigits;
      this.positiveIsUnsigned = positiveIsUnsigned;
   }

   
   public BigDecimal getNumber() {
      StringBuilder work = new StringBuilder(data.length * 2);
      
      int signNybble = data[data.length-1] & 0x0F;
      // F means unsigned; otherwise an odd sign nybble such as D is negative and an even one such
      // as C is positive.
      boolean isNegative = signNybble==0x0F ? false : (signNybble % 2)==1;
      
      for (byte onee : data) {
         int value = onee & 0x0FF;
         if (value <16) {
            work.append('0');
         }
         work.append(Integer.toHexString(value));
      }
      
      int start = 0;
      int end = work.length() - 2;
      
      if (fractionalDigits > 0) {
         // The point goes before the last fractionalDigits digits; the extra -1 steps past the
         // trailing sign nybble.
         work.insert(work.length() - fractionalDigits - 1, '.');         
         end = work.length() - fractionalDigits - 2;
      }
      
      // Strips leading zeros but always keeps one digit before the point.
      while (start < end) {
         if (work.charAt(start)!='0') {
            break;
         }
         ++start;
      }
        
      if (isNegative) {
         work.insert(start, '-');
      }
      
      // Drops the trailing sign character. Example: bytes 12 34 5D with two fractional digits give
      // -123.45.
      end = work.length()-1;
      return new BigDecimal(work.substring(start, end));			
   }
   
   
   @Override
   public String getString() {
      return getNumber().toString();
   }

   
   /**
    * Null stores zero, and digits beyond the field's capacity are dropped from the left.
    */
   public void setNumber(BigDecimal number) {
      if (number==null) {
         number = BigDecimal.ZERO;
      }
      
      this.ensureFormatter();
      // The sign letter is a hex digit, so it lands in the low nybble of the last byte.
      String target = formatter.format(number.abs()) + (number.signum()<0 ? NEGATIVE : positiveIsUnsigned ? UNSIGNED : POSITIVE);
      int p = target.indexOf('.');

      if (p >= 0) {
         target = target.substring(0, p) + target.substring(p+1);
      }

      final int bytes = data.length * 2;

      // Left-pads with zeros to two characters per byte; a longer value keeps only its rightmost
      // characters.
      while (target.length() < bytes) {
         target = "0"+target; //$NON-NLS-1$
      }
      
      while (target.length() > bytes) {
         target = target.substring(target.length()-bytes);
      }
      
      // Each pair of hex characters becomes one byte, e.g. "5D" gives 0x5D.
      for (int loop=0; loop<data.length; ++loop) {
         final int index1=loop*2;
         final int index2 = index1+2;
         data[loop] = (byte)(Integer.parseInt(target.substring(index1, index2), 16) & 0x0FF);
      }
   }
   
   
   @NonNls
   private void ensureFormatter() {
      // The pattern keeps at least one integer digit and exactly fractionalDigits decimals, e.g.
      // #0.00. Rounding follows the DecimalFormat default, HALF_EVEN.
      if (formatter==null) {
         StringBuilder work = new StringBuilder();
         work.append("#0"); //$NON-NLS-1$
         if (fractionalDigits > 0) {
            work.append('.');
            for (int loop=0; loop<fractionalDigits; ++loop) {
               work.append('0');
            }
         }
         // Locale-neutral symbols so the decimal separator is always '.'
         formatter = new DecimalFormat(work.toString(), DecimalFormatSymbols.getInstance(Locale.ROOT));
      }
   }
   
}
