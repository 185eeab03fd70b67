package com.obvelor.util.versioneddata;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One flag byte comes first, and the wrapped item's bytes follow only when that flag is nonzero.
 */
public final class OptionalField extends OrdinalField.Boolean {
   private DataItem item;
   
   
   public OptionalField(DataItem item) {
      super(item.getName());
      this.item = item;
   }
   
   
   public <T extends DataItem>T getItem() {
      return (T)this.item;
   }
   
   
   @Override
   public int getByteCount() {
      // Flag byte plus the item's bytes when present, e.g. a present eight-byte long counts as 9.
      return this.getBoolean() ? (this.item.getByteCount()+1) : 1;
   }
   
   
   @Override
   public void read(InputStream in) throws IOException {
      super.read(in);
      // The flag must be read before this test; the item is read only when the flag is set.
      if (this.getBoolean()) {
         item.logReadAttempt();
         item.read(in);
         item.logReadComplete();
      }

   }
   
   
   @Override
   public void write(OutputStream out) throws IOException {
      super.write(out);
      if (this.getBoolean()) {
         this.item.write(out);
      }

   }
   
   
   @Override
   public String getString() {
      return this.getBoolean() ? "true:"+this.item.getString() : "false";
   }
   
}
