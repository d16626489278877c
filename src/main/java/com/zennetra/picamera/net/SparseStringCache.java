/*
 * Keeps a private SparseArray of strings keyed by int, with no accessors.
 */
package com.zennetra.picamera.net;

import android.util.SparseArray;

public class SparseStringCache {

    private SparseArray<String> values;
}
