// Stand-in for the advertising-id client of Google Play services, under the short names the code
// calls. This device has no Google Play services, so b() always says so.
package com.google.android.gms.ads.a;

import android.content.Context;

import com.google.android.gms.common.d;
import com.google.android.gms.common.e;

import java.io.IOException;

public class a {
	/** The advertising id info. */
	public abstract static class a_2 {
		/** The advertising id. */
		public abstract String a();
	}

	public static a_2 b(Context context) throws IOException, d, e {
		throw new d("Google Play services is not available on this device");
	}
}
