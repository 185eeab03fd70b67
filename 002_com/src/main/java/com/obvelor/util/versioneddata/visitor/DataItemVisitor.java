package com.obvelor.util.versioneddata.visitor;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.versioneddata.ArrayedField;
import com.obvelor.util.versioneddata.BitFlag;
import com.obvelor.util.versioneddata.DataItem;
import com.obvelor.util.versioneddata.FixedField;
import com.obvelor.util.versioneddata.OptionalField;
import com.obvelor.util.versioneddata.OrdinalField;
import com.obvelor.util.versioneddata.PackedDecimalField;
import com.obvelor.util.versioneddata.PicXField;
import com.obvelor.util.versioneddata.ReferencedItem;
import com.obvelor.util.versioneddata.SimpleField;
import com.obvelor.util.versioneddata.StringField;
import com.obvelor.util.versioneddata.Structure;
import com.obvelor.util.versioneddata.SwitchCaseItem;
import com.obvelor.util.versioneddata.VariableField;
import com.obvelor.util.versioneddata.ZStringField;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Implementation of the Visitor Pattern specific for DataItem
 */
public class DataItemVisitor {
    @NonNls
    public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    /**
     * Every callback goes to this plugin. The visitor keeps no other state; the path list is
     * passed down through the recursion.
     */
    private final DataItemVisitorPlugin plugin;

    /**
     * Constructor with plugin
     * @param plugin of the DataItemVisitorPlugin type
     */
    public DataItemVisitor(DataItemVisitorPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Same as visit(null, item);
     *
     * @param item of the DataItem type
     * @see DataItemVisitor#visit(java.util.List, com.obvelor.util.versioneddata.DataItem)
     */
    public void visit(DataItem item) {
        // A null path makes the traversal start with a fresh, empty path list.
        visit(null, item);
    }

    /**
     * Entry point for the visitor.
     *
     * @param path to the item (can be null to signal top level)
     * @param item to visit
     */
    @SuppressWarnings("OverlyLongMethod")
    public void visit(@Nullable List<String> path, DataItem item) {
        // One list is shared and mutated for the whole traversal. Each push is popped before
        // returning, so plugins see a live view and must copy it if they keep it.
        if (path == null) {
            path = new LinkedList<String>();
        }

        // The first matching branch wins, so each subtype must be tested before its supertype.
        // OptionalField is handed to visitBoolean, so it is an OrdinalField.Boolean. Moving it
        // after that check would skip its value. The Ordinal subtypes likewise precede
        // OrdinalField.
        if (item instanceof ArrayedField) {
            visitArrayedField(path, (ArrayedField) item);
        } else if (item instanceof Structure) {
            visitStructure(path, (Structure) item);
        } else if (item instanceof SwitchCaseItem) {
            visitSwitchCaseItem(path, (SwitchCaseItem) item);
        } else if (item instanceof ReferencedItem) {
            visitReferencedItem(path, (ReferencedItem) item);
        } else if (item instanceof OptionalField) {
            visitOptionalField(path, (OptionalField) item);
        } else if (item instanceof OrdinalField.Boolean) {
            visitBoolean(path, (OrdinalField.Boolean) item);
        } else if (item instanceof OrdinalField.Short) {
            visitShort(path, (OrdinalField.Short) item);
        } else if (item instanceof OrdinalField.Long) {
            visitLong(path, (OrdinalField.Long) item);
        } else if (item instanceof OrdinalField.Integer) {
            visitInteger(path, (OrdinalField.Integer) item);
        } else if (item instanceof OrdinalField.Double) {
            visitDouble(path, (OrdinalField.Double) item);
        } else if (item instanceof OrdinalField.Float) {
            visitFloat(path, (OrdinalField.Float) item);
        } else if (item instanceof OrdinalField.Byte) {
            visitByte(path, (OrdinalField.Byte) item);
        } else if (item instanceof OrdinalField) {
            visitOrdinalField(path, (OrdinalField) item);
        } else if (item instanceof PicXField) {
            visitPicXField(path, (PicXField) item);
        } else if (item instanceof PackedDecimalField) {
            visitPackedDecimal(path, (PackedDecimalField) item);
        } else if (item instanceof FixedField) {
            visitFixedField(path, (FixedField) item);
        } else if (item instanceof StringField) {
            visitStringField(path, (StringField) item);
        } else if (item instanceof VariableField) {
            visitVariableField(path, (VariableField) item);
        } else if (item instanceof SimpleField) {
            visitSimpleField(path, (SimpleField) item);
        } else if (item instanceof BitFlag) {
            visitBitFlag(path, (BitFlag) item);
        } else if (item instanceof ZStringField) {
            visitZStringField(path, (ZStringField) item);
        } else {
            visitDataItem(path, item);
        }
    }

    /**
     * Visit an ArrayedField.
     * <p/>
     * Will call one of the xxxArrayedField methods.
     *
     * @param path         to the item
     * @param arrayedField to be visited
     */
    private void visitArrayedField(List<String> path, ArrayedField arrayedField) {
        // Start and end receive the array's own path, without any element suffix.
        startArrayedField(path, arrayedField);

        for (int i = 0; i < arrayedField.getItemCount(); i++) {
            // Elements are named by position, so the third element of "rows" gets the path [...,
            // rows, element2].
            path.add("element" + i);
            visit(path, arrayedField.getItem(i));
            // Popping restores the path so the next sibling and endArrayedField see the array's
            // own path.
            path.remove(path.size() - 1);
        }

        endArrayedField(path, arrayedField);
    }

    private void startArrayedField(List<String> path, ArrayedField arrayedField) {
        plugin.startArrayedField(path, arrayedField);
    }

    private void endArrayedField(List<String> path, ArrayedField arrayedField) {
        plugin.endArrayedField(path, arrayedField);
    }

    /**
     * Visit a Structure.
     * <p/>
     * Will call one of the xxxStructure methods.
     *
     * @param path      to the item
     * @param structure to be visited
     */
    private void visitStructure(List<String> path, Structure structure) {
        boolean addedStructureName = false;
        // Only a top-level structure pushes its own name, because nested ones already had their
        // name pushed by the parent. For example, a top-level "Msg" holding "id" yields [Msg, id].
        if (path.isEmpty()) {
            path.add(structure.getName());
            addedStructureName = true;
        }

        startStructure(path, structure);

        for (String name : structure.getItemNames()) {
            path.add(name);
            visit(path, structure.getRawItem(name));
            path.remove(path.size() - 1);
        }

        endStructure(path, structure);

        // Only the element added above is removed, so the caller's list ends up as it was given,
        // which is empty at top level.
        if (addedStructureName) {
            path.remove(path.size() - 1);
        }
    }


    private void startStructure(List<String> path, Structure structure) {
        plugin.startStructure(path, structure);
    }

    private void endStructure(List<String> path, Structure structure) {
        plugin.endStructure(path, structure);
    }

    /**
     * Visit a SwitchCaseItem
     *
     * @param path           to the item
     * @param switchCaseItem to be visited
     */
    private void visitSwitchCaseItem(List<String> path, SwitchCaseItem switchCaseItem) {
        //When working with SwitchCaseItems the path should be to the item not to the subclass.
        // Get rid of the last element and use the item's name
        path.remove(path.size() - 1);
        // The parent pushed a name for this slot. It is replaced by the selected item's name and
        // not restored, and the parent's later pop removes it, so the list length stays balanced.
        // An empty path here makes the removal above throw IndexOutOfBoundsException.
        path.add(switchCaseItem.getItem(false).getName());
        visit(path, switchCaseItem.getItem());
    }


    private void visitReferencedItem(List<String> path, ReferencedItem referencedItem) {
        // A reference adds no path element; the target is visited under the reference's own path.
        visit(path, referencedItem.getItem());
    }

    private void visitSimpleField(List<String> path, SimpleField simpleField) {
        plugin.visitSimpleField(path, simpleField);
    }

    private void visitBitFlag(List<String> path, BitFlag bitFlag) {
        plugin.visitBitFlag(path, bitFlag);
    }

    /**
     * Will call startOptionalField, then endOptionalField.
     *
     * @param path          to the item
     * @param optionalField to be visited
     */
    private void visitOptionalField(List<String> path, OptionalField optionalField) {
        startOptionalField(path, optionalField);

        // The flag is reported through visitBoolean with the OptionalField itself. An optional
        // "addr" gives [..., addr, flag].
        path.add("flag");
        plugin.visitBoolean(path, optionalField);
        path.remove(path.size() - 1);

        // The value is visited under [..., addr, value] only when the flag is true. Start and end
        // fire either way.
        if (optionalField.getBoolean()) {
            path.add("value");
            visit(path, optionalField.getItem());
            path.remove(path.size() - 1);

        }

        endOptionalField(path, optionalField);
    }

    private void startOptionalField(List<String> path, OptionalField optionalField) {
        plugin.startOptionalField(path, optionalField);
    }

    private void endOptionalField(List<String> path, OptionalField optionalField) {
        plugin.endOptionalField(path, optionalField);
    }

    /**
     * Will call the visitBoolean plugin.
     *
     * @param path         to the item
     * @param booleanField to be visited
     */
    private void visitBoolean(List<String> path, OrdinalField.Boolean booleanField) {
        plugin.visitBoolean(path, booleanField);
    }

    /**
     * Will call the visitShort plugin.
     *
     * @param path  to the item
     * @param shortField to be visited
     */
    private void visitShort(List<String> path, OrdinalField.Short shortField) {
        plugin.visitShort(path, shortField);
    }

    /**
     * Will call the visitLong plugin.
     *
     * @param path  to the item
     * @param longField to be visited
     */
    private void visitLong(List<String> path, OrdinalField.Long longField) {
        plugin.visitLong(path, longField);
    }

    /**
     * Will call the visitInteger plugin.
     *
     * @param path  to the item
     * @param integerField to be visited
     */
    private void visitInteger(List<String> path, OrdinalField.Integer integerField) {
        plugin.visitInteger(path, integerField);
    }

    /**
     * Will call the visitDouble plugin.
     *
     * @param path  to the item
     * @param doubleField to be visited
     */
    private void visitDouble(List<String> path, OrdinalField.Double doubleField) {
        plugin.visitDouble(path, doubleField);
    }

    /**
     * Will call the visitFloat plugin.
     *
     * @param path  to the item
     * @param floatField to be visited
     */
    private void visitFloat(List<String> path, OrdinalField.Float floatField) {
        plugin.visitFloat(path, floatField);
    }

    /**
     * Will call the visitByte plugin.
     *
     * @param path  to the item
     * @param byteField to be visited
     */
    private void visitByte(List<String> path, OrdinalField.Byte byteField) {
        plugin.visitByte(path, byteField);
    }

    /**
     * Will call the visitOrdinalField plugin.
     *
     * @param path  to the item
     * @param ordinalField to be visited
     */
    private void visitOrdinalField(List<String> path, OrdinalField ordinalField) {
        plugin.visitOrdinalField(path, ordinalField);
    }

    /**
     * Will call the visitPicXField plugin.
     *
     * @param path  to the item
     * @param picXField to be visited
     */
    private void visitPicXField(List<String> path, PicXField picXField) {
        plugin.visitPicXField(path, picXField);
    }

    /**
     * Will call the visitPackedDecimal plugin.
     *
     * @param path  to the item
     * @param packedDecimalField to be visited
     */
    private void visitPackedDecimal(List<String> path, PackedDecimalField packedDecimalField) {
        plugin.visitPackedDecimal(path, packedDecimalField);
    }

    /**
     * Will call the visitFixedField plugin.
     *
     * @param path  to the item
     * @param fixedField to be visited
     */
    private void visitFixedField(List<String> path, FixedField fixedField) {
        plugin.visitFixedField(path, fixedField);
    }

    /**
     * Will call the visitStringField plugin.
     *
     * @param path  to the item
     * @param stringField to be visited
     */
    private void visitStringField(List<String> path, StringField stringField) {
        plugin.visitStringField(path, stringField);
    }

    /**
     * Will call the visitVariableField plugin.
     *
     * @param path  to the item
     * @param variableField to be visited
     */
    private void visitVariableField(List<String> path, VariableField variableField) {
        plugin.visitVariableField(path, variableField);
    }

    /**
     * Will call the visitZStringField plugin.
     *
     * @param path  to the item
     * @param zStringField to be visited
     */
    private void visitZStringField(List<String> path, ZStringField zStringField) {
        plugin.visitZStringField(path, zStringField);
    }

    /**
     * Will call the visitDataItem plugin.
     *
     * @param path  to the item
     * @param dataItem to be visited
     */
    private void visitDataItem(List<String> path, DataItem dataItem) {
        plugin.visitDataItem(path, dataItem);
    }
}
