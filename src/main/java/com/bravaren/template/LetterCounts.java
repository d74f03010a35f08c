/*
 * Lengths of the two alphabet strings used by EventLogger.pickLetter; each is computed from the
 * same literal, so it bounds that method's index.
 */
package com.bravaren.template;

public class LetterCounts {
    public static final int encodedLength = "\u0420\u2122\u0420\u00a6\u0420\u0408\u0420\u0459\u0420\u2022\u0420\u045c\u0420\u201c\u0420\u0401\u0420\u00a9\u0420\u2014\u0420\u0490\u0420\u0404\u0420\u00a4\u0420\u00ab\u0420\u2019\u0420\u0452\u0420\u045f\u0420\u00a0\u0420\u045b\u0420\u203a\u0420\u201d\u0420\u2013\u0420\u00ad\u0420\u0407\u0420\u00a7\u0420\u040e\u0420\u045a\u0420\ufffd\u0420\u045e\u0420\u00ac\u0420\u2018\u0420\u00ae\u0420\u0403".length();
    /**
     * This gives 26, so latin indexes run from 0 to 25.
     */
    public static final int alphabetLength = "QWERTYUIOPASDFGHJKLZXCVBNM".length();
}
