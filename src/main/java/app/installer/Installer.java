/*
 * Contract for the per-API installers: install2 maps an APK path to an InstallResult, and
 * installPackage is the shared reflective call that FroyoInstaller and LollipopInstaller use.
 */
package app.installer;

interface Installer {

    /**
     * PackageManager.installPackage(Uri, observer, flags, installerPackage) is hidden and left the
     * SDK after API 28, so it is looked up by name.
     */
    static void installPackage(android.content.pm.PackageManager pm, android.net.Uri uri, Object observer, int flags,
                               String installerPackage) {
        // Scans the runtime class's public methods and invokes the first four-parameter
        // installPackage whose second parameter accepts the observer, or any such method when
        // observer is null. Reflection and invocation failures become IllegalStateException, and
        // no match gives UnsupportedOperationException.
        for (java.lang.reflect.Method m : pm.getClass().getMethods()) {
            if (m.getName().equals("installPackage") && m.getParameterTypes().length == 4
                    && (observer == null || m.getParameterTypes()[1].isInstance(observer))) {
                try {
                    m.invoke(pm, uri, observer, flags, installerPackage);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new UnsupportedOperationException("PackageManager.installPackage");
    }

    InstallResult install2(String path);
}
