/*
 * Tries once whether the MTOP request class can be loaded and exposes the answer as a public
 * constant flag.
 */
package com.alibaba.ailabs.iot.aisbase.mtop;

public class MtopChecker {
    private static final String MTOP_REQUEST_CLASS = "mtopsdk.mtop.domain.MtopRequest";
    /**
     * Set once when the class is initialized; if the class is missing, the stack trace is printed
     * and the flag is false.
     */
    public static final boolean mtopAvailable = checkMtopClass();

    private static boolean checkMtopClass() {
        try {
            Class.forName(MTOP_REQUEST_CLASS);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
