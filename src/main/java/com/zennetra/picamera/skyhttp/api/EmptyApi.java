/*
 * Declares no endpoints, so a Retrofit proxy of it makes no requests.
 */
package com.zennetra.picamera.skyhttp.api;

public interface EmptyApi {
}
