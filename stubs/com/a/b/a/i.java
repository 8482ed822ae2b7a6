// Stand-in for the outside feedback SDK's reply class (shrunk name com.a.b.a.i), which cannot be had.
// Only the members the app reads: a = the text, c = the type ("user_reply" or "dev_reply").
package com.a.b.a;

public class i {

    public final String a;

    public final String c;

    i(String text, String type) {
        a = text;
        c = type;
    }
}
