package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the root type of a messsage.
 * This item can contain named children that may be retrieved as needed.
 */
public class Structure extends DataItem {
    @NonNls public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    /**
     * Order matters: read, write and byte counts walk children in this order, and later fields may
     * take their length from earlier ones.
     */
    protected List<DataItem> items;

    /**
     * Creates a new instance
     * @param name          The name of this item
     * @param items         The list of direct children
     */
    Structure(String name, List<DataItem> items) {
        super(name);
        this.items = items;
        
        if ( items != null ) {
            for ( DataItem item : items ) {
                item.setParent(this);
            }
        }
    }

    /**
     * StructureFactory fills the list after construction, so parents are set again here.
     */
    void setParentage() {
        for ( DataItem item : items ) {
            item.setParent(this);
        }
    }

    @Override
    public int getByteCount() {
        int count = 0;
        for ( DataItem item: items ) {
            count += item.getByteCount();
        }

        return count;
    }

    /**
     * Obtains the direct children names
     * @return   The list of child names
     */
    public List<String> getItemNames() {
        List<String> result = new ArrayList<String>(items.size());

        for ( DataItem item : items ) {
            result.add(item.getName());
        }

        return result;
    }

    /**
     * Returns the names of contained items starting at the first named child, up to but
     * not including the last named child.
     * @param first     The name of the first field
     * @param last      The name of the last field
     * @return          The list of interior fields
     */
    public List<String> getItemNamesBetween(String first, String last) {
        List<String> result = new ArrayList<String>(items.size());

        boolean include = false;
        for ( DataItem item : items ) {
            String name = item.getName();

            if ( !include && name.equals(first) ) {
                include = true;
            }

            if ( include && name.equals(last) ) {
                break;
            }

            if ( include ) {
                result.add(item.getName());
            }
        }

        return result;
    }

    /**
     * Obtains a child of this instance, dereferencing the result if possible.
     * @param name  The name of the requested item
     * @param <T>   The known return type
     * @return      The requested item, or null if not found
     */
    public <T extends DataItem> T getItem(String name) {
        return getItem(name, true);
    }

    /**
     * Obtains a child of this instance
     * @param name              The name of the requested item
     * @param dereference       If the result is a reference item, return the item referenced
     * @param <T>               The known return type
     * @return                  The requested item, or null if not found
     */
    public <T extends DataItem> T getItem(String name, boolean dereference) {
        T item = getItemInternal(name);
        if ( dereference && item instanceof ReferencedItem ) {
            item = ((ReferencedItem)item).getItem();
        }

        return item;
    }

    /**
     * Introspects the passed item looking for subscripts
     * @param name      The name of the item to check
     * @param <T>       The type of item returned
     * @return          The requested item or null if not found
     */
    private <T extends DataItem> T getItemInternal(String name) {
        // "name[2]" splits into name "name" and subscript 2; a plain name gets subscript -1.
        Item ref = new Item(name);
        int index = ref.getSubscript();
        T item = getRawItem(ref.getName());

        // An out-of-range subscript gives null rather than an exception.
        if ( item instanceof ArrayedField && index >= 0 ) {
            ArrayedField array = ((ArrayedField)item);
            item = (index < array.getItemCount() ? (T)array.getItem(index) : null);
        } else if ( index >= 0 ) {
            return null;    // The passed item was not infact arrayed
        }

        // An optional field that is present is replaced by its content; an absent one is returned
        // as is.
        if ( item instanceof OptionalField && ((OptionalField)item).getBoolean() ) {
            item = (T)((OptionalField)item).getItem();
        }

        return item;
    }

    /**
     * Retrieve the raw item without any name introspection
     * @param name              The name of the item to retrieve
     * @param <T>               The expected type of the object
     * @return                  The item that is a direct child of this instance
     */
    public <T extends DataItem> T getRawItem(String name) {
        for ( DataItem item : items ) {
            if ( item.getName().equals(name) ) {
                return (T)item;
            }
        }

        return null;
    }

    /**
     * Find a relative path within this structure
     * @param path          The path name (with slashes separating paths)
     * @param <T>           The return type
     * @return              The found item or null if not found
     */
    public <T extends DataItem> T findItem(String path) {
        int p = path.indexOf('/');
        if ( p < 0 ) return getItem(path);

        DataItem child = getItem(path.substring(0,p));

        // Special case for switches
        if ( child instanceof SwitchCaseItem ) {
            child = ((SwitchCaseItem)child).getItem();
            path = path.substring(p+1);
            p = path.indexOf('/');
            
            if ( child instanceof ReferencedItem ) {
                child = ((ReferencedItem)child).getItem();
            }
            
            if ( p < 0 && path.equals(child.getName()) ) {
                return (T)child;
            }
            
            if ( p < 0 || !child.getName().equals(path.substring(0,p)) ) {
                return null;
            }
        }

        if ( child instanceof Structure ) {
            return ((Structure)child).findItem(path.substring(p+1));
        }

        return null;
    }

    /**
     * Fetch a Boolean value relative to this structure
     * @param fieldName     The name of the item to fetch
     * @return              The contained value or false if the field is not found
     */
    public boolean getBoolean(String fieldName) {
        // T is inferred as OrdinalField here, so a field of another type throws ClassCastException
        // instead of returning false. The same applies to getByte, getInt and getData.
        OrdinalField field = getItem(fieldName);
        return field != null && field.getBoolean();
    }

    /**
     * Set a Boolean value relative to this structure
     * @param fieldName     The name of the field to set
     * @param value         The value to set
     * @return              True if the field existed and is an instance of Ordinal or
     *                      false if the field was not found or is the wrong type
     */
    public boolean setBoolean(String fieldName, boolean value) {
        DataItem item = getItem(fieldName);
        boolean result = true;
        if ( item instanceof OrdinalField ) {
            ((OrdinalField)item).setValue(value);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Fetch a byte value relative to this structure
     * @param fieldName     The name of the item to fetch
     * @return              The contained value or 0 if the field is not found
     */
    public byte getByte(String fieldName) {
        OrdinalField field = getItem(fieldName);
        return field == null ? 0 : field.getByte();
    }

    /**
     * Set a byte value relative to this structure
     * @param fieldName     The name of the field to set
     * @param value         The value to set
     * @return              True if the field existed and is an instance of Ordinal or
     *                      false if the field was not found or is the wrong type
     */
    public boolean setByte(String fieldName, byte value) {
        DataItem item = getItem(fieldName);
        boolean result = true;
        if ( item instanceof OrdinalField ) {
            ((OrdinalField)item).setValue(value);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Fetch a int value relative to this structure
     * @param fieldName     The name of the item to fetch
     * @return              The contained value or 0 if the field is not found
     */
    public int getInt(String fieldName) {
        OrdinalField field = getItem(fieldName);
        return field == null ? 0 : field.getInt();
    }

    /**
     * Set a int value relative to this structure
     * @param fieldName     The name of the field to set
     * @param value         The value to set
     * @return              True if the field existed and is an instance of Ordinal or
     *                      false if the field was not found or is the wrong type
     */
    public boolean setInt(String fieldName, int value) {
        DataItem item = getItem(fieldName);
        boolean result = true;
        if ( item instanceof OrdinalField ) {
            ((OrdinalField)item).setValue(value);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Fetch a String value relative to this structure
     * @param fieldName     The name of the item to fetch
     * @return              The contained value
     */
    public String getString(String fieldName) {
        DataItem item = getItem(fieldName);
        return item == null ? null : item.getString();
    }

    /**
     * Set a String value relative to this structure
     * @param fieldName     The name of the field to set
     * @param value         The value to set
     * @return              True if the field existed
     */
    public boolean setString(String fieldName, String value) {
        DataItem item = getItem(fieldName);
        boolean result = true;
        // Accepts both fixed alpha and string fields; the padded overload below accepts only
        // PicXField.
        if ( item instanceof PicXField ) {
            ((PicXField)item).setString(value);
        } else if ( item instanceof StringField ) {
            ((StringField)item).setString(value);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Set an alpha field by padding out a provided string
     * @param fieldName     The name of the field to set
     * @param value         The value to set
     * @param pad           The padding character
     * @return              True if the field existed and is an instance of PicXField or
     *                      false otherwise
     */
    public boolean setString(String fieldName, String value, char pad) {
        DataItem item = getItem(fieldName);
        boolean result = true;
        if ( item instanceof PicXField ) {
            ((PicXField)item).setString(value, pad);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Fetch a data value relative to this structure
     * @param fieldName     The name of the item to fetch
     * @return              The contained value
     */
    public byte[] getData(String fieldName) {
        SimpleField field = getItem(fieldName);
        return field == null ? null : field.getData();
    }

    /**
     * Set a data value relative to this structure
     * @param fieldName     The name of the field to set
     * @param value         The value to set
     * @return              True if the field existed and is an instance of VariableField
     */
    public boolean setData(String fieldName, byte[] value) {
        DataItem item = getItem(fieldName);
        boolean result = true;
        // Only variable fields accept raw data, because their length field is updated to match.
        if ( item instanceof VariableField ) {
            ((VariableField)item).setData(value);
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void read(InputStream in) throws IOException {
        // Children are read in declaration order so that a length or switch selector is already
        // read before the field that depends on it.
        for ( DataItem item : items ) {
            item.logReadAttempt();
            item.read(in);
            item.logReadComplete();
        }
    }

    @Override
    void flatten(List<DataItem> list) {
        for ( DataItem item : items ) {
            item.flatten(list);
        }
    }

    @Override
    boolean readFrom(ByteBuffer buffer, int previous) {
        return true;    // Structures shouldn't be supported at this level
    }

    @Override
    public void write(OutputStream out) throws IOException {
        for ( DataItem item : items ) {
            item.write(out);
        }
    }

    /**
     * In Cobol an item can be "subscripted" to read a named item there
     */
    private static final class Item extends NamedItem {
        private int subscript = -1;

        /**
         * The '[' must not be the first character (p > 0). Non-numeric or negative subscripts keep
         * the whole text as the name, with subscript -1.
         */
        private Item(String name) {
            super(name);

            int p = name.indexOf('[');
            if ( p > 0 && name.endsWith("]") ) {
                String text = name.substring(p+1, name.length()-1).trim();
                try {
                    int number = Integer.parseInt(text);
                    if ( number >= 0 ) {
                        subscript = number;
                        setName(name.substring(0, p).trim());
                    }
                } catch ( NumberFormatException ignore) {}
            }
        }

        int getSubscript() {
            return subscript;
        }
    }
}
