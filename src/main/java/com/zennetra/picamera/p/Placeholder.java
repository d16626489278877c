package com.zennetra.picamera.p;

/**
 * Has no members and is not referenced anywhere in these files.
 */
public class Placeholder {
}
