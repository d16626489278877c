/*
 * Static file and network helpers: a non-empty-file check, recursive copying of a file-system
 * directory or an assets tree, a blocking HTTP GET returning the body as text, an empty-directory
 * check and reading a stream into one string. httpGet and readStream join lines with no separator,
 * so line breaks are dropped. copyAssets, httpGet and readStream catch and print exceptions, so a
 * failure shows only as partial output or an empty string.
 */
package app.iot.common;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {
    private static final int BUFFER_SIZE = 10 * 1024;

    /**
     * True only for a path naming an existing regular file of at least one byte; null, empty,
     * directory or missing paths give false.
     */
    public static boolean isNonEmptyFile(String file) {
        if (file == null || file.isEmpty()) {
            return false;
        }

        File f = new File(file);
        if (!f.isFile() || f.length() <=0) {
            return false;
        }
        return true;
    }

    /**
     * Copies each regular file and, recursively, each subdirectory of sourceDir into targetDir,
     * creating targetDir first; sourceDir must be an existing directory, since listFiles returns
     * null otherwise.
     */
    public static void copyDirectory(String sourceDir, String targetDir)
            throws Exception {
        // Create the target directory
        File[] file = (new File(sourceDir)).listFiles();
        File targetFile = new File(targetDir);
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }

        for (int i = 0; i < file.length; i++) {
            if (file[i].isFile()) {
                String sourceFile = file[i].getPath();
                // Target file
                String targetFileTmp = file[i].getName();
                copyFile(sourceFile, targetDir + File.separator + targetFileTmp);
            }
            if (file[i].isDirectory()) {
                String dir1 = file[i].getPath();
                String dir2 = targetDir + File.separator + file[i].getName();
                copyDirectory(dir1, dir2);
            }
        }
    }

    /**
     * A path whose listing has entries is treated as a directory and recursed into with '/'-joined
     * paths; an empty listing is treated as a file and copied to newPath. Example: "certs" holding
     * client.pem creates newPath and copies "certs/client.pem" to newPath + "/client.pem".
     */
    public static void copyAssets(Context context, String oldPath, String newPath) {
        Log.i("FileUtil", "copyFilesAssets:"+oldPath+" newPath:"+newPath);
        try {
            String fileNames[] = context.getAssets().list(oldPath);
            for(String file : fileNames){
                Log.i("", "file:"+file);
            }
            if (fileNames.length > 0) {
                File file = new File(newPath);
                file.mkdirs();

                for (String fileName : fileNames) {
                    Log.i("", "copy:" + newPath + fileName);
                    copyAssets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Byte copy through buffered streams; an existing target file is truncated and replaced.
     */
    private static void copyFile(String sourceFile, String targetFile)
            throws Exception {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(
                sourceFile));
        BufferedOutputStream out = new BufferedOutputStream(
                new FileOutputStream(targetFile));
        byte[] buffer = new byte[2014];
        int c;
        while ((c = in.read(buffer)) != -1) {
            out.write(buffer, 0, c);
        }
        in.close();
        out.close();
    }

    /**
     * GET with 50-second connect and read timeouts; the body is read only on status 200, so any
     * other status or an exception returns an empty string.
     */
    public static String httpGet(String urlString) {
        StringBuffer sb = new StringBuffer();
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("Referer", urlString);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream is = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        is));
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                is.close();
                in.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * True for a missing path, a non-directory, or a directory with no entries.
     */
    public static boolean isEmptyDir(File dir) {
        if (!dir.exists() || !dir.isDirectory() || dir.list().length <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads every line with the platform default charset; closing the reader also closes the
     * stream, and on IOException the text read so far is returned.
     */
    public static String readStream(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
