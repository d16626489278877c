package app.installer;

interface Installer {

    /**
     * Installs the APK at the given path and blocks the calling thread until a result is known.
     */
    InstallResult install2(String path);
}
