/*
 * Keeps the C2D_MESSAGE permission name string available within this package.
 */
package com.zxing.captureview;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.dsiremote.permission.C2D_MESSAGE";
	}
}
