/*
 * Runs ClassDoc.main on MethodDoc with standard output captured, once without and once with a
 * source directory. It checks that signatures carry the parameter names and that doc comments are
 * filled in only when sources are given. ClassDoc.reset runs after each test so that one run's
 * state does not carry into the next, and a separate test builds a MethodDoc from a reflected
 * Method.
 */
package com.obvelor.util.javadoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClassDocTest {

    static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            ClassDoc.main(args);
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    @AfterEach
    void reset() {
        ClassDoc.reset();
    }

    @Test
    void printsSignaturesWithParameterNamesFromTheClassFileAndCommentsFromSources() {
        String plain = run(MethodDoc.class.getName());
        assertTrue(plain.contains("java.lang.String makeCallString( java.lang.String[] values )"), plain);
        // Without sources the parameter doc is reported as null, yet the name values still
        // appears, taken from the class file.
        assertTrue(plain.contains("Param String[] values doc is null"), plain);

        // The second argument is a source directory relative to the working directory, and the
        // comment text is read from there.
        String withSource = run(MethodDoc.class.getName(), "src/main/java/com/obvelor/util/javadoc");
        assertTrue(withSource.contains("<p>Javadoc information for a single method."), withSource);
        // The double space after "is" shows that the doc text is printed with its leading space
        // kept.
        assertTrue(withSource.contains("Param String[] values doc is  one value per parameter"), withSource);
    }

    @Test
    void methodDocOfAReflectedMethodNamesItsParameters() throws Exception {
        MethodDoc md = new MethodDoc(MethodDoc.class.getMethod("getParamDoc", String.class));
        assertEquals("paramName", md.getParamName(0));
        assertEquals("java.lang.String getParamDoc( java.lang.String paramName )", md.getFullSignature());
    }
}
