package org.opencv.android;

public class m_2 {
}
