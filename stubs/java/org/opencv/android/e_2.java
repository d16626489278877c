package org.opencv.android;

public interface e_2 {
}
