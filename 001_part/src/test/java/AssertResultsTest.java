/*
 * Runs the AssertResults assertion end to end through AssertionRunner, from an XML element written
 * to a temp folder, on .xls sheets that TestCompareTest writes. Each case expects true only when
 * every golden row has an equal target row, and a definition error when the element gives no
 * golden path.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.obvelor.lisa.test.AssertionRunner;
import com.obvelor.lisa.test.TestDefException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AssertResultsTest {

    /**
     * Every element shares the target path, the key column and the save folder; children adds the
     * golden path element, or nothing. The runner gets the XML path and dir bound to the folder
     * that the {{dir}} placeholders point into.
     */
    static boolean runAssertion(Path dir, String children) throws Exception {
        Path xml = dir.resolve("assertion.xml");
        Files.write(xml, ("<Assertion name=\"cmp\" type=\"AssertResults\">" + children
            + "<tgtPath>{{dir}}/target.xls</tgtPath><key>PRIMARYVENDORNUMBER</key><savPath>{{dir}}</savPath></Assertion>").getBytes("UTF-8"));
        return AssertionRunner.run(new String[] {xml.toString(), "dir=" + dir});
    }

    @Test
    void runnerEvaluatesTheAssertionFromItsElement(@TempDir Path dir, @TempDir Path same) throws Exception {
        TestCompareTest.workbook(dir, "golden.xls", -1, null);
        TestCompareTest.workbook(dir, "target.xls", 2, "Milan");
        // Target row 2 holds Milan where the golden holds Rome, so the assertion fails and its
        // report marks the Milan line Mismatch.
        assertFalse(runAssertion(dir, "<gldPath>{{dir}}/golden.xls</gldPath>"));
        List<String> lines = TestCompareTest.report(dir);
        assertTrue(lines.stream().anyMatch(l -> l.contains("\"Milan\"") && l.endsWith("\"Mismatch\"")), lines.toString());

        TestCompareTest.workbook(same, "golden.xls", -1, null);
        TestCompareTest.workbook(same, "target.xls", -1, null);
        assertTrue(runAssertion(same, "<gldPath>{{dir}}/golden.xls</gldPath>"));
        // A golden file that was never written gives false rather than an exception.
        assertFalse(runAssertion(same, "<gldPath>{{dir}}/missing.xls</gldPath>"));
    }

    @Test
    void everyGoldenRowMustMatchItsTargetRow(@TempDir Path dir) throws Exception {
        // a golden row missing from the target fails the assertion
        Path a = Files.createDirectory(dir.resolve("a"));
        TestCompareTest.workbook(a, "golden.xls", TestCompareTest.ROWS);
        // Arrays.copyOf keeps the header and the first two rows, dropping the row with key 3.
        TestCompareTest.workbook(a, "target.xls", Arrays.copyOf(TestCompareTest.ROWS, 3));
        assertFalse(runAssertion(a, "<gldPath>{{dir}}/golden.xls</gldPath>"));
        // a value with a comma, the same in both sheets, matches
        Path b = Files.createDirectory(dir.resolve("b"));
        TestCompareTest.workbook(b, "golden.xls", 1, "Paris, FR");
        TestCompareTest.workbook(b, "target.xls", 1, "Paris, FR");
        assertTrue(runAssertion(b, "<gldPath>{{dir}}/golden.xls</gldPath>"));
        // a key column whose name is inside another key column's name
        Path c = Files.createDirectory(dir.resolve("c"));
        String[][] rows = {{"NO", "SNO", "NAME"}, {"1", "10", "Acme"}, {"2", "20", "Bolt"}};
        File golden = TestCompareTest.workbook(c, "golden.xls", rows);
        File target = TestCompareTest.workbook(c, "target.xls", rows);
        // NO is a substring of SNO; identical sheets must still match when both are keys, passed
        // as a comma-separated list to the direct call.
        assertTrue(AssertResults.compareResults(target.getPath(), golden.getPath(), "SNO,NO", c.toString()));
    }

    @Test
    void missingGoldenPathIsADefinitionError(@TempDir Path dir) {
        TestDefException e = assertThrows(TestDefException.class, () -> runAssertion(dir, ""));
        assertTrue(e.getMessage().contains("Enter valid File Path"), e.getMessage());
    }
}
