// Stand-in for the modified OpenCV Android build the code was written against (obfuscated names
// kept); its members are still to be written from the callers (ScanCamera2QRCodeActivity).
package org.opencv.android;

public class m_2 {
}
