/*
 * Declares no fields or methods; the class carries no behavior.
 */
package com.zennetra.picamera.net;

public class PanelUtils {
}
