// Stand-in for the card library's card (it.gmariotti.cardslib, not served by any registry):
// only the members the app calls, written from those calls.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    public Context v;
    private boolean flag;

    public b_2(Context context) {
        v = context;
    }

    public void a(boolean flag) {
        this.flag = flag;
    }
}
