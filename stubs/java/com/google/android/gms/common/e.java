// Stand-in: Google Play services' "repairable" exception, under the short name the code calls.
package com.google.android.gms.common;

public class e extends Exception {
}
