// Stand-in for the platform's hidden com.android.internal.content.PackageHelper (gone from the
// framework after Android 12): the installed size of a parsed package is the size of its code files.
package com.android.internal.content;

import android.content.pm.PackageParser;

import java.io.File;
import java.io.IOException;

public class PackageHelper {
    public static long calculateInstalledSize(PackageParser.PackageLite pkg, boolean isForwardLocked,
            String abiOverride) throws IOException {
        long size = 0;
        for (String path : pkg.getAllCodePaths()) {
            size += new File(path).length();
        }
        return size;
    }
}
