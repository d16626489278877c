/*
 * Zips a temporary log folder that holds one file at its top and one in a sub folder, then reads
 * the archive back into a name-to-text map and compares the whole map as one string. The entry
 * names must start with the folder's own name and use forward slashes.
 */
package com.zennetra.picamera.uploadlog;

import static org.junit.Assert.assertEquals;

import com.zennetra.picamera.uploadlog.archive.FileZipper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The log folder is zipped with its own name on top, sub folders kept, for the log upload. */
public class FileZipperTest {
    /**
     * JUnit gives each test a fresh temporary root and deletes it afterwards, so files from one
     * run never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipsLogFolderTree() throws Exception {
        File dir = tmp.newFolder("log");
        Files.write(new File(dir, "app.log").toPath(), "started".getBytes(StandardCharsets.UTF_8));
        File sub = new File(dir, "crash");
        sub.mkdir();
        Files.write(new File(sub, "last.txt").toPath(), "boom".getBytes(StandardCharsets.UTF_8));
        // The archive is written beside the log folder, not inside it, so it is not part of the
        // tree being zipped.
        File zip = new File(tmp.getRoot(), "log.zip");

        FileZipper.zipToFile(dir.getPath(), zip.getPath());

        // A TreeMap keeps the names sorted, so the expected string does not depend on the order of
        // entries in the archive.
        Map<String, String> entries = new TreeMap<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry e : java.util.Collections.list(zipFile.entries())) {
                entries.put(e.getName(), new String(zipFile.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // A directory entry such as log/crash/ would appear here as an extra name with empty text,
        // so this also requires that only files get entries.
        assertEquals("{log/app.log=started, log/crash/last.txt=boom}", entries.toString());
    }
}
