/*
 * Installs an APK through a PackageInstaller session. It validates the path, fills session
 * parameters from a light parse of the APK, copies the file into the session, commits it and
 * blocks until the system posts the result intent. IntentWaiter hands that intent to the calling
 * thread through a SynchronousQueue, so the handoff works only while the install thread waits in
 * take. Success means the status equals STATUS_SUCCESS; otherwise the status message becomes the
 * error text. An IOException abandons the session, and the session is closed on every exit from
 * the copy-and-commit block.
 */
package app.installer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IIntentReceiver;
import android.content.IIntentSender;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.os.Bundle;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;

import com.android.internal.content.PackageHelper;

import libcore.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

@SuppressLint({"NewApi"})
class NougatInstaller implements Installer {
    private static final String TAG = "NougatInstaller";
    private Context context = null;
    private PackageInstaller packageInstaller = null;
    private PackageManager packageManager = null;
    private UserManager userManager = null;

    private static class IntentWaiter {
        /**
         * A SynchronousQueue stores nothing: offer succeeds only if a taker arrives within 120
         * seconds. Otherwise the intent is dropped, since offer's result is ignored.
         */
        private final SynchronousQueue<Intent> resultQueue = new SynchronousQueue<>();
        private IIntentSender.Stub sender = new IIntentSender.Stub() {
            // The system calls this on a binder thread when the committed session finishes; an
            // interrupt during the handoff is rethrown unchecked on that thread.
            public void send(int code, Intent intent, String resolvedType, android.os.IBinder token, IIntentReceiver finishedReceiver, String requiredPermission, Bundle options) {
                try {
                    IntentWaiter.this.resultQueue.offer(intent, 120, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };

        IntentWaiter() {
        }

        public IntentSender createIntentSender() {
            return new IntentSender((IIntentSender) this.sender);
        }

        /**
         * Blocks with no timeout until send hands over an intent; an interrupt becomes a
         * RuntimeException.
         */
        public Intent waitForIntent() {
            try {
                return this.resultQueue.take();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public NougatInstaller(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.packageInstaller = this.packageManager.getPackageInstaller();
        this.userManager = (UserManager) this.context.getSystemService(Context.USER_SERVICE);
    }

    private boolean isUnknownSourcesRestricted() {
        return this.userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
    }

    private boolean isNonMarketAppsAllowed() {
        return Settings.Secure.getInt(this.context.getContentResolver(), "install_non_market_apps", 0) > 0;
    }

    private PackageInstaller.SessionParams createSessionParams() {
        // MODE_FULL_INSTALL means the session holds the whole APK rather than a partial one.
        PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // OR-ing in the replace flag the older installers pass keeps any flags already set.
        sessionParams.installFlags |= IceInstaller.INSTALL_FLAG_REPLACE;
        return sessionParams;
    }

    @Override
    public InstallResult install2(String apkPath) {
        InstallLogger.logDebug(TAG, "apkPath: " + apkPath);
        InstallResult installerResult = new InstallResult();
        // A null path and a whitespace-only path fail with the same message, and both leave the
        // result code at the InstallResult default.
        if (apkPath == null) {
            installerResult.setErrorMessage("install(), invalid path. apkPath: " + apkPath);
            Log.e(TAG, installerResult.getErrorMessage());
            return installerResult;
        } else if (!apkPath.trim().isEmpty()) {
            File file = new File(apkPath);
            if (file.exists()) {
                PackageInstaller.SessionParams sessionParams = createSessionParams();
                try {
                    // The light parse supplies the package name, install location and
                    // installed-size estimate; if parsing fails, the raw file length stands in as
                    // the size.
                    android.content.pm.PackageParser.PackageLite packageLite = PackageParser.parsePackageLite(file, 0);
                    sessionParams.setAppPackageName(packageLite.packageName);
                    sessionParams.setInstallLocation(packageLite.installLocation);
                    sessionParams.setSize(PackageHelper.calculateInstalledSize(packageLite, false, sessionParams.abiOverride));
                } catch (PackageParser.PackageParserException e) {
                    sessionParams.setSize(file.length());
                } catch (IOException e) {
                    sessionParams.setSize(file.length());
                }
                PackageInstaller.Session session = null;
                try {
                    int createSession = this.packageInstaller.createSession(sessionParams);
                    byte[] buffer = new byte[65536];
                    session = this.packageInstaller.openSession(createSession);
                    InputStream fileInputStream = new FileInputStream(file);
                    long length = file.length();
                    OutputStream out = null;
                    try {
                        // Writes the whole file as one session entry named BeeInstallation,
                        // starting at offset 0, with the file length declared up front.
                        out = session.openWrite("BeeInstallation", 0, length);
                        while (true) {
                            int read = fileInputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            out.write(buffer, 0, read);
                            // Each chunk adds its share of the file. For example, a 200,000-byte
                            // file reads 65,536 bytes three times and then 3,392, adding about
                            // 0.328 three times and 0.017 once, which sums to 1. The length check
                            // keeps an empty file from dividing by zero.
                            if (length > 0) {
                                session.addProgress(((float) read) / ((float) length));
                            }
                        }
                        // fsync forces the written bytes to storage before commit hands the
                        // session to the system.
                        session.fsync(out);
                    } catch (Throwable th) {
                        // close both streams before the failure is handled below
                        IoUtils.closeQuietly(fileInputStream);
                        IoUtils.closeQuietly(out);
                        throw th;
                    }
                    IoUtils.closeQuietly(fileInputStream);
                    IoUtils.closeQuietly(out);
                    IntentWaiter intentWaiter = new IntentWaiter();
                    session.commit(intentWaiter.createIntentSender());
                    // Blocks until the system reports the final result; the createSession variable
                    // is then reused to hold that status.
                    Intent resultIntent = intentWaiter.waitForIntent();
                    // A result intent without a status reads as STATUS_FAILURE.
                    createSession = resultIntent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                    installerResult.setResultCode(createSession);
                    // On this path STATUS_SUCCESS (0) is the only success code, unlike the older
                    // installers.
                    installerResult.setSuccess(createSession == PackageInstaller.STATUS_SUCCESS);
                    if (installerResult.isSuccess()) {
                        InstallLogger.logDebug(TAG, "install succeed.");
                    } else {
                        String message = "install(), install[" + apkPath + "] failed. message: " + resultIntent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                        Log.e(TAG, message);
                        // The error text is the status message extra, which is null when the
                        // intent lacks it.
                        installerResult.setErrorMessage(resultIntent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
                    }
                } catch (IOException e) {
                    installerResult.setErrorMessage(e.getClass().getSimpleName() + " message: " + e.getMessage());
                    e.printStackTrace();
                    // session is still null if createSession or openSession threw, so only an
                    // opened session is abandoned.
                    if (session != null) {
                        session.abandon();
                    }
                } finally {
                    // Runs on every exit, including unchecked exceptions that are not caught here,
                    // so the session handle is closed before install2 returns or throws.
                    IoUtils.closeQuietly(session);
                }
                return installerResult;
            }
            // Reached only when the file is missing, so the message shows exists as false and
            // length as 0, since File.length returns 0 for a missing file.
            String message = "install(), ##invalid file, file not exist. apkPath: " + apkPath + ", exists: " + file.exists() + ", length: " + file.length();
            Log.e(TAG, message);
            installerResult.setErrorMessage(message);
            return installerResult;
        } else {
            installerResult.setErrorMessage("install(), invalid path. apkPath: " + apkPath);
            Log.e(TAG, installerResult.getErrorMessage());
            return installerResult;
        }
    }
}
