// Stand-in for the outside feedback SDK's entry class (shrunk name com.a.b.a_2), which cannot be had.
// Only the members the app calls: it hands out the user's one conversation kept on this device.
package com.a.b;

import android.content.Context;

public class a_2 {

    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    /** The conversation, as stored in the app's files dir (see com.a.b.a.a_2). */
    public com.a.b.a.a_2 a() {
        return new com.a.b.a.a_2(context);
    }
}
