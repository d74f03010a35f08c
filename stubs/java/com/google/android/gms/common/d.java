// Stand-in: Google Play services' "not available" exception, under the short name the code calls.
package com.google.android.gms.common;

public class d extends Exception {
	public d(String message) {
		super(message);
	}
}
