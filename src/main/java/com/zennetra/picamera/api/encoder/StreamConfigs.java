/*
 * Looks up EncodeConfig entries in a map keyed by stream id, with shortcuts for the main stream
 * (id 0) and the sub stream (id 1).
 */
package com.zennetra.picamera.api.encoder;

import java.util.Map;

public class StreamConfigs {
	public static final int MAIN_STREAM = 0;
	public static final int SUB_STREAM = 1;
	private Map<Integer, EncodeConfig> streams;

	public StreamConfigs() {

	}

	/**
	 * Returns null both when no map has been set and when the id is absent, so callers of
	 * getMainStream and getSubStream must handle null.
	 */
	private EncodeConfig findStream(int id) {
		return streams != null ? streams.get(id) : null;
	}

	public Map<Integer, EncodeConfig> getStreams() {
		return streams;
	}

	public void setStreams(Map<Integer, EncodeConfig> streams) {
		this.streams = streams;
	}

	public EncodeConfig getMainStream() {
		return findStream(MAIN_STREAM);
	}

	public EncodeConfig getSubStream() {
		return findStream(SUB_STREAM);
	}
}
