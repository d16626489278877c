/*
 * Installs an APK through the PackageInstaller session API and waits for the outcome. install3
 * checks the path and fills session parameters from a light parse of the APK. It then copies the
 * file into a new session while reporting progress, commits, and blocks until the status intent
 * reaches a private receiver. The constructor captures the context and system services once, and
 * every call reuses them.
 */
package app.installer2;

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
import android.os.IBinder;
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
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class SessionInstaller implements Installer {
    private static final String tag = "c";

    private Context context = null;
    private PackageManager packageManager = null;
    private PackageInstaller packageInstaller = null;
    private UserManager userManager = null;

    public SessionInstaller(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.packageInstaller = packageManager.getPackageInstaller();
        this.userManager = (UserManager) this.context.getSystemService(Context.USER_SERVICE);
    }

    private boolean isUnknownSourcesBlocked() {
        return userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
    }

    /**
     * 非市场应用是否被允许<br/>
     * Secure.INSTALL_NON_MARKET_APPS
     */
    private boolean isNonMarketAppsAllowed() {
        return Settings.Secure.getInt(context.getContentResolver(), "install_non_market_apps", 0) > 0;
    }

    /**
     * 创建安装会话参数
     */
    private PackageInstaller.SessionParams createSessionParams() {
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // 允许覆盖已安装的应用
        params.installFlags |= 2;
        return params;
    }

    @Override
    public InstallResult install3(String apkPath) {
        String message = "";
        InstallResult installResult = new InstallResult();
        InstallLogUtils.log(tag, "apkPath: " + apkPath);
        // A null, empty or blank path returns at once, keeping the result's failure defaults and
        // setting only the error message.
        if (apkPath == null || apkPath.trim().isEmpty()) {
            message = "install(), invalid path. apkPath: " + apkPath;
            installResult.setErrorMessage(message);
            Log.e(tag, message);
            return installResult;
        }

        // 验证apk是否存在
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            message = "install(), ##invalid file, file not exist. apkPath: " + apkPath + ", exists: " + apkFile.exists() + ", length: " + apkFile.length();
            Log.e(tag, message);
            installResult.setErrorMessage(message);
            return installResult;
        }

        PackageInstaller.SessionParams params = createSessionParams();
        try {
            // The light parse supplies the package name, install location and an estimated
            // installed size. If it fails, the size falls back to the raw file length, and name
            // and location stay unset.
            PackageParser.PackageLite pkgLite = PackageParser.parsePackageLite(apkFile, 0);
            params.setAppPackageName(pkgLite.packageName);
            params.setInstallLocation(pkgLite.installLocation);
            params.setSize(PackageHelper.calculateInstalledSize(pkgLite, false, params.abiOverride));
        } catch (PackageParser.PackageParserException e) {
            params.setSize(apkFile.length());
        } catch (IOException e) {
            params.setSize(apkFile.length());
        }

        PackageInstaller.Session session = null;
        try {
            // createSession only registers the parameters; openSession returns the handle used for
            // writing, committing and, on error, abandoning.
            int sessionId = packageInstaller.createSession(params);
            byte[] buffer = new byte[65536];
            session = packageInstaller.openSession(sessionId);

            InputStream in = new FileInputStream(apkFile);
            long sizeBytes = apkFile.length();
            OutputStream out = null;
            try {
                out = session.openWrite("BeeInstallation", 0, sizeBytes);
                int c;
                while ((c = in.read(buffer)) != -1) {
                    out.write(buffer, 0, c);
                    // Each chunk adds its share of the total, so the shares sum to about 1. For
                    // example, a 200000-byte file reads as 65536, 65536, 65536 and 3392 bytes,
                    // adding about 0.328 three times and 0.017 once. The check keeps a zero length
                    // from producing an infinite fraction.
                    if (sizeBytes > 0) {
                        float fraction = ((float) c / (float) sizeBytes);
                        session.addProgress(fraction);
                    }
                }
                // fsync makes the written bytes durable before commit, and the finally block
                // closes both streams whether or not copying succeeds.
                session.fsync(out);
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }

            // A fresh receiver is made for each install, and its sender must be passed to commit
            // before awaitIntent so the status intent has a queue to land in.
            StatusReceiver statusReceiver = new StatusReceiver();

            session.commit(statusReceiver.getIntentSender());
            Intent intent = statusReceiver.awaitIntent();
            // A missing status extra counts as STATUS_FAILURE, so only an explicit STATUS_SUCCESS
            // marks the result successful.
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
            installResult.setResultCode(status);
            installResult.setSuccess(status == PackageInstaller.STATUS_SUCCESS);

            if (installResult.isSuccess()) {
                InstallLogUtils.log(tag, "install succeed.");
            } else {
                Log.e(tag, "install(), install[" + apkPath + "] failed. " +
                        "message: " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
                installResult.setErrorMessage(intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
            }
        } catch (IOException e) {
            // Only IOException is caught here; abandoning the session discards its staged data,
            // and the finally block then closes the session.
            installResult.setErrorMessage(e.getClass().getSimpleName() + " message: " + e.getMessage());
            e.printStackTrace();
            if (session != null) {
                session.abandon();
            }
        } finally {
            IoUtils.closeQuietly(session);
        }

        return installResult;
    }

    /**
     * Turns the platform's status callback into a blocking call: send enqueues each intent, and
     * awaitIntent takes the first one.
     */
    private static class StatusReceiver {
        private final LinkedBlockingQueue<Intent> intents = new LinkedBlockingQueue<Intent>();
        private IIntentSender.Stub sender = new IIntentSender.Stub() {

            @Override
            public void send(int code, Intent intent, String resolvedType, IBinder whitelistToken, IIntentReceiver finishedReceiver,
                          String requiredPermission, Bundle options) {
                try {
                    // The queue has no set capacity, so offer returns at once in practice; an
                    // interrupt is rethrown unchecked.
                    intents.offer(intent, 5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        public IntentSender getIntentSender() {
            return new IntentSender((IIntentSender) sender);
        }
        public Intent awaitIntent() {
            try {
                // take waits with no time limit, so install3 blocks until a status intent is sent.
                return intents.take();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
