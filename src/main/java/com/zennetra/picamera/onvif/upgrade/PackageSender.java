/*
 * Pushes a cached upgrade package to a camera over a plain TCP connection on port 8006, writing
 * the raw file bytes with no header, so the end of the data is marked only by the connection
 * closing.
 */
package com.zennetra.picamera.onvif.upgrade;

import com.sky.clientcommon.AppLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;

public class PackageSender {

    private final static String TAG = "PackageSender";

    private static final int PORT = 8006;

    private String host;

    private String packagePath;

    /**
     * packagePath holds the package md5; getPackageFile turns it into the cache path.
     */
    public PackageSender(String host, String packagePath) {
        this.host = host;
        this.packagePath = packagePath;
    }

    private File getPackageFile(String packagePath) {
        return new File(OtaUpgradeHelper.getPackagePath(packagePath));
    }

    /**
     * Returns without connecting when the cached file is missing or its md5 does not match; I/O
     * failures are rethrown wrapped in Exception.
     */
    public void sendFile() throws Exception {
        Socket socket = null;
        DataOutputStream dos = null;
        FileInputStream fis = null;
        try {
            if (!OtaUpgradeHelper.isPackageValid(packagePath)) {
                AppLog.warn(TAG, "run: start upgrade task, but local package is lost!!!");
                return;
            }
            File file = getPackageFile(packagePath);
            fis = new FileInputStream(file);
            // 创建发送方的socket对象
            socket = new Socket(host, PORT);
            dos = new DataOutputStream(socket.getOutputStream());
            // 创建一个512字节的缓冲区
            byte[] bytes = new byte[512];
            // 开始发送文件

            AppLog.error(TAG, "start: sending.");
            int length = 0;
            // Copies in 512-byte chunks, flushing each one, until read returns -1 at end of file.
            while ((length = fis.read(bytes)) != -1) {
                dos.write(bytes, 0, length);
                dos.flush();
            }
            AppLog.error(TAG, "start: send package finish.");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new Exception(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception(e);
        } finally {
            try {
                // Closing the socket's output stream also closes the socket.
                if (dos != null)
                    dos.close();
            } catch (IOException e) {
            }
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
            }
        }
    }
}
