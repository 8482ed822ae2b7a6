// Stand-in for the outside feedback SDK's sync listener (shrunk name com.a.b.c_2), which cannot be had.
package com.a.b;

import java.util.List;

public interface c_2 {

    /** Called after a sync with the developer replies it received (a List of com.a.b.a.i, maybe empty). */
    void a(List replies);
}
