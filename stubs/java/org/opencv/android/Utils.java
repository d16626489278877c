package org.opencv.android;

public class Utils {
}
