/*
 * Sorts the total RAM from CommonUtils.getMemoryTotalSize into four levels, treating a negative
 * size as unknown.
 */
package com.sky.clientcommon;

import android.content.Context;

public class MemoryLevel {
	/**
	 * 所有常量
	 */
	
	public static final long oneByte = (long) 1;
	public static final long kiloByte = oneByte * 1024;
	public static final long megaByte = kiloByte * 1024;
	
	public static final int	levelUnknown		= 0;
	public static final int	levelLow			= 1;	// 576MB RAM以下
	public static final int	levelMedium			= 2;	// 1.5GB RAM以下
	public static final int	levelHigh			= 3;	// 1.5GB以上

	/**
	 * 获取内存级别
	 */
	public static int memoryLevel(Context context) {
		long size = CommonUtils.getMemoryTotalSize(context);
		if (size < 0) {
			return levelUnknown;
		}
		
		// Bounds are exclusive: exactly 576 MB (603,979,776 bytes) counts as medium, and exactly
		// 1536 MB counts as high.
		if (size < 576 * megaByte) {
			return levelLow;
		}
		
		if (size < 1536 * megaByte) {
			return levelMedium;
		}
		
		return levelHigh;
	}

}
