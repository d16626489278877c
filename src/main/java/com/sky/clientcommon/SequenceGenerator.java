/*
 * Issues sequential ids from 1 under a class lock; after MAX_VALUE - 1, the next id is 50001.
 */
package com.sky.clientcommon;

public class SequenceGenerator {
	private static int counter = 0;

	public static int nextId() {
		synchronized (SequenceGenerator.class) {
			if (counter == Integer.MAX_VALUE - 1) {
				counter = 50000;
			}
			return ++counter;
		}
	}
}
