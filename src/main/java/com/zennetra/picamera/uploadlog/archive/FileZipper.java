/*
 * Writes a file or a whole directory tree into one zip archive at a destination path. zipToFile
 * opens the output streams and hands them to addToZip, which walks directories recursively and
 * copies each regular file into its own entry through a byte buffer. Entry names are built from
 * the path below the top-level item, so zipping a directory keeps its name as the root folder.
 * Exceptions are printed and swallowed at each level, so callers get no signal that the archive is
 * incomplete.
 */
package com.zennetra.picamera.uploadlog.archive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileZipper {
    /**
     * Size of the copy buffer and of the input stream's buffer; each read copies at most this many
     * bytes.
     */
    public final static int BUFFER_SIZE = 1024;

    public static void zipToFile(String filePath, String destFilePath) {
        FileOutputStream out = null;
        ZipOutputStream zip = null;
        try {
            out = new FileOutputStream(destFilePath);
            zip = new ZipOutputStream(new BufferedOutputStream(out));

            // An empty folder name marks the top level, so the item's own name becomes the first
            // path segment of every entry.
            addToZip(zip, filePath, "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the zip stream writes the archive's central directory and also closes the
            // file stream beneath it; out is closed separately for the case where the zip stream
            // was never created.
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void addToZip(ZipOutputStream zip, String filePath, String folderName) {
        BufferedInputStream bufferedInputStream = null;
        byte data[] = new byte[BUFFER_SIZE];
        File file = new File(filePath);
        // Directories add no entry of their own, so an empty directory leaves no trace in the
        // archive.
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles == null) {
                System.err.println("Cannot list directory: " + filePath);
                return;
            }
            for (File f : listFiles) {
                String elseFolderName;
                // Children get this directory's name appended to the parent prefix; e.g. zipping
                // logs that holds sub/b.txt passes prefix logs for sub, then logs/sub for b.txt,
                // giving entry logs/sub/b.txt.
                if (folderName.length() == 0) {
                    elseFolderName = file.getName();
                } else {
                    elseFolderName = folderName + "/" + file.getName();
                }
                addToZip(zip, f.getPath(), elseFolderName);
            }
        } else {
            try {
                FileInputStream fileInputStream = new FileInputStream(filePath);
                bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER_SIZE);
                String elseFolderName;
                if (folderName.length() == 0) {
                    elseFolderName = file.getName();
                } else {
                    elseFolderName = folderName + "/" + file.getName();
                }
                // putNextEntry closes any previous entry, so consecutive files need no explicit
                // closeEntry.
                zip.putNextEntry(new ZipEntry(elseFolderName));
                int count;
                // read returns -1 at end of stream, which ends the loop; a zero-length file gives
                // an entry with no data.
                while ((count = bufferedInputStream.read(data, 0, BUFFER_SIZE)) > 0) {
                    zip.write(data, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
