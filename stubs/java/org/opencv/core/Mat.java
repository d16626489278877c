package org.opencv.core;

public class Mat {
}
