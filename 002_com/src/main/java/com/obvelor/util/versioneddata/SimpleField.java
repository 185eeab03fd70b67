package com.obvelor.util.versioneddata;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public abstract class SimpleField extends DataItem {
   
   protected byte[] data = null;
   
      
   protected SimpleField(String name) {
	   super(name);
   }
   
   
   public byte[] getData() {
      return data;
   }
   
   
   @Override
   public int getByteCount() {
      return data==null ? 0 : data.length;
   }
   

   @Override
   public void read(InputStream in) throws IOException {
      // Null or empty data reads nothing from the stream.
      if (this.getByteCount()==0) {
         return;
      }
      int amount=0;
      // InputStream.read may return fewer bytes than asked, so this loops until the field is full.
      for (int loop=0; loop<data.length; loop+=amount) {
         amount = in.read(data, loop, data.length-loop);
         // A stream that ends before the field is filled is an error, not a short value.
         if (amount < 0) {
            throw new EOFException("Unexpected end of stream.");
         }
      }
      
      
   }

   
   @Override
   boolean readFrom(ByteBuffer buffer, int previousSize) {
      // Resumes at previousSize and returns true once the field is full, so a field can be filled
      // across several buffers.
      int amount = StrictMath.min(buffer.remaining(), data.length-previousSize);
      buffer.get(data, previousSize, amount);
      return (amount+previousSize)>=data.length;
   }


   @Override
   public void write(OutputStream out) throws IOException {
      if (this.getByteCount()>0) {
         out.write(data);
      }
   }
	
}
