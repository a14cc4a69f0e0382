/*
 * Seven int constants, s1 to s7, take consecutive values in the static block. Because they have no
 * initializers, they are set when the class initializes rather than inlined.
 */
package com.google.android.gms.ads.q;

public final class a_2 {
    public static final int s1;
    public static final int s2;
    public static final int s3;
    public static final int s4;
    public static final int s5;
    public static final int s6;
    public static final int s7;

    static {
        s1 = 2131361882;
        s2 = 2131361883;
        s3 = 2131361884;
        s4 = 2131361885;
        s5 = 2131361886;
        s6 = 2131361887;
        s7 = 2131361888;
    }
}
