package org.opencv.android;

public class b_2 {
}
