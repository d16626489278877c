/*
 * Keeps a disk table: parseDiskList reads a disk count and fills an order-to-index map from list
 * text, and putDiskInfo stores DiskInfo objects under their index string. getDiskInfoByOrder goes
 * from order to index to DiskInfo, and it returns null until both the order entry and the matching
 * DiskInfo exist.
 */
package com.zennetra.picamera.settings.device;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import com.sky.clientcommon.AppLog;

import java.util.Map;

public class DiskManager {
	private static final String TAG = "DiskManager";
	private Map<String, DiskInfo> diskInfos = new ArrayMap<>();
	private SparseArray<String> orderIndexes = new SparseArray<>();

	public synchronized void putDiskInfo(String index, DiskInfo diskInfo) {
		diskInfos.put(index, diskInfo);
	}

	public void putOrderIndex(int order, String index) {
		orderIndexes.put(order, index);
	}

	public int getCount() {
		return count;
	}

	public DiskInfo getDiskInfo(String index) {
		return diskInfos.get(index);
	}

	public DiskInfo getDiskInfoByOrder(int order) {
		String index = orderIndexes.get(order);
		if (index != null) {
			return diskInfos.get(index);
		}
		return null;
	}

	public String getIndexByOrder(int order) {
		Log.d(TAG, "getIndexByOrder: " + orderIndexes);
		return orderIndexes.get(order);
	}
	
	public int getOrderByIndex(String index) {
		// Compares by content, so any string equal to the stored index matches. Returns -1 when no
		// order holds this index.
		for (int i = 0; i < orderIndexes.size(); i++) {
			if (TextUtils.equals(orderIndexes.valueAt(i), index)) {
				return orderIndexes.keyAt(i);
			}
		}
		return -1;
	}

	// Parses "key=value" pairs separated by ';' (disk_count, disk_index_N)
	public void parseDiskList(String diskList) {
		if (diskList == null) {
			return;
		}
		String[] items = diskList.split(";");
		for (String item : items) {
			int idx = item.indexOf("=");
			if (idx == -1) {
				AppLog.warn(TAG, item + " is not correct string");
				continue;
			}
			String key = item.substring(0, idx);
			String value = item.substring(idx + 1);

			// Each disk_index_ entry is kept only if its order is at most the count read so far,
			// so disk_count must come first. For example,
			// "disk_count=2;disk_index_1=a;disk_index_3=c" keeps order 1 and drops order 3.
			if (key.startsWith("disk_count")) {
				count = Integer.parseInt(value);
			} else if (key.startsWith("disk_index_")) {
				// The 11 characters of "disk_index_" are cut off here. A non-numeric suffix, like
				// a non-numeric disk_count value, throws NumberFormatException out of this method.
				int order = Integer.parseInt(key.substring(11));
				if (order <= count) {
					orderIndexes.put(order, value);
				}
			}
		}
	}

	private int count;

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String toString() {
		return "DiskManager{" +
				"diskInfoIndexMap=" + diskInfos +
				", orderIndexMap=" + orderIndexes +
				", count=" + count +
				'}';
	}
}
