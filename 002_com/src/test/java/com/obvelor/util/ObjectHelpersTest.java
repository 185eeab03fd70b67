/*
 * Each test builds one helper directly and checks both its normal result and the exact text of its
 * failure message, so changing any of those messages breaks these tests. The PropertySetter test
 * swaps System.err and restores it in finally. The SingleThreadedExec test owns a worker thread
 * and destroys it in finally. Bean and Color are fixtures only: Bean gives PropertySetter int,
 * boolean and String setters, and Color is a one-constant TypeSafeEnum for the serialization
 * check.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.cache.CacheLoader;
import com.obvelor.util.cache.DelayedEvictionCache;
import com.obvelor.util.graph.CycleDetector;
import com.obvelor.util.graph.DirectedGraph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** Object helpers: graphs with cycle detection, the eviction cache, PropertySetter, SingleThreadedExec, messages and enums. */
class ObjectHelpersTest {

    @Test
    void cycleDetectorReportsThePathToTheCycle() {
        // The vertex set is fixed at construction; as the "Z" case shows, edges may only join
        // those vertices.
        DirectedGraph<String> g = new DirectedGraph<>(new String[] {"A", "B", "C"});
        g.addEdge("A", "B");
        g.addEdge("B", "C");
        assertTrue(new CycleDetector<>(g).isAcyclic());
        // C to B closes the loop B, C, B.
        g.addEdge("C", "B");
        CycleDetector<String> cd = new CycleDetector<>(g);
        assertTrue(cd.hasCycles());
        // The path starts at A even though A is not on the loop, so it is the walk that led into
        // the cycle.
        assertEquals(Arrays.asList("A", "B", "C"), cd.getCyclePath());

        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> g.addEdge("A", "Z"));
        assertEquals("The vertex Z is not in the graph.", e.getMessage());
    }

    @Test
    void evictedValueIsServedUntilItIsMadeLiveOrReplaced() throws Exception {
        // Counts loader calls; the final check of 1 proves that nothing was reloaded.
        AtomicInteger loads = new AtomicInteger();
        DelayedEvictionCache<String, String> cache = DelayedEvictionCache.builder().setCacheSize(30)
                .setCacheTTL(60, TimeUnit.SECONDS).build(new CacheLoader<String, String>() {
                    @Override
                    public String load(String key) {
                        // Each loaded value carries the load count, so the first load of "k" is
                        // "k1" and any reload would show as "k2".
                        return key + loads.incrementAndGet();
                    }
                });
        assertEquals("k1", cache.get("k"));
        // Marking keeps the value: get still returns "k1", with no reload.
        cache.markForEviction("k");
        assertTrue(cache.isAwaitingEviction("k") && !cache.isAlive("k"));
        assertEquals("k1", cache.get("k"));
        // Returns true only for an entry that was awaiting eviction; the second call on a now-live
        // entry returns false.
        assertTrue(cache.resetAsLive("k"));
        assertTrue(cache.isAlive("k") && !cache.isAwaitingEviction("k"));
        assertFalse(cache.resetAsLive("k"));
        // For an absent key the given value is stored directly and the loader is not called.
        cache.resetAsLiveOrAdd("n", "new");
        assertEquals("new", cache.get("n"));
        assertEquals(1, loads.get());

        // With only a size set, build fails and lists the missing settings, loader first, then
        // time to live.
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> DelayedEvictionCache.builder().setCacheSize(1).build(null));
        assertTrue(e.getMessage().endsWith(": cache loader, time to live"), e.getMessage());
    }

    /**
     * The fields are package-private so the test can read them directly; only the setters are
     * public.
     */
    public static class Bean {
        int port;
        boolean on;
        String name;

        public void setPort(int port) {
            this.port = port;
        }

        public void setOn(boolean on) {
            this.on = on;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Test
    void propertySetterConvertsTextForTheSetterAndReportsWhatItCannot() throws Exception {
        Bean b = new Bean();
        PropertySetter ps = new PropertySetter(b);
        // "Port" still reaches setPort, and the padded " 8080 " is trimmed before it is parsed as
        // an int.
        ps.setProperty("Port", " 8080 ");
        ps.setProperty("on", "TRUE");
        // String values are stored as given, spaces included.
        ps.setProperty("name", " x ");
        // An unknown name does not throw; this call runs before System.err is captured, so
        // anything it prints is not counted below.
        ps.setProperty("unknown", "1");
        assertEquals(8080, b.port);
        assertTrue(b.on);
        assertEquals(" x ", b.name);

        PrintStream old = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true, "UTF-8"));
        try {
            ps.setProperty("port", "80a");
            ps.setProperty("on", "yes");
        } finally {
            System.setErr(old);
        }
        // A failed conversion leaves the earlier value in place.
        assertEquals(8080, b.port);
        assertTrue(b.on);
        // Splitting on \R copes with any platform line separator.
        String[] lines = err.toString("UTF-8").split("\\R");
        assertEquals(2, lines.length, err.toString());
        // Only the prefix is fixed; the text after the last colon is not checked.
        assertTrue(lines[0].startsWith("Could not set the property port to 80a: Could not convert the value to int: "), lines[0]);
        assertEquals("Could not set the property on to yes: Values of type boolean cannot be set from text.", lines[1]);
    }

    @Test
    void singleThreadedExecRunsOnItsOwnThreadAndRethrowsFailures() throws Exception {
        SingleThreadedExec exec = new SingleThreadedExec("worker");
        try {
            // A one-element array lets the lambda hand its result back to the test.
            String[] name = new String[1];
            exec.call(() -> name[0] = Thread.currentThread().getName());
            // The worker thread is named from the constructor argument plus "-exec".
            assertEquals("worker-exec", name[0]);
            // A failure inside the task reaches the caller as an ExecutionException with the
            // original exception as its cause.
            ExecutionException e = assertThrows(ExecutionException.class, () -> exec.call(() -> {
                throw new IllegalStateException("boom");
            }));
            assertEquals("boom", e.getCause().getMessage());
        } finally {
            exec.destroy();
        }
    }

    @Test
    void typedMessagesCarryTheirSeverity() {
        assertEquals(TypedMessage.Type.WARNING, TypedMessage.warning("w").getType());
        // toString gives the message text alone, without its severity.
        assertEquals("e", TypedMessage.error("e").toString());
        assertEquals(TypedMessage.Type.INFORMATION, TypedMessage.info("i").getType());
        NullPointerException e = assertThrows(NullPointerException.class, () -> new TypedMessage(null, "x"));
        assertEquals("The message type must not be null.", e.getMessage());
    }

    /**
     * Display text comes first and the name second, as the toString and name checks show.
     */
    static final class Color extends TypeSafeEnum {
        static final Color RED = new Color("Red", "red");

        private Color(String display, String name) {
            super(display, name);
        }
    }

    @Test
    void typeSafeEnumStaysOneInstanceThroughSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(Color.RED);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // Deserialization yields the existing constant itself, so identity comparisons still
            // hold after a round trip.
            assertSame(Color.RED, in.readObject());
        }
        assertEquals("Red", Color.RED.toString());
        assertEquals("red", Color.RED.name());
        // Names are unique within a class: reusing "red" is refused even with a different display
        // text.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new Color("Rouge", "red"));
        assertEquals("The name red is already used in " + Color.class.getName() + ".", e.getMessage());
    }
}
