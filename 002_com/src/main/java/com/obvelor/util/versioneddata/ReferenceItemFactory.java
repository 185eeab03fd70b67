package com.obvelor.util.versioneddata;

/**
 * Wraps another factory's item under this name and reports the wrapped factory's name as its type.
 */
final class ReferenceItemFactory extends FieldFactory {
   
   private DataFactory factory;

   
   ReferenceItemFactory(String name, DataFactory factory) {
      super(name, factory.getName());
      this.factory = factory;
   }

   
   DataFactory getFactory() {
      return this.factory;
   }
   
   
   @Override
   protected DataItem createItem(Version currentVersion) {
      return new ReferencedItem(getName(), factory.createFor(currentVersion));
   }
   
}
