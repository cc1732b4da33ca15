/*
 * Keeps a running mean of frame times; add() folds in a sample and returns the formatted mean, and
 * reset() starts over.
 */
package com.valdatia.basic.debug;

import app.ui.Typography;

public final class FPSCount {
	private static int count = 0;
	private static long sum = 0;

	public static void reset() {
		FPSCount.count = 0;
		FPSCount.sum = 0;
	}

	public static String add(int t) {
		FPSCount.count++;
		FPSCount.sum += t;
		return Typography.integerFormat.format(((double) FPSCount.sum / (double) FPSCount.count)) + "ms";
	}
}
