/*
 * Receives the callbacks that DataItemVisitor makes while it walks a DataItem tree, one method for
 * each item kind the visitor tells apart. The path argument is the visitor's own list, which it
 * pushes to and pops from around each child. An implementation that needs a path after the call
 * returns must copy it.
 */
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
import com.obvelor.util.versioneddata.SimpleField;
import com.obvelor.util.versioneddata.StringField;
import com.obvelor.util.versioneddata.Structure;
import com.obvelor.util.versioneddata.VariableField;
import com.obvelor.util.versioneddata.ZStringField;

import java.util.List;

public interface DataItemVisitorPlugin {
    @NonNls
    String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

    /**
     * Called before the elements. Each element is then visited with "element" plus its index
     * appended to the path, e.g. element0, element1, and endArrayedField follows with the same
     * path.
     */
    void startArrayedField(List<String> path, ArrayedField arrayedField);

    void endArrayedField(List<String> path, ArrayedField arrayedField);

    /**
     * A structure met with an empty path has its own name pushed first, so a top-level structure
     * reports a one-element path here. Each child is then visited under its item name.
     */
    void startStructure(List<String> path, Structure structure);

    void endStructure(List<String> path, Structure structure);

    void visitSimpleField(List<String> path, SimpleField simpleField);

    void visitBitFlag(List<String> path, BitFlag bitFlag);

    /**
     * Also receives the presence flag of an OptionalField, passed as the field itself with "flag"
     * appended to the path.
     */
    void visitBoolean(List<String> path, OrdinalField.Boolean booleanField);

    void visitShort(List<String> path, OrdinalField.Short shortField);

    void visitLong(List<String> path, OrdinalField.Long longField);

    void visitInteger(List<String> path, OrdinalField.Integer integerField);

    void visitByte(List<String> path, OrdinalField.Byte byteField);

    /**
     * Gets only ordinal fields that are none of the six specific subtypes listed here.
     */
    void visitOrdinalField(List<String> path, OrdinalField ordinalField);

    void visitPicXField(List<String> path, PicXField picXField);

    void visitFixedField(List<String> path, FixedField fixedField);

    void visitStringField(List<String> path, StringField stringField);

    void visitVariableField(List<String> path, VariableField variableField);

    /**
     * Fallback for any item that matches none of the other kinds, including a top-level leaf,
     * which arrives with an empty path.
     */
    void visitDataItem(List<String> path, DataItem dataItemField);

    /**
     * Brackets the flag callback and, only when the flag is true, a visit of the value under
     * "value".
     */
    void startOptionalField(List<String> path, OptionalField optionalField);

    void endOptionalField(List<String> path, OptionalField optionalField);

    void visitDouble(List<String> path, OrdinalField.Double doubleField);

    void visitFloat(List<String> path, OrdinalField.Float floatField);

    void visitPackedDecimal(List<String> path, PackedDecimalField packedDecimalField);

    void visitZStringField(List<String> path, ZStringField zStringField);

}
