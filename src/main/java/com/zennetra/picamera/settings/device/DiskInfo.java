/*
 * Describes one storage disk. Status, total size and free size are bound to wire keys by
 * JCPSerializedName, while index and order carry no annotation and are filled through their
 * setters. The two TYPE constants hold the plain strings "diskinfo" and "diskformat".
 */
package com.zennetra.picamera.settings.device;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class DiskInfo {
	public static final String TYPE_DISK_INFO = "diskinfo";
	public static final String TYPE_DISK_FORMAT = "diskformat";
	@JCPSerializedName("disk_status")
	private int status;
	@JCPSerializedName("disk_total_size")
	private int totalSize;
	@JCPSerializedName("disk_free_size")
	private int freeSize;
	private String index;
	private int order;

	public int getFreeSize() {
		return freeSize;
	}

	public String getIndex() {
		return index;
	}

	public int getOrder() {
		return order;
	}

	public int getStatus() {
		return status;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setFreeSize(int freeSize) {
		this.freeSize = freeSize;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	@Override
	public String toString() {
		// The text lists index, status and both sizes but leaves out order.
		return "DiskInfo{" +
				"index='" + index + '\'' +
				", status=" + status +
				", totalSize=" + totalSize +
				", freeSize=" + freeSize +
				'}';
	}
}
