/*
 * Converts between a raw fixed-layout copybook byte payload and an Item tree, guided by an ItemDef
 * definition tree whose attributes give 1-based position, storage-length, usage, numeric and
 * signed flags, OCCURS counts and DEPENDING ON fields. Parsing walks the root's definition
 * children, with handleItem recursing through groupings and returning an offset shift that later
 * siblings add to their positions, because an OCCURS DEPENDING ON array holding fewer entries than
 * its maximum moves everything after it back. Writing walks the definition and Item trees
 * together, checks child counts, skips REDEFINES and appends each leaf's bytes padded with spaces
 * to its recorded original length. The charset and the length-check flag live in static
 * inheritable thread-locals, so all instances on a thread share them and they must be set before
 * parsing or writing.
 */
package com.obvelor.util.copybook;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.primitives.Bytes;
import com.google.common.primitives.Ints;
import com.obvelor.util.BinaryUtil;
import com.obvelor.util.DebugSupportUtils;
import com.obvelor.util.EncodingUtils;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;
import com.obvelor.util.copybook.beans.AbstractItem;
import com.obvelor.util.copybook.beans.definition.CopybookDef;
import com.obvelor.util.copybook.beans.definition.ItemDef;
import com.obvelor.util.copybook.beans.payload.Copybook;
import com.obvelor.util.copybook.beans.payload.Item;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PayloadHelper {
    private static final Logger log = LoggerFactory.getLogger(PayloadHelper.class);
    private static final ThreadLocal<String> encoding = new InheritableThreadLocal<>();
    private static final ThreadLocal<Boolean> validateFieldLengths = new InheritableThreadLocal<>();

    /**
     * Copies the caller's current values into the static thread-locals, replacing whatever any
     * other instance on this thread had set.
     */
    public PayloadHelper(ThreadLocal<String> encoding, ThreadLocal<Boolean> validateFieldLengths) {
        PayloadHelper.encoding.set(encoding.get());
        PayloadHelper.validateFieldLengths.set(validateFieldLengths.get());
    }

    public boolean isValidateFieldLengths() {
        Boolean validate = validateFieldLengths.get();
        // An unset flag means leaf lengths are not checked against storage-length when writing.
        return validate == null ? false : validate;
    }

    public void setValidateFieldLengths(ThreadLocal<Boolean> validateFieldLengths) {
        PayloadHelper.validateFieldLengths.set(validateFieldLengths.get());
    }

    /**
     * Parses the whole payload and reports through lengthAdj the total shift caused by short
     * DEPENDING ON arrays, e.g. -12 when a 5 × 4-byte array holds only 2 entries. Any failure is
     * logged with the payload text and rethrown as a RuntimeException.
     */
    public Copybook convertRawCopybookPayloadToObject(byte[] payload, CopybookDef copybookDef, AtomicInteger lengthAdj) {
        Copybook copybook = new Copybook();
        if (log.isDebugEnabled()) {
            log.debug("Converting raw payload to an object using {}", copybookDef.getRootNode().getAttribute("name"));
        }

        try {
            if (log.isTraceEnabled()) {
                log.trace("payload: [{}]", new String(payload, this.getEncoding()));
                log.trace(DebugSupportUtils.toHexDump(payload, payload.length, 32));
            }

            ItemDef copybookDefRoot = copybookDef.getRootNode();
            copybook.setName(copybookDefRoot.getAttribute("name"));
            List<ItemDef> itemDefs = copybookDefRoot.getChildren();
            // Running sum of earlier shifts, so each top-level item is read at its defined
            // position moved back by the unused slots before it.
            int offsetAdjustment = 0;

            for (ItemDef itemDef : itemDefs) {
                offsetAdjustment += this.handleItem(payload, copybook, itemDef, offsetAdjustment);
            }

            lengthAdj.set(offsetAdjustment);
            return copybook;
        } catch (Exception e) {
            String payloadStr;
            try {
                payloadStr = new String(payload, this.getEncoding());
            } catch (UnsupportedEncodingException ignore) {
                StringBuilder sb = new StringBuilder("Byte[]{");
                Joiner.on(',').appendTo(sb, Bytes.asList(payload));
                sb.append("}");
                payloadStr = sb.toString();
            }

            String errorMessage = ModuleITKOUtils.resources.get("util.copybook.PayloadHelper.EX_gen_parse_error", new String[]{payloadStr, e.getMessage()});
            log.error(errorMessage, e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * At the top level the copybook is both the owner and the parent of the new item.
     */
    private int handleItem(byte[] payload, Copybook copybook, ItemDef itemDef, int positionOffset) throws Exception {
        return this.handleItem(payload, copybook, copybook, itemDef, positionOffset);
    }

    /**
     * Adds a new Item for itemDef under parent and fills it from the payload at the defined
     * position plus positionOffset. Returns the shift it causes for later siblings: its own
     * DEPENDING ON shortfall plus, for a grouping, the shifts produced by its children.
     */
    private int handleItem(byte[] payload, Copybook copybook, AbstractItem<Item> parent, ItemDef itemDef, int positionOffset) throws Exception {
        if (log.isTraceEnabled()) {
            log.trace("Handling {}", itemDef.getAttribute("name"));
        }

        // Example: a defined position of 11 with an offset of -8 reads from position 3.
        int position = Integer.parseInt(itemDef.getAttribute("position")) + positionOffset;
        int storageLength = Integer.parseInt(itemDef.getAttribute("storage-length"));
        String payloadElementName = null;
        Item payloadItem = new Item();

        int futureOffset;
        int addlOffset;
        try {
            payloadElementName = itemDef.getName();
            payloadItem.setName(payloadElementName);
            // The owner must be attached before getOccursAndOffset, which finds the DEPENDING ON
            // field through item.getCopybookOwner().
            parent.addChild(payloadItem);
            payloadItem.setCopybookOwner(copybook);
            AtomicInteger occursMI = new AtomicInteger();
            AtomicInteger futureOffsetMI = new AtomicInteger();
            this.getOccursAndOffset(itemDef, payloadItem, storageLength, occursMI, futureOffsetMI);
            int occurs = occursMI.get();
            futureOffset = futureOffsetMI.get();
            if (!itemDef.isGrouping()) {
                if (!itemDef.hasOccurs()) {
                    if (log.isTraceEnabled()) {
                        log.trace("Item {} is just a single item.", payloadElementName);
                    }

                    this.handleSingleInstanceOfItem(itemDef, position, payload, payloadItem);
                } else {
                    if (log.isTraceEnabled()) {
                        log.trace("Item {} is not a grouping, but does have an OCCURS.", payloadElementName);
                    }

                    // A DEPENDING ON array with zero entries keeps an empty value and no children;
                    // when writing, such an item produces no bytes.
                    if (occurs == 0) {
                        payloadItem.setValue("");
                    }

                    for(int i = 0; i < occurs; ++i) {
                        // Each occurrence follows the previous one, e.g. position 21 with storage
                        // length 4 gives starts 21, 25 and 29.
                        int posOffset = storageLength * i;
                        int startPos = position + posOffset;
                        Item payloadChild = new Item();
                        payloadChild.setName(payloadElementName + "_" + (i + 1));
                        payloadItem.addChild(payloadChild);
                        this.handleSingleInstanceOfItem(itemDef, startPos, payload, payloadChild);
                    }
                }

                return futureOffset;
            }

            if (log.isTraceEnabled()) {
                log.trace("Item {} is grouping.", payloadElementName);
            }

            payloadItem.setGrouping(true);
            List<ItemDef> children = itemDef.getChildren();
            addlOffset = 0;

            // Children of every occurrence are added flat under this one item; occurrence i starts
            // at positionOffset + i × storageLength, moved further by addlOffset, which keeps
            // growing across children and occurrences so a short array inside one occurrence
            // shifts all later ones.
            for(int i = 0; i < occurs; ++i) {
                int baseOffset = storageLength * i + positionOffset;

                for (ItemDef childDef : children) {
                    int offset = baseOffset + addlOffset;
                    addlOffset += this.handleItem(payload, copybook, payloadItem, childDef, offset);
                }
            }
        } catch (Exception e) {
            // The half-built item is removed so the parent keeps no partial child, and the error
            // is wrapped with this element's name; each enclosing level wraps it again.
            parent.removeChild(payloadItem);
            String errorMessage = ModuleITKOUtils.resources.get("util.copybook.PayloadHelper.EX_element_parse_error", new String[]{payloadElementName, e.getMessage()});
            log.error(errorMessage, e);
            throw new Exception(errorMessage, e);
        }

        futureOffset += addlOffset;
        return futureOffset;
    }

    /**
     * Sets occurs to the definition's count and the shift to zero. With depending-on, the count
     * comes from the last earlier-parsed field of that name, must lie between occurs-min (0 when
     * absent or not an integer) and the definition's count, and the unused slots give a negative
     * shift, e.g. maximum 10, storage length 6 and actual 3 give -42.
     */
    private void getOccursAndOffset(ItemDef itemDef, AbstractItem<Item> item, int storageLength, AtomicInteger occurs, AtomicInteger futureOffset) throws Exception {
        occurs.set(itemDef.getOccurs());
        futureOffset.set(0);
        if (itemDef.hasAttribute("depending-on")) {
            if (log.isTraceEnabled()) {
                log.trace("Item {} uses OCCURS DEPENDING ON", itemDef.getName());
            }

            String depOnField = itemDef.getAttribute("depending-on");
            String minOccursVal = Strings.nullToEmpty(itemDef.getAttribute("occurs-min"));
            Integer minOccursParsed = Ints.tryParse(minOccursVal);
            int minOccurs = minOccursParsed == null ? 0 : minOccursParsed;
            int maxOccurs = occurs.get();
            if (log.isTraceEnabled()) {
                log.trace("Depends on {}, with min occurs: {}, max occurs: {}", new Object[]{depOnField, minOccurs, maxOccurs});
            }

            Item depOnItem = item.getCopybookOwner().findLastChildBefore(depOnField, item);
            // A binary field holds hex text, not a decimal count, so it cannot drive the
            // occurrence count.
            if (depOnItem.isBinary()) {
                throw new Exception(ModuleITKOUtils.resources.get("util.copybook.PayloadHelper.EX_dep_on_bad_type", new String[0]));
            }

            int occurValue = 0;

            // An empty field value counts as zero occurrences; any other non-integer text rethrows
            // the NumberFormatException.
            try {
                occurValue = Integer.parseInt(depOnItem.getValue());
            } catch (NumberFormatException e) {
                if (!StrUtil.isEmpty(depOnItem.getValue())) {
                    throw e;
                }
            }

            occurs.set(occurValue);
            if (log.isTraceEnabled()) {
                log.trace("Actually occurring: {}", occurs.get());
            }

            if (occurs.get() < minOccurs) {
                throw new Exception(ModuleITKOUtils.resources.get("util.copybook.PayloadHelper.EX_occurs_underrun", new Object[]{depOnField, occurs.get(), itemDef.getName(), minOccurs}));
            }

            if (occurs.get() > maxOccurs) {
                throw new Exception(ModuleITKOUtils.resources.get("util.copybook.PayloadHelper.EX_occurs_overrun", new Object[]{depOnField, occurs.get(), itemDef.getName(), maxOccurs}));
            }

            // Unused OCCURS slots shift every following item back
            int lessThanMax = maxOccurs - occurs.get();
            futureOffset.set(storageLength * lessThanMax * -1);
            if (log.isTraceEnabled()) {
                log.trace("So, setting the future offset to: {}", futureOffset.get());
            }
        }

    }

    /**
     * Reads one field's bytes and stores them as trimmed text with its padding lengths, or as hex
     * marked binary.
     */
    private void handleSingleInstanceOfItem(ItemDef itemDef, int startPos, byte[] payload, Item payloadItem) throws UnsupportedEncodingException {
        String usage = itemDef.getAttribute("usage");
        String storageLengthAttr = itemDef.getAttribute("storage-length");
        int storageLength = Integer.parseInt(storageLengthAttr);
        String numericAttr = itemDef.getAttribute("numeric");
        boolean isNumeric = numericAttr != null && Boolean.parseBoolean(numericAttr);
        String signedAttr = itemDef.getAttribute("signed");
        boolean numericSigned = signedAttr != null && Boolean.parseBoolean(signedAttr);
        // Converts the 1-based position to a 0-based start with an exclusive end, e.g. startPos 5
        // and length 3 copy indexes 4 to 6. Both are clamped to the payload length, so a short
        // payload yields a shorter or empty value and originLength records the actual size.
        int start = startPos - 1;
        int end = startPos + storageLength - 1;
        byte[] value = Arrays.copyOfRange(payload, start > payload.length ? payload.length : start, end > payload.length ? payload.length : end);
        int originLength = value.length;
        int leftPadLength = 0;
        String payloadValue;
        // Text decoding applies unless usage contains COMPUTATIONAL in any case (COMPUTATIONAL-3
        // included) or the field is both numeric and signed; those fields become hex.
        if (!Strings.nullToEmpty(usage).toUpperCase().contains("computational".toUpperCase()) && (!isNumeric || !numericSigned)) {
            payloadValue = new String(value, this.getEncoding());
            // Padding is measured in encoded bytes: for "  AB  " the trailing trim leaves 4 bytes,
            // so right padding is 2, and the full trim leaves 2, so left padding is 6 - 2 - 2 = 2.
            int rightPadLength = originLength - CharMatcher.WHITESPACE.trimTrailingFrom(Strings.nullToEmpty(payloadValue)).getBytes(this.getEncoding()).length;
            leftPadLength = originLength - rightPadLength - CharMatcher.WHITESPACE.trimFrom(Strings.nullToEmpty(payloadValue)).getBytes(this.getEncoding()).length;
        } else {
            payloadValue = BinaryUtil.toHex(value);
            payloadItem.setBinary(true);
        }

        payloadItem.setOriginLength(value.length);
        payloadItem.setLeftPadLength(leftPadLength);
        // The stored text is trimmed; the recorded lengths let appendPayload restore its spacing.
        // Text that fails the XML-safe check is replaced by the hex of the raw bytes.
        if (XMLUtils.isAllSafeXMLBytes(payloadValue)) {
            payloadItem.setValue(CharMatcher.WHITESPACE.trimFrom(Strings.nullToEmpty(payloadValue)));
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Copybook payload contains non-ASCII - converting the byte[] at element '{}' to a hex string.", payloadItem.getName());
            }

            payloadValue = BinaryUtil.toHex(value);
            payloadItem.setBinary(true);
            payloadItem.setValue(payloadValue);
        }

        if (log.isTraceEnabled()) {
            log.trace("Set {}, value: [{}]", payloadItem.getName(), payloadItem.getValue());
        }

    }

    /**
     * Serialises the Item tree back to bytes in definition order as a boxed list, wrapping any
     * failure in a RuntimeException.
     */
    public List<Byte> convertCopybookObjectToRawPayload(Copybook copybook, CopybookDef copybookDef) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Converting from Object back to raw for {}", copybook.getName());
        }

        List<Byte> payloadBuilder = new ArrayList<>();

        try {
            ItemDef copybookDefRoot = copybookDef.getRootNode();
            this.convertCopybookToRawPayload(payloadBuilder, copybookDefRoot, copybook);
            return payloadBuilder;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private void convertCopybookToRawPayload(List<Byte> payloadBuilder, ItemDef copybookItemDef, Copybook payloadCopybook) throws Exception {
        // The root definition must be a grouping without OCCURS; otherwise the error names which
        // rule failed.
        if (!copybookItemDef.isGrouping() || copybookItemDef.hasOccurs()) {
            StringBuilder errorMsg = new StringBuilder(ModuleITKOUtils.resources.get("util.copybook.PayloadHelper.EX_convert_to_raw_failed", new String[]{payloadCopybook.getName()}));
            if (!copybookItemDef.isGrouping()) {
                errorMsg.append(ModuleITKOUtils.resources.get("util.copybook.PayloadHelper.EX_root_not_grouping", new String[0]));
            } else {
                errorMsg.append(ModuleITKOUtils.resources.get("util.copybook.PayloadHelper.EX_root_has_occurs", new String[0]));
            }

            RuntimeException e = new RuntimeException(errorMsg.toString());
            log.error(e.getMessage(), e);
            throw e;
        }

        this.convertItemToRawPayload(payloadBuilder, copybookItemDef, payloadCopybook);
    }

    /**
     * Recursively checks that the item matches its definition, then appends its bytes or recurses
     * into its children in order.
     */
    private void convertItemToRawPayload(List<Byte> payloadBuilder, ItemDef itemDef, AbstractItem<Item> payloadItem) throws Exception {
        if (log.isTraceEnabled()) {
            log.trace("Converting item {} to raw.", payloadItem.getName());
        }

        StringBuilder errors = new StringBuilder();
        if (!this.itemAndDefParallel(payloadItem, itemDef, errors)) {
            RuntimeException e = new RuntimeException(ModuleITKOUtils.resources.get("util.copybook.PayloadHelper.EX_payload_def_mismatch", new String[]{payloadItem.getName()}));
            log.error(errors.toString(), e);
            throw e;
        } else {
            // A REDEFINES item contributes no bytes of its own.
            if (itemDef.hasAttribute("redefines")) {
                if (log.isTraceEnabled()) {
                    log.trace("{} is a REDEFINES and will be ignored.", payloadItem.getName());
                }
            } else {
                if (itemDef.hasOccurs() && payloadItem.isGrouping()) {
                    List<Item> payloadItemChildren = payloadItem.getChildren();
                    if (itemDef.isGrouping()) {
                        if (log.isTraceEnabled()) {
                            log.trace("{} is a grouping with an OCCURS", payloadItem.getName());
                        }

                        List<ItemDef> itemDefChildren = itemDef.getChildren();

                        // Children of all occurrences sit flat under one grouping item, as parsing
                        // built them, so i modulo the definition's child count picks each child's
                        // definition, e.g. 3 definitions over 2 occurrences map children 0 to 5
                        // onto 0, 1, 2, 0, 1, 2.
                        for(int i = 0; i < payloadItemChildren.size(); ++i) {
                            int defIndex = i % itemDefChildren.size();
                            this.convertItemToRawPayload(payloadBuilder, itemDefChildren.get(defIndex), payloadItemChildren.get(i));
                        }
                    } else {
                        if (log.isTraceEnabled()) {
                            log.trace("{} has an OCCURS but isn't a grouping", payloadItem.getName());
                        }

                        // Each NAME_i child of a leaf array is written with the array's own
                        // definition.
                        for (Item payloadItemChild : payloadItemChildren) {
                            this.convertItemToRawPayload(payloadBuilder, itemDef, payloadItemChild);
                        }
                    }
                } else {
                    Item childItem;
                    if (itemDef.isGrouping() && !itemDef.hasOccurs()) {
                        if (log.isTraceEnabled()) {
                            log.trace("{} is a grouping without an OCCURS", payloadItem.getName());
                        }

                        // Definition and payload children are paired by position;
                        // itemAndDefParallel has already compared their counts.
                        Iterator<ItemDef> itemDefIterator = itemDef.getChildren().iterator();
                        Iterator<Item> payloadItemIterator = payloadItem.getChildren().iterator();

                        while(itemDefIterator.hasNext()) {
                            ItemDef childItemDef = itemDefIterator.next();
                            childItem = payloadItemIterator.next();
                            this.convertItemToRawPayload(payloadBuilder, childItemDef, childItem);
                        }
                    } else if (!itemDef.hasAttribute("depending-on") || !itemDef.getName().equalsIgnoreCase(payloadItem.getName())) {
                        // An OCCURS DEPENDING ON item with no occurrences writes nothing; its
                        // occurrences (NAME_1..n) are written like any leaf.
                        this.appendPayload(payloadBuilder, itemDef, (Item)payloadItem);
                    }
                }

            }
        }
    }

    /**
     * Returns false and appends a reason to errors when the item's shape cannot match the
     * definition. A grouping item is checked by child count; a leaf item matching a leaf
     * definition passes.
     */
    private boolean itemAndDefParallel(AbstractItem<Item> item, ItemDef itemDef, StringBuilder errors) throws Exception {
        if (!itemDef.isGrouping() && item.isGrouping() && !itemDef.hasOccurs()) {
            errors.append(ModuleITKOUtils.resources.get("util.copybook.PayloadHelper.ERROR_unexpected_grouping", new String[0]));
            return false;
        } else if (item.isGrouping()) {
            return this.childGroupLengthsParallel(item, itemDef, errors);
        } else if (!itemDef.isGrouping()) {
            return true;
        } else if (itemDef.hasOccurs() && itemDef.hasAttribute("depending-on")) {
            return this.childGroupLengthsParallel(item, itemDef, errors);
        } else {
            errors.append(ModuleITKOUtils.resources.get("util.copybook.PayloadHelper.ERROR_unexpected_nongroup", new String[0]));
            return false;
        }
    }

    /**
     * Expected children are the occurrences times the definition's children, one per occurrence
     * for a leaf, e.g. a DEPENDING ON value of 3 over a 4-child group expects 12.
     */
    private boolean childGroupLengthsParallel(AbstractItem<Item> item, ItemDef itemDef, StringBuilder errors) throws Exception {
        AtomicInteger occursMI = new AtomicInteger();
        // Only the count is needed, so storage length is 0; occurrences are resolved again through
        // the item's copybook owner, which also throws on underrun or overrun.
        this.getOccursAndOffset(itemDef, item, 0, occursMI, new AtomicInteger());
        int occurs = occursMI.get();
        int itemDefChildrenSize;
        if (itemDef.isGrouping()) {
            itemDefChildrenSize = itemDef.getChildren().size();
        } else {
            itemDefChildrenSize = 1;
        }

        int numItemDefChildren = itemDefChildrenSize * occurs;
        int numItemChildren = item.getChildren().size();
        if (numItemDefChildren > numItemChildren) {
            errors.append(ModuleITKOUtils.resources.get("util.copybook.PayloadHelper.ERROR_child_count_underrun", new String[0]));
            return false;
        } else if (numItemDefChildren < numItemChildren) {
            errors.append(ModuleITKOUtils.resources.get("util.copybook.PayloadHelper.ERROR_child_count_overrun", new String[0]));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes one leaf into exactly its original length: left spaces, the value bytes (hex-decoded
     * when binary), then right spaces, e.g. length 6, left padding 2 and "AB" give two spaces, AB,
     * two spaces.
     */
    private void appendPayload(List<Byte> payloadBuilder, ItemDef itemDef, Item payloadItem) throws Exception {
        if (payloadItem != null) {
            String payloadValueStr = payloadItem.getValue();
            byte[] payloadValue = payloadItem.isBinary() ? BinaryUtil.fromHex(payloadValueStr) : payloadValueStr.getBytes(this.getEncoding());
            if (log.isTraceEnabled()) {
                log.trace("payloadElementName: [{}], payloadValue: [{}]", payloadItem.getName(), payloadValueStr);
            }

            int fieldLength = payloadItem.getOriginLength();
            byte[] pad;
            // With validation on, a recorded length that differs from storage-length, as after a
            // short payload, throws; otherwise the recorded length governs.
            if (this.isValidateFieldLengths()) {
                int storageLength = Integer.parseInt(itemDef.getAttribute("storage-length"));
                if (fieldLength != storageLength) {
                    RuntimeException e = new RuntimeException(ModuleITKOUtils.resources.get("util.copybook.PayloadHelper.EX_def_length_mismatch", new Object[]{fieldLength, storageLength, payloadItem.getName()}));
                    log.error(e.getMessage(), e);
                    throw e;
                }
            }

            int leftPadLen = payloadItem.getLeftPadLength();
            int payloadLen = payloadValue.length;
            // payloadLen keeps the untruncated length, so once truncated both padding loops add
            // nothing and exactly fieldLength bytes are written.
            if (fieldLength < payloadLen) {
                log.warn("Value for field {} was too long, truncating to defined field length", payloadItem.getName());
                payloadValue = Arrays.copyOf(payloadValue, fieldLength);
            }

            pad = " ".getBytes(this.getEncoding());
            if (pad.length > 1) {
                log.warn("A space is more than one byte in the set charset ({}). This probably won't work right.", this.getEncoding());
            }

            int leftPadded = 0;

            int i;
            // Left padding stops when value plus padding would exceed the field, e.g. length 6,
            // left padding 3 and a 5-byte value give one space.
            for(i = 0; i < leftPadLen && payloadLen + i < fieldLength; ++i) {
                payloadBuilder.addAll(Bytes.asList(pad));
                ++leftPadded;
            }

            payloadBuilder.addAll(Bytes.asList(payloadValue));

            // Right padding fills whatever remains after the left padding and the value.
            for(i = 0; payloadLen + leftPadded + i < fieldLength; ++i) {
                payloadBuilder.addAll(Bytes.asList(pad));
            }

        } else {
            RuntimeException e = new RuntimeException(ModuleITKOUtils.resources.get("util.copybook.PayloadHelper.EX_null_element", new String[0]));
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Resolves the thread's charset setting through EncodingUtils.safeCharsetValue and returns its
     * name; all decoding, encoding and pad bytes use it.
     */
    public String getEncoding() {
        return EncodingUtils.safeCharsetValue(encoding.get()).name();
    }

    /**
     * Sets the charset for every instance on this thread, not just this one.
     */
    public void setEncoding(ThreadLocal<String> encoding) {
        PayloadHelper.encoding.set(encoding.get());
    }
}
