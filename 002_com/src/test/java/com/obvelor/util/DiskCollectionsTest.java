package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DiskCollectionsTest {

    /** Objects go to the temp file and come back equal; a freed block is reused by a smaller object. */
    @Test
    void collectionsDataFileStoresReadsAndReusesFreedSpace() {
        CollectionsDataFile file = CollectionsDataFile.create();
        try {
            long abc = file.store("abc");
            assertEquals(12, abc);
            long list = file.store(new ArrayList<>(Arrays.asList(1, 2, 3)));
            assertEquals("abc", file.getObject(abc));
            assertEquals(Arrays.asList(1, 2, 3), file.getObject(list));
            long size = file.getFileSize();
            file.free(abc);
            assertEquals(abc, file.store("x"));
            assertEquals("x", file.getObject(abc));
            assertEquals(size, file.getFileSize());
        } finally {
            file.destroy();
        }
    }

    /** The list keeps its elements on disk and behaves as a List: order, backward walks and bulk changes. */
    @Test
    void diskBasedListKeepsListOrderAndBulkOperations() {
        DiskBasedList<String> list = new DiskBasedList<>(Arrays.asList("a", "b", "c"), true);
        try {
            assertEquals("[a, b, c]", list.toString());
            StringBuilder back = new StringBuilder();
            for (ListIterator<String> it = list.listIterator(3); it.hasPrevious();) {
                back.append(it.previous());
            }
            assertEquals("cba", back.toString());

            list.addAll(1, Arrays.asList("x", "y", "z"));
            assertEquals("[a, x, y, z, b, c]", list.toString());
            assertTrue(list.removeAll(Arrays.asList("x", "y", "z")));
            assertEquals("[a, b, c]", list.toString());
            assertTrue(list.retainAll(Arrays.asList("b")));
            assertEquals("[b]", list.toString());
            assertEquals("b", list.poll());
            assertTrue(list.isEmpty());
            list.addAll(Arrays.asList("", "b"));
            assertEquals("[, b]", list.toString());
        } finally {
            list.destroy();
        }
    }

    /** A sub-list view changes its backing list and sizes itself by what it removed. */
    @Test
    void diskBasedSubListRemovesOnlyWithinItsRange() {
        DiskBasedList<String> list = new DiskBasedList<>(Arrays.asList("a", "b", "a", "b", "a"), true);
        try {
            List<String> sub = list.subList(1, 4);
            assertTrue(sub.removeAll(Arrays.asList("a", "b")));
            assertEquals(0, sub.size());
            assertEquals("[a, a]", list.toString());

            // an iterator's remove and a nested view's clear shrink every enclosing view
            list.addAll(Arrays.asList("b", "c"));
            List<String> view = list.subList(0, 3);
            Iterator<String> it = view.iterator();
            it.next();
            it.remove();
            assertEquals(2, view.size());
            view.subList(0, 1).clear();
            assertEquals(1, view.size());
            assertEquals("[b, c]", list.toString());
        } finally {
            list.destroy();
        }
    }

    /** Keys stay in memory, values on disk; a put on a known key replaces its value. */
    @Test
    void diskBasedMapStoresAndReplacesValues() {
        DiskBasedMap<String, Integer> map = new DiskBasedMap<>(true);
        try {
            map.put("x", 1);
            map.put("y", 2);
            assertEquals(Integer.valueOf(1), map.put("x", 3));
            Map<String, Integer> expected = new HashMap<>();
            expected.put("x", 3);
            expected.put("y", 2);
            assertEquals(expected, map);
            assertEquals(expected.hashCode(), map.hashCode());
            assertEquals(Integer.valueOf(2), map.remove("y"));
            assertFalse(map.containsKey("y"));
        } finally {
            map.destroy();
        }
    }

    /** An element that can't be serialized is refused instead of being kept as nothing. */
    @Test
    void anElementThatCannotBeSerializedIsRefused() {
        DiskBasedList<Object> list = new DiskBasedList<>(true);
        try {
            assertThrows(IllegalArgumentException.class, () -> list.add(new Object()));
            assertTrue(list.isEmpty());
        } finally {
            list.destroy();
        }
    }
}
