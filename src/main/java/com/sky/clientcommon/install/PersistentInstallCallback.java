package com.sky.clientcommon.install;

/**
 * An InstallCallback the manager holds strongly (others are held weakly), so it gets its result
 * even when nothing else keeps it.
 */
public interface PersistentInstallCallback extends InstallCallback {
}
