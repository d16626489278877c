/*
 * Holds the outcome of one install attempt: a success flag that stays false until set, the raw
 * result code and an optional error message, with toString giving a one-line summary for logs.
 */
package app.installer;

import android.os.Build;

public class InstallResult {
    /**
     * An untouched result reports 1 on API 24 and up and 0 below; error paths that return before
     * any status arrives keep this default.
     */
    private int resultCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? 1 : 0;
    private String errorMessage;
    private boolean success;

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public boolean isSuccess() {
        return this.success;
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
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("success: ");
        stringBuilder.append(this.success);
        stringBuilder.append(", resultCode: ");
        stringBuilder.append(this.resultCode);
        stringBuilder.append(", errorMessage: ");
        stringBuilder.append(this.errorMessage);
        return stringBuilder.toString();
    }
}
