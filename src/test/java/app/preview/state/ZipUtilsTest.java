/*
 * Tests ZipUtils.zipDirectory on real files in a JUnit temporary folder, reading the archive back
 * with ZipInputStream. It checks that the method returns the zip path it was given, that entry
 * names begin with the zipped folder's own name, that an empty folder is kept as a directory
 * entry, and that file content survives. A missing source folder must fail with an IOException.
 */
package app.preview.state;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtilsTest {
    /**
     * TemporaryFolder makes a new directory for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Entries are named from the zipped folder down; an empty folder gets an entry of its own.
     */
    @Test
    public void entriesKeepTheFolderAsRoot() throws Exception {
        File logs = tmp.newFolder("logs");
        new File(logs, "empty").mkdir();
        new File(logs, "day").mkdir();
        try (FileOutputStream out = new FileOutputStream(new File(logs, "day/a.txt"))) {
            out.write("hello".getBytes("UTF-8"));
        }
        String zip = new File(tmp.getRoot(), "logs.zip").getPath();

        assertEquals(zip, ZipUtils.zipDirectory(logs.getPath(), zip));

        List<String> names = new ArrayList<>();
        String content = null;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Only one entry is a file, so content ends up holding that file's text.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
                if (!entry.isDirectory()) {
                    content = new String(in.readAllBytes(), "UTF-8");
                }
            }
        }
        // Entry order in the archive is not fixed, so names are sorted before comparing.
        Collections.sort(names);
        assertEquals(Arrays.asList("logs/day/a.txt", "logs/empty/"), names);
        assertEquals("hello", content);
    }

    /** A folder that is not there fails with an IOException, as the other failures do. */
    @Test(expected = IOException.class)
    public void missingFolderFailsWithAnIOException() throws Exception {
        // The source folder is never created, so zipDirectory is called on a path that does not
        // exist.
        ZipUtils.zipDirectory(new File(tmp.getRoot(), "none").getPath(), new File(tmp.getRoot(), "none.zip").getPath());
    }
}
