package com.obvelor.util.versioneddata;

import java.nio.charset.Charset;

final class StringFieldFactory extends FieldFactory implements ReferenceSource {

   private ExtentInfo extentInfo;
   private Charset charset;
   private char pad;

   StringFieldFactory(String name, ExtentInfo info, Charset charset, char pad) {
      super(name, "string"); //$NON-NLS-1$

      this.extentInfo = info;
      this.charset = charset;
      this.pad = pad;
   }

   @Override
   protected void appendPredicate(StringBuilder target) {
      target.append("(").append(extentInfo); //$NON-NLS-1$
      if (charset != null) {
         target.append(", ").append(charset.name()); //$NON-NLS-1$
      }
      // A zero pad character means no padding and is left out of the declaration.
      if (pad > 0) {
         target.append(", '").append(pad).append('\'');
      }
      target.append(')');
   }

   @Override
   protected DataItem createItem(Version currentVersion) {
      // A constant extent gives a fixed-width padded field; otherwise the length varies.
      if (extentInfo.isConstant()) {
         return new PicXField(getName(), extentInfo.getExtent(), pad, charset);
      }

      return new StringField(getName(), charset);
   }

   @Override
   public String getReferenceName() {
      // Null when there is no extent info.
      return extentInfo == null ? null : extentInfo.getReference();
   }

}
