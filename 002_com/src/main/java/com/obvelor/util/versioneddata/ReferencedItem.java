package com.obvelor.util.versioneddata;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Delegates size, stream I/O and text to the wrapped item.
 */
public final class ReferencedItem extends DataItem {

   private DataItem item;

   public ReferencedItem(String name, DataItem item) {
      super(name);
      this.item = item;
   }
   
   
   public <T extends DataItem>T getItem() {
      return (T)this.item;
   }

   
   @Override
   public int getByteCount() {
      return item.getByteCount();
   }

   
   @Override
   public void read(InputStream in) throws IOException {
      item.read(in);
   }

   
   @Override
   void flatten(List<DataItem> list) {
      item.flatten(list);
   }


   @Override
   boolean readFrom(ByteBuffer buffer, int previousSize) {
      return true;
   }
   
   
   @Override
   public void write(OutputStream out) throws IOException {
      item.write(out);
   }

   
   @Override
   public String getString() {
      return item.getString();
   }
   
   
}
