// Stand-in for the card library's card view (it.gmariotti.cardslib, not served by any registry):
// a vertical view that shows a list card's header layout and one item layout per item.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    /** Replaces the shown card with a new one. */
    public void a(a_2 card) {
        setCard(card);
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.header != null) {
            View headerView = inflater.inflate(card.header.layoutId, this, false);
            addView(headerView);
            card.header.a(headerView);
        }
        for (final a_2.c_2 item : card.listItems) {
            View itemView = card.a(item, inflater.inflate(card.d(), this, false));
            if (item.listener() != null) {
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.listener().a(item);
                    }
                });
            }
            addView(itemView);
        }
    }
}
