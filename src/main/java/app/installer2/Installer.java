package app.installer2;

/**
 * Implementations report expected failures through the returned InstallResult, not by throwing.
 */
interface Installer {
    public InstallResult install3(String apkPath);
}
