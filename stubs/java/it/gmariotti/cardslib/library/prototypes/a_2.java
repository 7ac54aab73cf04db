// Stand-in for the card library's card with a list (it.gmariotti.cardslib, not served by any
// registry): the subclass gives the header, set-up, items, item layout and item binding; w()
// builds the card from them for CardViewNative to show.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    public i header;
    public List<c_2> listItems;

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract int d();

    public abstract View a(c_2 item, View view);

    public void w() {
        header = a();
        b();
        listItems = c();
    }

    /** An item of the list. */
    public interface c_2 {
        d_2 listener();
    }

    /** Called when an item is tapped. */
    public interface d_2 {
        void a(c_2 item);
    }

    /** An item that belongs to a card and may have a click listener. */
    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(b_2 card) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }

        @Override
        public d_2 listener() {
            return listener;
        }
    }
}
