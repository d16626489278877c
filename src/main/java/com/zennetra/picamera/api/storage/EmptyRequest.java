/*
 * Declares no fields or methods, so an instance carries no parameters.
 */
package com.zennetra.picamera.api.storage;

public class EmptyRequest {}
