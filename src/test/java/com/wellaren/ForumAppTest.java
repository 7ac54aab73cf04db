/*
 * Drives the account and statistics screens under Robolectric against a forum server that runs as
 * a separate process for the whole class. The tests check what each screen shows, which screens it
 * starts with which extras, and what reaches the stores. Robolectric builds a fresh application
 * for every test, so changes to config, theme or url made in one test do not carry into the next;
 * the @Before method therefore points the first module at the server each time. Each screen is
 * built after the state it reads is in place, and settle() follows every action so that background
 * loads have finished before the checks.
 */
package com.wellaren;

import static com.wellaren.Screen.menu;
import static com.wellaren.Screen.settle;
import static com.wellaren.Screen.tap;
import static com.wellaren.Screen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.util.ColorUtils;
import com.world.news.apps.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/** Each job of the account and statistics screens, against the forum stand-in (stubs/forum). */
@RunWith(RobolectricTestRunner.class)
public class ForumAppTest {
    private static Process forum;
    private static String forumUrl;
    private ApplicationContext app;

    @BeforeClass
    public static void startForum() throws IOException {
        // Runs the server's source with the same Java as the tests. Error output is merged, so the
        // first line read is whatever the process prints first.
        forum = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/forum/ForumServer.java", "0",
                "stubs/forum/forum.txt").redirectErrorStream(true).start();
        // Blocks until the server prints its first line.
        String line = new BufferedReader(new InputStreamReader(forum.getInputStream())).readLine();
        forumUrl = line.substring(line.indexOf("http://"));
    }

    @AfterClass
    public static void stopForum() {
        // Ends the server process so that it does not outlive the test run.
        forum.destroy();
    }

    @Before
    public void pointTheModuleAtTheForum() {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // config.modules is the same list the session store holds, so this is the url its requests
        // use.
        app.config.modules.get(0).url = forumUrl;
    }

    /** The account screen, signed in with the stored credentials when there are any. */
    private MainActivity accountScreen(String username, String password) throws InterruptedException {
        // Id 1 is the first configured module's id, the one the account screen uses.
        ForumAccount account = app.forumStore.getAccount(1);
        // Stored before the activity is built, because the account screen reads them when it
        // loads. Null for both clears them and leaves the screen signed out.
        app.credentialStore.setUsername(account, username);
        app.credentialStore.setPassword(account, password);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    private static IntentForResult tapAndGetStarted(Activity activity, String text) {
        // The text is the assertion's message, so a failure names the label that was not found.
        assertTrue(text, tap(activity.getWindow().getDecorView(), text));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private ForumStatisticsActivity statisticsScreen() throws InterruptedException {
        // Put as a long, because getLongExtra ignores an int extra and returns the default 0.
        Intent intent = new Intent().putExtra("ARG_MODULE_ID", 1L);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void signedOutAccountScreenFollowsTheForumFlags() throws Exception {
        MainActivity activity = accountScreen(null, null);
        // Signed out, the account card offers sign-in and sign-up, and the forum card has no
        // People item.
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(activity.findViewById(R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
        // Search stays hidden while signed out.
        assertFalse(menu(activity).findItem(R.id.menu_search).isVisible());
        TextView title = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_title);
        // With the config's own theme, the title takes the light title colour.
        assertEquals(app.getResources().getColor(R.color.theme_light_title), title.getCurrentTextColor());
    }

    @Test
    public void darkThemeTakesTheDarkLayoutsAndTitleColour() throws Exception {
        // Set before the screen is built so that it applies to the cards.
        app.config.theme.PrimaryBgColor = "DARK";
        MainActivity activity = accountScreen(null, null);
        TextView title = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        TextView label = activity.findViewById(R.id.card_account).findViewById(R.id.row_label);
        assertEquals(app.getResources().getColor(R.color.theme_dark_text), label.getCurrentTextColor());
    }

    @Test
    public void signInShowsTheUserAndTheirItems() throws Exception {
        MainActivity activity = accountScreen(null, null);
        IntentForResult started = tapAndGetStarted(activity, "Sign in");
        assertEquals(ForumSignInActivity.class.getName(), started.intent.getComponent().getClassName());
        // 3 is one of the request codes MainActivity answers with a reload.
        assertEquals(3, started.requestCode);
        // Built from the started intent so that it gets the module id extra.
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.username)).setText("ann");
        ((EditText) signIn.findViewById(R.id.password)).setText("ann-secret");
        // The click stores the credentials and finishes; the sign-in request itself happens when
        // the account screen reloads.
        signIn.findViewById(R.id.sign_in).performClick();
        assertTrue(signIn.isFinishing());
        // Hands the result back as the platform would, which runs MainActivity.onActivityResult
        // and so the reload.
        shadowOf(activity).receiveResult(started.intent, shadowOf(signIn).getResultCode(), null);
        settle();
        // Signed in, the user name takes the place of the Account title and the signed-in items
        // appear.
        assertEquals(Arrays.asList("ann", "Messages", "Conversations", "Profile", "Sign out"), texts(activity.findViewById(R.id.card_account)));
        // People appears once the user is signed in.
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
        assertTrue(menu(activity).findItem(R.id.menu_search).isVisible());
        // The typed user name is persisted for module 1.
        assertEquals("ann", app.credentialStore.getUsername(app.forumStore.getAccount(1)));
    }

    @Test
    public void refreshFromTheMenuRebuildsBothCards() throws Exception {
        MainActivity activity = accountScreen(null, null);
        CardViewNative forumCard = activity.findViewById(R.id.card_forum);
        // The card object shown now, kept to check that it gets replaced.
        Object before = forumCard.getCard();
        ForumAccount account = app.forumStore.getAccount(1);
        // Changed without the screen knowing; only the refresh below picks them up.
        app.credentialStore.setUsername(account, "bob");
        app.credentialStore.setPassword(account, "bob-secret");
        menu(activity).performIdentifierAction(R.id.menu_refresh, 0);
        settle();
        // The account card now starts with bob.
        assertEquals("bob", texts(activity.findViewById(R.id.card_account)).get(0));
        // The refresh builds a new card rather than updating the old one.
        assertNotSame(before, forumCard.getCard());
    }

    @Test
    public void searchSubmitsTheQueryToTheSearchScreen() throws Exception {
        MainActivity activity = accountScreen("ann", "ann-secret");
        // The search icon is the white one, checked by the resource it was made from.
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu(activity).findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        SearchView search = (SearchView) menu(activity).findItem(R.id.menu_search).getActionView();
        // Below 24 the platform refuses activities started from outside an activity without a new task.
        app.getApplicationInfo().targetSdkVersion = 23;
        // Passing true submits the query, which starts the search screen.
        search.setQuery("weekend", true);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        // The module id and the query travel as extras.
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("weekend", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void itemsOpenTheirScreensWithTheModuleId() throws Exception {
        // Sign up is started with request code 7.
        IntentForResult signUp = tapAndGetStarted(accountScreen(null, null), "Sign up");
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);
        // A new signed-in screen for the remaining items.
        MainActivity activity = accountScreen("ann", "ann-secret");
        app.getApplicationInfo().targetSdkVersion = 23;
        String[] items = {"Messages", "Conversations", "Profile", "People"};
        Class<?>[] screens = {ForumMessageActivity.class, ForumConversationActivity.class, ForumProfileActivity.class, ForumPeopleActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Each tap starts its screen from the same activity, and the intents are read back in
            // order.
            Intent intent = tapAndGetStarted(activity, items[i]).intent;
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
            if (screens[i] == ForumProfileActivity.class) {
                assertEquals("ann", intent.getStringExtra("ARG_USER_NAME"));
                // The profile screen gets the user's name and the id the forum returned for ann.
                assertEquals("1", intent.getStringExtra("ARG_USER_ID"));
            }
        }
    }

    @Test
    public void signOutDropsTheUserCredentialsAndForumSession() throws Exception {
        MainActivity activity = accountScreen("ann", "ann-secret");
        // Kept so that the old session can be tried after signing out.
        String cookies = app.forumStore.cookies;
        // Sign out first asks for confirmation in a dialog.
        tap(activity.getWindow().getDecorView(), "Sign out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign out of this forum?", shadowOf(dialog).getMessage());
        // Confirming runs the sign-out.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(activity.findViewById(R.id.card_account)));
        assertNull(app.credentialStore.getUsername(app.forumStore.getAccount(1)));
        // The store no longer holds any session cookie.
        assertNull(app.forumStore.cookies);
        // A plain request carrying the old cookie. Because the server answers with a new
        // Set-Cookie, the old session is no longer known to it; getHeaderField is what sends the
        // request.
        HttpURLConnection withOldSession = (HttpURLConnection) new URL(forumUrl + "/statistics").openConnection();
        withOldSession.setRequestProperty("Cookie", cookies);
        assertTrue("the forum opens a new session", withOldSession.getHeaderField("Set-Cookie") != null);
    }

    @Test
    public void statisticsShowTheForumCountsInOrder() throws Exception {
        ForumStatisticsActivity activity = statisticsScreen();
        CardViewNative card = activity.findViewById(R.id.card_statistics_stats);
        // After the card title, the rows come as label and value pairs.
        List<String> rows = texts(card);
        // Index 10, the Online value, is not checked here.
        assertEquals(Arrays.asList("Statistics", "Threads", "2", "Posts", "4", "Members", "3", "Active members", "2", "Online"), rows.subList(0, 10));
        assertEquals("Guests online", rows.get(11));
        // Tapping a row shows its full value in a toast.
        tap(card, "Posts");
        assertEquals("4", ShadowToast.getTextOfLatestToast());
        Object before = card.getCard();
        // The refresh replaces the card object.
        menu(activity).performIdentifierAction(R.id.menu_refresh, 0);
        settle();
        assertNotSame(before, card.getCard());
    }

    @Test
    public void statisticsGroupNumbersCutLongValuesAndLeaveOutAbsentCounts() throws Exception {
        // A one-route server on a loopback port the system picks, so the counts can be chosen
        // freely.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/statistics", exchange -> {
            // Only two counts are given; the rest stay null and their rows are left out.
            // 1234567890123456789 still fits in a long.
            byte[] body = "{\"totalThreads\": 1234567, \"totalOnline\": 1234567890123456789}".getBytes("UTF-8");
            // Status 200 with a known length, so the store reads the answer as a success.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The port the system picked is read back here.
            app.config.modules.get(0).url = "http://127.0.0.1:" + server.getAddress().getPort();
            View card = statisticsScreen().findViewById(R.id.card_statistics_stats);
            // Counts are grouped by thousands, and the long one is shown as its first 19
            // characters followed by "...".
            assertEquals(Arrays.asList("Statistics", "Threads", "1,234,567", "Online", "1,234,567,890,123,4..."), texts(card));
            tap(card, "Online");
            // The toast gives the whole grouped value.
            assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
        } finally {
            // In finally, so the server stops even when a check fails.
            server.stop(0);
        }
    }

    @Test
    public void statisticsFailureShowsTheEmptyViewAndTheServersMessage() throws Exception {
        // Requests go to /missing/statistics, which the server refuses with an error status.
        app.config.modules.get(0).url = forumUrl + "/missing";
        ForumStatisticsActivity activity = statisticsScreen();
        // On a refusal the empty view shows and the card is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        // The toast carries the message field of the server's error body, as read by
        // ForumSessionStore.request.
        assertEquals("No such page: GET /missing/statistics", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableForumShowsTheEmptyViewWithoutAMessage() throws Exception {
        // Binding and then closing leaves a loopback port with nothing listening, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        app.config.modules.get(0).url = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        ForumStatisticsActivity activity = statisticsScreen();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        // A failed connection throws instead of returning a refusal, so no toast is shown.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void refusedSignInIsThrownWithTheServersMessage() throws Exception {
        // Set directly on the store, without going through the screens.
        app.forumStore.setCredentials("ann", "wrong");
        try {
            app.forumStore.loadUser(1);
            fail();
        } catch (IOException refused) {
            // The IOException carries the server's refusal message.
            assertEquals("Wrong user name or password", refused.getMessage());
        }
        // A refused sign-in leaves the account signed out.
        assertFalse(app.forumStore.getAccount(1).isSignedIn());
    }

    @Test
    public void contrastColourIsWhiteOnDarkAndBlackOnLight() {
        // #3F51B5 has a brightness of 87, below 128.
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.parseColor("#3F51B5")));
        // #FFEB3B gives (255*299+235*587+59*114)/1000 = 220916/1000 = 220, which is 128 or more,
        // so the result is black.
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.parseColor("#FFEB3B")));
    }
}
