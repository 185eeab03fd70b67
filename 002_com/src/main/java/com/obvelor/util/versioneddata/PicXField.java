package com.obvelor.util.versioneddata;

import java.nio.charset.Charset;

public final class PicXField extends FixedField {
   
   private byte pad;
   private Charset charset;
   
   
   public PicXField(String name, int byteCount, char pad, Charset charset) {
      super(name, byteCount);
      this.charset = charset;
      this.pad = toByte(pad);
      this.setData(null, this.pad);
   }
   
   
   private byte toByte(char pad) {
      if (pad=='\u0000') {
         return (byte)0;
      }
      
      byte[] padding = charset==null ? String.valueOf(pad).getBytes() : String.valueOf(pad).getBytes(charset);
      return padding.length==0 ? (byte)0 : padding[0];
   }
   
   
   @Override
   public String getString() {
      int pos = data.length-1;
      while ((pos >= 0) && (data[pos]==pad)) {
         --pos;
      }
      ++pos;
      
      return charset == null ? new String(data, 0, pos) : new String(data, 0, pos, charset);
   }

   
   public void setString(String value) {
      this.setString(value, pad);
   }

   
   public void setString(String value, char pad) {
      this.setString(value, this.toByte(pad));
   }

   
   private void setString(String value, byte actualPad) {
      byte[] nval = value == null ? null : charset == null ? value.getBytes() : value.getBytes(charset);
      this.setData(nval, actualPad);
   }
   
}
