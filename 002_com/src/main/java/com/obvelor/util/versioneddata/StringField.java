package com.obvelor.util.versioneddata;

import java.nio.charset.Charset;

/**
 * Variable-length text field.
 */
public final class StringField extends VariableField {

   private Charset charset;

   public StringField(String name, Charset charset) {
      super(name, false);
      this.charset = charset;
   }

   @Override
   public String getString() {
      // Null data gives null. Without a charset, the platform default charset decodes the bytes.
      return data == null ? null : charset == null ? new String(data) : new String(data, charset);
   }

   public void setString(String value) {
      byte[] nval = value == null ? null : charset == null ? value.getBytes() : value.getBytes(charset);
      this.setData(nval);
   }

}
