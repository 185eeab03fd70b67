package com.obvelor.util.versioneddata;

import java.util.Arrays;

/**
 * Fixed-size numeric field. Bytes are kept in stored order and turned most significant first
 * before any value is assembled.
 */
public abstract class OrdinalField extends FixedField {
   private boolean floatingPoint;
   private boolean littleEndian;
   
   /**
    * Swaps the ends of the array, on a copy unless inPlace is set. The middle byte of an odd
    * length stays put.
    */
   private static byte[] reverse(byte[] data, boolean inPlace) {
	      final int len = data.length;
	      byte[] result = inPlace ? data : Arrays.copyOf(data, len);
	      int realLen = len / 2;
	      for (int loop=0; loop<realLen; ++loop) {
	         int index = len - loop - 1;
	         byte temp = result[loop];
	         result[loop] = result[index];
	         result[index] = temp;
	      }
	      return result;
	   }
	   
	   
	   protected OrdinalField(String name, int bytes, boolean floatingPoint, boolean littleEndian) {
	      super(name, bytes);
	      this.floatingPoint = floatingPoint;
	      this.littleEndian = littleEndian;
	   }
	   
	   
	   private long assemble() {
	      byte[] input = this.getNormalizedData();

	      // The fixed size data is always in network byte order. Get the msb
	      // and sign extend from that. Then accumulate the sign-extended
	      // result.
	      long result = (input[0] < 0) ? -1 : 0;
	      // Example: bytes FF FE start from -1 and give -2, while bytes 01 00 give 256.
	      for (byte onee : input) {
	         result = (result << 8) + (onee & 0x0FFL);
	      }
	      return result;
	   }
	   
	
	
	   private byte[] getNormalizedData() {
	      // A copy is reversed so the stored bytes keep their written order. Null or single-byte
	      // data needs no reversal.
	      if ((littleEndian) && (data != null) && (data.length >= 2)) {
	         return reverse(data, false);
	      }
	      return data;
	   }
	   
	   
	   private long getIntegral() {
	      long result = assemble();
	      if (floatingPoint) {
	         // Four bytes means float, any other length double, and the value is truncated toward
	         // zero.
	         result = (data.length == 4) ? (long)java.lang.Float.intBitsToFloat((int)result) : (long) java.lang.Double.longBitsToDouble(result);
	      }
	      return result;
	   }
	   
	   
	   private double getDecimal() {
	      long intValue = assemble();
	      double result;
	      if (floatingPoint) {
	         result = (data.length == 4) ? java.lang.Float.intBitsToFloat((int)intValue) : java.lang.Double.longBitsToDouble(intValue);
	      } else {
	         result = intValue;
	      }
	      return result;
	   }
	   
	   
	   public long getLong() {
	      return getIntegral();
	   }
	   
	   
	   public int getInt(){
	      return (int) getIntegral();
	   }
	   
	   
	   public short getShort() {
	      return (short) getIntegral();
	   }
	   
	   
	   public byte getByte() {
	      // Narrowing keeps only the low bits, e.g. a stored 300 reads back as 44.
	      return (byte) getIntegral();
	   }
	   
	   
	   /**
	    * Any nonzero value is true. Floating fields test the truncated value, so 0.5 reads as
	    * false.
	    */
	   public boolean getBoolean() {
	      return this.getLong() != 0;
	   }
	   
	   
	   public double getDouble() {
	      return getDecimal();
	   }
	   
	   
	   public float getFloat() {
	      return (float) getDecimal();
	   }
	   
	   
	   /**
	    * Keeps only the low data.length bytes, e.g. 0x1234 in a one-byte field stores 0x34.
	    */
	   private void store(long value) {
	      // Generate unsigned storage form (up to 8 bytes)
	      for (int loop=data.length-1; loop>=0; --loop) {
	         data[loop] = (byte)(value & 0x0FFL);
	         value >>>= 8;
	      }

	      // Bytes are laid out big-endian first, then flipped in place for little-endian storage.
	      if (littleEndian) {
	         reverse(data, true);
	      }
	   }
	   
	   
	   public void setValue(long value) {
	      if (floatingPoint) {
	         // The long is converted to a float or double and its raw bits are stored, so 3L
	         // stores the encoding of 3.0.
	         value = (data.length == 4) ? java.lang.Float.floatToRawIntBits(value) : java.lang.Double.doubleToRawLongBits(value);
	      }
	      store(value);
	   }
	   
	   
	   public void setValue(double value) {
	      long temp;
	      if (floatingPoint) {
	         temp = (data.length == 4) ? java.lang.Float.floatToRawIntBits((float)value) : java.lang.Double.doubleToRawLongBits(value);
	      } else {
	         // Integer fields truncate the fraction toward zero.
	         temp = (long)value;
	      }
	      store(temp);
	   }
	   
	   
	   public void setValue(boolean value) {
	      setValue(value ? 1L : 0L);
	   }

	   
	   @Override
	   public String getString() {
	      return this.floatingPoint ? java.lang.Double.toString(getDecimal()) : java.lang.Long.toString(getIntegral());
	   }
   

   

// Implementation sub-types of field.
   public static final class Long extends OrdinalField {
   
      public Long(String name, boolean littleEndian) {
         super(name, 8, false, littleEndian);
      }
   }
   
   public static final class Integer extends OrdinalField {
      
      
      public Integer(String name, boolean littleEndian) {
         super(name, 4, false, littleEndian);
      }
      
   }
   
   
   
   public static final class Short extends OrdinalField {
      
      
      public Short(String name, boolean littleEndian) {
         super(name, 2, false, littleEndian);
      }
      
   }

   public static final class Byte extends OrdinalField {
      
      public Byte(String name) {
         super(name, 1, false, false);
      }
  
   }

   
   /**
    * Not final, because OptionalField extends it to use its byte as a presence flag.
    */
   public static class Boolean extends OrdinalField {
      
      public Boolean (String name) {
         super(name, 1, false, false);
      }

      
      @Override
      public String getString() {
         return getBoolean() ? "true" : "false";
      }
      
   }
   
   public static final class Double extends OrdinalField {
      
      public Double(String name, boolean littleEndian) {
         super(name, 8, true, littleEndian);
      }
      
   }
   
   public static final class Float extends OrdinalField {
      
      public Float(String name, boolean littleEndian) {
         super(name, 4, true, littleEndian);
      }
      
   }
}
