/*
 * Runs the app as an interactive program, where each line read from standard input becomes one
 * user action on the top screen. After each action the host lets pending work finish, closes
 * finished screens while returning their results to the screen below, opens every activity the top
 * screen started, and prints what the new top screen shows. screens and requests are parallel
 * stacks, pushed and popped together, so the request on top always belongs to the screen on top.
 * The host stops when input ends or the last screen closes.
 */
package com.wellaren;

import static com.wellaren.Screen.menu;
import static com.wellaren.Screen.settle;
import static com.wellaren.Screen.shown;
import static com.wellaren.Screen.tap;
import static com.wellaren.Screen.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.TreeSet;

/**
 * The app's host under Robolectric, not a test (./run-app starts it with JUnitCore): launches the
 * manifest's launcher activity, prints each screen, and takes commands from standard input, one a
 * line: tap TEXT, type HINT TEXT, menu TITLE, search QUERY, back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /** The screens, the top one first, each with the request that started it. */
    private final Deque<IntentForResult> requests = new ArrayDeque<IntentForResult>();
    private final Deque<Activity> screens = new ArrayDeque<Activity>();
    /**
     * The toast printed last, so that each toast is printed only once.
     */
    private Toast shownToast;

    @Test
    public void run() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // -1 marks a screen whose closing returns no result.
        open(launcher, -1);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        // Starts from an empty line, so the first pass runs no command and just prints the launch
        // screen.
        for (String line = ""; line != null && !screens.isEmpty(); line = in.readLine()) {
            // Splits on the first space only: "type Password ann-secret" gives the command type
            // and the argument "Password ann-secret".
            String[] command = line.trim().split(" ", 2);
            String argument = command.length > 1 ? command[1] : "";
            // An empty line counts as done without running anything.
            boolean done = line.trim().isEmpty() || run(command[0], argument);
            if (!done) {
                System.out.println("? " + line + "  (commands: tap TEXT, type HINT TEXT, menu TITLE, search QUERY, back)");
            }
            settle();
            // A loop, because delivering a result can make the screen below finish as well.
            while (!screens.isEmpty() && screens.peek().isFinishing()) {
                Activity finished = screens.pop();
                IntentForResult request = requests.pop();
                // Activity.startActivity records request code -1, as the launcher has here, so
                // such screens return nothing.
                if (!screens.isEmpty() && request.requestCode >= 0) {
                    // Passes the closed screen's result code and data, as the platform does when a
                    // screen returns.
                    shadowOf(screens.peek()).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    settle();
                }
            }
            // peek() is read again on each pass, so a screen that starts another as soon as it
            // opens is followed down the chain.
            for (IntentForResult started; (started = shadowOf(screens.peek()).getNextStartedActivityForResult()) != null; ) {
                open(started.intent, started.requestCode);
            }
            if (!screens.isEmpty()) {
                print();
            }
        }
    }

    private void open(Intent intent, int requestCode) throws Exception {
        // Only explicit intents work, since the class is taken from the intent's component.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so it is visible before the
        // first command.
        screens.push(Robolectric.buildActivity(screen, intent).setup().get());
        requests.push(new IntentForResult(intent, requestCode, null));
        settle();
    }

    private boolean run(String command, String argument) {
        Activity screen = screens.peek();
        // The latest dialog may already be dismissed, so taps go to it only while it is showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Menu menu = menu(screen);
        switch (command) {
            case "tap":
                return dialog != null && dialog.isShowing() ? tap(dialog.getWindow().getDecorView(), argument)
                        : tap(screen.getWindow().getDecorView(), argument);
            case "type":
                for (View view : shown(screen.getWindow().getDecorView(), new ArrayList<View>())) {
                    // A view without a hint yields the string "null", which matches only an
                    // argument starting with "null ".
                    String hint = view instanceof EditText ? String.valueOf(((EditText) view).getHint()) : null;
                    // The hint and one space must prefix the argument. Hint Password with the
                    // argument "Password ann-secret" types ann-secret into the first shown field
                    // with that hint.
                    if (hint != null && argument.startsWith(hint + " ")) {
                        ((EditText) view).setText(argument.substring(hint.length() + 1));
                        return true;
                    }
                }
                return false;
            case "menu":
            case "search":
                // menu and search walk the same items, and only visible items count.
                for (int i = 0; menu != null && i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    // Titles must match exactly.
                    if (item.isVisible() && command.equals("menu") && item.getTitle().toString().equals(argument)) {
                        menu.performIdentifierAction(item.getItemId(), 0);
                        return true;
                    }
                    // Fills the first visible SearchView and submits the query, as pressing enter
                    // would.
                    if (item.isVisible() && command.equals("search") && item.getActionView() instanceof SearchView) {
                        item.expandActionView();
                        ((SearchView) item.getActionView()).setQuery(argument, true);
                        return true;
                    }
                }
                return false;
            case "back":
                // Only marks the screen as finishing; the main loop pops it and returns its
                // result.
                screen.finish();
                return true;
            default:
                return false;
        }
    }

    private void print() {
        Activity screen = screens.peek();
        StringBuilder out = new StringBuilder("\n== " + screen.getClass().getSimpleName());
        // Extras are printed sorted by key so that the header is the same on every run, for
        // example "== ForumStatisticsActivity  ARG_MODULE_ID=1".
        if (screen.getIntent().getExtras() != null) {
            for (String key : new TreeSet<String>(screen.getIntent().getExtras().keySet())) {
                out.append("  ").append(key).append('=').append(screen.getIntent().getExtras().get(key));
            }
        }
        // All visible texts of the screen on one line, joined by " | ".
        out.append("\n").append(String.join(" | ", texts(screen.getWindow().getDecorView())));
        Menu menu = menu(screen);
        List<String> items = new ArrayList<String>();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i).getTitle().toString());
            }
        }
        if (!items.isEmpty()) {
            out.append("\nmenu: ").append(String.join(", ", items));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\ndialog: ").append(shadowOf(dialog).getMessage());
            // Prints the positive button's text, then the negative button's.
            for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                out.append("  [").append(dialog.getButton(button).getText()).append(']');
            }
        }
        // A toast is printed only the first time it is seen as the latest one.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            out.append("\ntoast: ").append(ShadowToast.getTextOfLatestToast());
        }
        System.out.println(out);
    }
}
