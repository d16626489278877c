/*
 * Checked exception type with no members of its own.
 */
package com.alibaba.ailabs.iot.aisbase.exception;

public class AisDataException extends Exception {}
