/*
 * Result of the MqttHelper calls; SK_FAILED covers every kind of failure alike.
 */
package com.zennetra.cloud.jnilib;

public enum RETURN_CODES {
    SK_SUCCESS,
    SK_FAILED
}
