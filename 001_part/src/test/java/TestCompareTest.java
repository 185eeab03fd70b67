/*
 * Unit tests of testCompare.compareResults on small .xls sheets, plus helpers that
 * AssertResultsTest reuses. workbook writes rows to the first sheet of a new file, compareResults
 * compares a target with a golden by key and saves a report in the given folder, and report reads
 * back the single report found there. Cases cover an identical pair, one changed cell, a golden
 * row absent from the target and an unreadable golden.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TestCompareTest {

    /**
     * Header plus three rows keyed by PRIMARYVENDORNUMBER; CITY, at index 2, is the cell the
     * one-row variant of workbook replaces.
     */
    static final String[][] ROWS = {{"PRIMARYVENDORNUMBER", "NAME", "CITY"}, {"1", "Acme", "Paris"}, {"2", "Bolt", "Rome"}, {"3", "Cog", "Oslo"}};

    /** Writes ROWS (with the CITY cell of one row replaced) as the first sheet of an .xls file. */
    static File workbook(Path dir, String name, int row, String city) throws Exception {
        // Each row is cloned because writing into ROWS itself would change the shared fixture for
        // later tests. With row 2 and Milan, rows[2] becomes {2, Bolt, Milan} while ROWS keeps
        // Rome; a negative row writes ROWS unchanged.
        String[][] rows = new String[ROWS.length][];
        for (int r = 0; r < ROWS.length; r++) {
            rows[r] = ROWS[r].clone();
        }
        if (row >= 0) {
            rows[row][2] = city;
        }
        return workbook(dir, name, rows);
    }

    /** Writes the given rows (first row = header) as the first sheet of an .xls file. */
    static File workbook(Path dir, String name, String[][] rows) throws Exception {
        File file = dir.resolve(name).toFile();
        WritableWorkbook wb = Workbook.createWorkbook(file);
        WritableSheet sheet = wb.createSheet("Sheet1", 0);
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                // jxl's Label takes the column first, then the row.
                sheet.addCell(new Label(c, r, rows[r][c]));
            }
        }
        // write puts the cells into the file, and close releases it before compareResults opens
        // it.
        wb.write();
        wb.close();
        return file;
    }

    /** The lines of the one comparison report in dir. */
    static List<String> report(Path dir) throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            List<Path> reports = files.filter(p -> p.getFileName().toString().startsWith("Comparision Report_")).collect(Collectors.toList());
            // Exactly one file with the report prefix may be present, so each test calling this
            // needs its own folder.
            assertEquals(1, reports.size());
            return Files.readAllLines(reports.get(0));
        }
    }

    @Test
    void identicalSheetsMatch(@TempDir Path dir) throws Exception {
        File golden = workbook(dir, "golden.xls", -1, null);
        File target = workbook(dir, "target.xls", -1, null);
        assertTrue(testCompare.compareResults(target.getPath(), golden.getPath(), "PRIMARYVENDORNUMBER", dir.toString()));
        List<String> lines = report(dir);
        // One header line and one line per data row, each of the three ending in Match.
        assertEquals(4, lines.size());
        assertTrue(lines.subList(1, 4).stream().allMatch(l -> l.endsWith("\"Match\"")), lines.toString());
        // a golden sheet that can't be read compares nothing and does not pass
        assertFalse(testCompare.compareResults(target.getPath(), dir.resolve("none.xls").toString(), "PRIMARYVENDORNUMBER", dir.toString()));
    }

    @Test
    void changedCellIsMismatch(@TempDir Path dir) throws Exception {
        File golden = workbook(dir, "golden.xls", -1, null);
        File target = workbook(dir, "target.xls", 2, "Milan");
        assertFalse(testCompare.compareResults(target.getPath(), golden.getPath(), "PRIMARYVENDORNUMBER", dir.toString()));
        List<String> lines = report(dir);
        assertTrue(lines.stream().anyMatch(l -> l.contains("\"Milan\"") && l.endsWith("\"Mismatch\"")), lines.toString());
        // Both the target's Milan and the golden's Rome must appear on Mismatch lines.
        assertTrue(lines.stream().anyMatch(l -> l.contains("\"Rome\"") && l.endsWith("\"Mismatch\"")), lines.toString());
    }

    @Test
    void goldenRowMissingFromTargetFails(@TempDir Path dir) throws Exception {
        File golden = workbook(dir, "golden.xls", ROWS);
        File target = workbook(dir, "target.xls", Arrays.copyOf(ROWS, 3));
        assertFalse(testCompare.compareResults(target.getPath(), golden.getPath(), "PRIMARYVENDORNUMBER", dir.toString()));
        List<String> lines = report(dir);
        // The golden row with key 3, Oslo, has no target row and is marked No Target.
        assertTrue(lines.stream().anyMatch(l -> l.contains("\"Oslo\"") && l.endsWith("\"No Target\"")), lines.toString());
    }
}
