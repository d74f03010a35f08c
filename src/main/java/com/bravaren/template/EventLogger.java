/*
 * Static helpers: two send a Flurry event whose parameters are built from key and value pairs, one
 * reads a bitmap from the app's assets, and one maps an index to a letter of one of two alphabets.
 */
package com.bravaren.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class EventLogger {

    public static void logEvent(String event, String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        FlurryAgent.logEvent(event, map);
    }

    public static void logEvents(String event, String[] keys, String[] values) {

        // Arrays of different lengths drop the whole event without logging anything.
        if (keys.length != values.length) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keys.length; i++) {
            // A repeated key keeps the value from its last position.
            map.put(keys[i], values[i]);
        }
        FlurryAgent.logEvent(event, map);
    }

    public static Bitmap loadAssetBitmap(Context context, String file) {
        InputStream stream = null;
        try {
            // If the open fails, the error is printed and stream stays null, but decoding still
            // goes ahead with that null stream.
            stream = context.getAssets().open(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        try {
            // The null check covers the case where the open failed.
            if (stream != null)
                stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static String pickLetter(int i, boolean islatin) {
        if (islatin) {
            // For this 26-letter string, i must be in the range 0 to 25, otherwise charAt throws
            // StringIndexOutOfBoundsException.
            return "" + "QWERTYUIOPASDFGHJKLZXCVBNM".charAt(i);
        } else {
            // Valid indexes here run from 0 to LetterCounts.encodedLength minus one, since that
            // constant measures this same literal.
            return ""
                    + "\u0420\u2122\u0420\u00a6\u0420\u0408\u0420\u0459\u0420\u2022\u0420\u045c\u0420\u201c\u0420\u0401\u0420\u00a9\u0420\u2014\u0420\u0490\u0420\u0404\u0420\u00a4\u0420\u00ab\u0420\u2019\u0420\u0452\u0420\u045f\u0420\u00a0\u0420\u045b\u0420\u203a\u0420\u201d\u0420\u2013\u0420\u00ad\u0420\u0407\u0420\u00a7\u0420\u040e\u0420\u045a\u0420\ufffd\u0420\u045e\u0420\u00ac\u0420\u2018\u0420\u00ae\u0420\u0403".charAt(i);
        }
    }
}
