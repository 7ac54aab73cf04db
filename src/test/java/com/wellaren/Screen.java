/*
 * Lets tests wait for background loads, read what a screen shows, and click things by their text.
 * shown() walks the view tree depth first and is the base of texts(), tap() and menu(), so each
 * sees only shown views, in tree order. settle() belongs after an action that starts loads and
 * before the screen is read or tapped.
 */
package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Drives the app's screens as a user would; the tests and the host use it. */
final class Screen {
    private Screen() {
    }

    /** Waits for the loads started so far, then runs what they posted to the main thread. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // This task queues behind every task already on the serial executor, so its countdown runs
        // only after those have finished; work sent to other executors is not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // await gives false after ten seconds, which fails the test instead of letting it hang.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // What those tasks posted back, such as onPostExecute, runs only when the main looper is
        // idled, so this must follow the wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown views below the view, itself first, in order. */
    static List<View> shown(View view, List<View> out) {
        // A hidden view is skipped with its whole subtree, since nothing below it can be shown;
        // the method adds to out and returns that same list.
        if (view.isShown()) {
            out.add(view);
            // The instanceof check in the loop condition ends the loop at once for a view that is
            // not a group.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The texts shown below the view, in order; an empty field shows its hint. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        for (View shown : shown(view, new ArrayList<View>())) {
            // Views that are not TextViews give null. An empty TextView falls back to its hint, so
            // an empty field with the hint "Password" yields "Password". Null or empty results are
            // dropped below.
            CharSequence text = !(shown instanceof TextView) ? null
                    : ((TextView) shown).length() > 0 ? ((TextView) shown).getText() : ((TextView) shown).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        return texts;
    }

    /** Clicks the clickable view that holds the text; false when no such view is shown. */
    static boolean tap(View root, String text) {
        for (View shown : shown(root, new ArrayList<View>())) {
            if (shown instanceof TextView && text.equals(((TextView) shown).getText().toString())) {
                // Climbs from the matching text view through its parents to the first clickable
                // one, so a label inside a clickable row clicks the row. The climb ends at the
                // root, whose parent is not a View.
                for (View view = shown; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
                    if (view.isClickable()) {
                        // Returns the first match that has a clickable ancestor; a match without
                        // one falls through to the next shown match.
                        return view.performClick();
                    }
                }
            }
        }
        return false;
    }

    /** The options menu of the screen's action bar, or null when it shows none. */
    static Menu menu(Activity activity) {
        // Searches the whole window from the decor view and takes the first shown ActionMenuView
        // in tree order.
        for (View shown : shown(activity.getWindow().getDecorView(), new ArrayList<View>())) {
            if (shown instanceof ActionMenuView) {
                return ((ActionMenuView) shown).getMenu();
            }
        }
        return null;
    }
}
