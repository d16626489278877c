package com.daasuu.camerarecorder.i.k;

public class m_2 {
}
