package app.installer2;

import android.content.pm.PackageInstaller;
import android.os.Build;

/**
 * 安装结果
 */
public class InstallResult {
    /**
     * Starts as a failure. success becomes true only after a commit status reports STATUS_SUCCESS.
     */
    private boolean success = false;
    private String errorMessage = null;
    private int resultCode = 0;

    public InstallResult() {
        // From API 24 an early return reports PackageInstaller.STATUS_FAILURE; below that the code
        // stays 0.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
            this.resultCode = PackageInstaller.STATUS_FAILURE;
        } else {
            this.resultCode = 0;
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }
    public int getResultCode() {
        return resultCode;
    }
    public boolean isSuccess() {
        return success;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }
    @Override
    public String toString() {
        return "success: " + success + ", resultCode: " + resultCode + ", errorMessage: " + errorMessage;
    }
}
