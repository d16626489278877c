/*
 * Holds one video encoder stream's settings as plain int fields. Each field is bound to a wire key
 * twice, through Gson's SerializedName and through JCPSerializedName, so the same object can be
 * read or written by either mapping. The accessors copy values in and out with no checks or
 * conversions.
 */
package com.zennetra.picamera.api.encoder;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.JCPSerializedName;

public class EncodeConfig {
	/**
	 * Both annotations on each field name the same key, so changing one without the other makes
	 * the two mappings disagree.
	 */
	@SerializedName("id")
	@JCPSerializedName("id")
	private int id;
	@SerializedName("codec")
	@JCPSerializedName("codec")
	private int codec;
	@SerializedName("vencsize")
	@JCPSerializedName("vencsize")
	private int vencSize;
	@SerializedName("fps")
	@JCPSerializedName("fps")
	private int fps;
	@SerializedName("gop")
	@JCPSerializedName("gop")
	private int gop;
	@SerializedName("fixbps")
	@JCPSerializedName("fixbps")
	private int fixBps;
	@SerializedName("bps")
	@JCPSerializedName("bps")
	private int bps;

	public int getBps() {
		return bps;
	}

	public int getCodec() {
		return codec;
	}

	public int getFixBps() {
		return fixBps;
	}

	public int getFps() {
		return fps;
	}

	public int getGop() {
		return gop;
	}

	public int getId() {
		return id;
	}

	public int getVencSize() {
		return vencSize;
	}

	public void setBps(int bps) {
		this.bps = bps;
	}

	public void setCodec(int codec) {
		this.codec = codec;
	}

	public void setFixBps(int fixBps) {
		this.fixBps = fixBps;
	}

	public void setFps(int fps) {
		this.fps = fps;
	}

	public void setGop(int gop) {
		this.gop = gop;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setVencSize(int vencSize) {
		this.vencSize = vencSize;
	}
}
