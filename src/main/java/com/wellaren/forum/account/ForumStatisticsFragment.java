/*
 * Shows a forum's statistics on one card, with a progress bar and an empty-state text as the other
 * visible states. On activity creation, on a refresh tap and on a result with request code 111,
 * the fragment starts a StatisticsLoadTask. That task fetches statistics for the module's account
 * through the shared forum store, turns each non-null count into a labelled, formatted
 * StatisticsEntry, and hands the list to StatisticsCardList for display. The card, empty view and
 * current task are fields shared by the fragment and its inner task, so the views must be looked
 * up before any task runs.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.data.forum.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.model.StatisticsEntry;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.manager.ForumSessionStore;
import com.wellaren.task.BaseLoadTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.world.news.apps.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Read from the "ARG_MODULE_ID" argument in onActivityCreated; it selects both the account and
     * the statistics fetched for it.
     */
    protected long moduleId;
    /**
     * Holds the latest task only, which lets refresh see whether a load is still running.
     */
    private StatisticsLoadTask loadTask;
    private CardViewNative statisticsCard;
    protected ApplicationContext appContext;
    private TextView emptyView;
    /**
     * Looked up once per activity creation; its user field decides whether the task signs in
     * before fetching.
     */
    private ForumAccount account;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "DARK" picks the dark layout, and any other value gets the light
        // one. Inflating with a null parent means the root's layout params come from the layout
        // file alone.
        return (appContext.config.theme.PrimaryBgColor.equals("DARK")) ? inflater.inflate(R.layout.forum_statistics_dark, null) : inflater.inflate(R.layout.forum_statistics_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must carry the module id before the fragment reaches this point, or there is
        // nothing to look up the account by.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = this.appContext.forumStore.getAccount(this.moduleId);

        // The card and empty view are found through the activity, so they must already exist in
        // its hierarchy. Both start hidden, and onPostExecute makes exactly one of them visible.
        statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        statisticsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // A fresh task starts every time the activity is created, so a recreated activity reloads
        // the statistics instead of keeping old ones.
        loadTask = new StatisticsLoadTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
            // The white refresh icon is used only when getContrastColor yields exactly Color.WHITE. A
            // colour string that parseColor rejects is logged, and the icon keeps its menu
            // default.
            if (ColorUtils.getContrastColor(Color.parseColor(appContext.config.theme.ActionBarBgColor)) == Color.WHITE) {
                itemRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                itemRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A tap while a load is still running is ignored, so two tasks never write to the
                // same card at once. A finished task is replaced by a new one.
                if (loadTask == null || loadTask.status == BaseLoadTask.Status.FINISHED) {
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute();
                }
                break;
            default:
                break;
        }
        // The refresh case still falls through to the superclass result, so the tap is not
        // reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fade-out animation alone does not change the bar's visibility. Setting GONE when it ends
     * removes the bar from the layout once the fade completes.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 111 triggers a reload. Any other code, and the result code itself, are
        // ignored.
        if (requestCode == 111) {
            loadTask = new StatisticsLoadTask();
            loadTask.execute();
        }
    }

    /**
     * Builds the statistics card from the statistics list, which the loader assigns before it
     * calls w on the list.
     */
    public final class StatisticsCardList extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> rows;
        List<StatisticsEntry> statistics;

        public StatisticsCardList(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // The header shows the localized "statistics" string as its title.
            StatisticsHeaderCard header = new StatisticsHeaderCard(v);
            header.A = getString(R.string.statistics);
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        /**
         * Makes one row per entry, in list order, copying label and value and using the same list
         * icon for each. An empty list gives no rows, but the loader never builds a card from an
         * empty list.
         */
        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            rows = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

            for (StatisticsEntry statEntry : statistics) {
                StatisticsRowItem row = new StatisticsRowItem(this);
                row.label = statEntry.label;
                row.value = statEntry.value;
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rows.add(row);
            }

            return rows;
        }

        /**
         * Tapping a row shows its full value in a long toast. This matters because the bound row
         * may show a shortened value.
         */
        public final class StatisticsRowItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public int iconRes;
            public String label;
            public String value;

            public StatisticsRowItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 row) {
                        final StatisticsRowItem rowItem = (StatisticsRowItem) row;
                        Toast.makeText(appContext, rowItem.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 item, View view) {
            TextView labelRow = (TextView) view.findViewById(R.id.row_label);
            TextView valueRow = (TextView) view.findViewById(R.id.row_value);
            ImageView iconRow = (ImageView) view.findViewById(R.id.icon);
            StatisticsRowItem row = (StatisticsRowItem) item;
            labelRow.setText(row.label);
            // Values longer than 20 characters are cut to their first 19 plus "...". For example,
            // a 25-character value shows as 22 characters, while one of exactly 20 shows whole.
            if (row.value.length() > 20) {
                valueRow.setText(row.value.substring(0, 19) + "...");
            } else {
                valueRow.setText(row.value);
            }
            iconRow.setImageResource(row.iconRes);
            // Every icon gets the same fixed tint, at alpha 200 out of 255, whatever the theme.
            iconRow.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int d() {
            // Uses the same "DARK" test as onCreateView, so rows follow the fragment's theme.
            return (appContext.config.theme.PrimaryBgColor.equals("DARK")) ? R.layout.forum_statistics_cardwithlist_item_dark
                    : R.layout.forum_statistics_cardwithlist_item_light;
        }

        /**
         * The header icon depends on imageUrl: an empty or null URL hides the icon, and otherwise
         * an image controller is built from the parsed URI.
         */
        public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {
            public String imageUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                if (view != null) {

                    SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        if (TextUtils.isEmpty(imageUrl)) {
                            ico.setVisibility(View.GONE);
                        } else {
                            try {
                                // The icon's current controller is passed in when the new one is
                                // built. A failure to build it is logged, and the header still
                                // gets its title.
                                ico.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a()).a(false)
                                        .a(ico.getController()).c());
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // The title text comes from A, set in the list's header factory, and its
                        // colour follows the "DARK" theme check.
                        title.setText(A);
                        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the fetch in doInBackground and updates the views in onPostExecute. It shows the
     * progress bar first in onPreExecute and fades it out once results are shown.
     */
    private final class StatisticsLoadTask extends BaseLoadTask {
        /**
         * Returns null when any step throws, including sign-in. onPostExecute treats that like a
         * failed result, showing the empty view with no toast.
         */
        private ForumSessionStore.ServiceResult<ForumStatistics> loadStatistics() {
            ForumSessionStore.ServiceResult<ForumStatistics> result = null;

            try {
                // Load Account
                if (account.user == null) {
                    // The user is signed in first when missing, so getStatistics runs in the
                    // user's session.
                    appContext.forumStore.loadUser(moduleId);
                }

                // The returned result carries success, data and message. All three are checked
                // later, so a result can be non-null and still count as a failure.
                result = appContext.forumStore.getStatistics(moduleId);

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return result;
        }

        @Override
        protected final Object doInBackground() {
            return loadStatistics();
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(Object result) {
            @SuppressWarnings("unchecked")
            ForumSessionStore.ServiceResult<ForumStatistics> resultData = (ForumSessionStore.ServiceResult<ForumStatistics>) result;

            // The task can finish after the fragment is detached. Skipping all work then avoids
            // getString and view calls that need an attached fragment.
            if (isAdded()) {
                if (resultData != null && resultData.success && resultData.data != null) {
                    // Parse Data
                    DecimalFormat formatter = new DecimalFormat();
                    List<StatisticsEntry> statistics = new ArrayList<StatisticsEntry>();

                    // Each count is added only when present, in a fixed order: threads, posts,
                    // members, active members, online, guests. A result with all six null gives an
                    // empty list.
                    if (resultData.data.totalThreads != null) {
                        StatisticsEntry statEntry = new StatisticsEntry();
                        statEntry.label = getString(R.string.total_threads);
                        statEntry.value = formatter.format(resultData.data.totalThreads);
                        statistics.add(statEntry);
                    }

                    if (resultData.data.totalPosts != null) {
                        StatisticsEntry statEntry = new StatisticsEntry();
                        statEntry.label = getString(R.string.total_posts);
                        statEntry.value = formatter.format(resultData.data.totalPosts);
                        statistics.add(statEntry);
                    }

                    if (resultData.data.totalMembers != null) {
                        StatisticsEntry statEntry = new StatisticsEntry();
                        statEntry.label = getString(R.string.total_members);
                        statEntry.value = formatter.format(resultData.data.totalMembers);
                        statistics.add(statEntry);
                    }

                    if (resultData.data.activeMembers != null) {
                        StatisticsEntry statEntry = new StatisticsEntry();
                        statEntry.label = getString(R.string.active_members);
                        statEntry.value = formatter.format(resultData.data.activeMembers);
                        statistics.add(statEntry);
                    }

                    if (resultData.data.totalOnline != null) {
                        StatisticsEntry statEntry = new StatisticsEntry();
                        statEntry.label = getString(R.string.total_online);
                        statEntry.value = formatter.format(resultData.data.totalOnline);
                        statistics.add(statEntry);
                    }

                    if (resultData.data.guestOnline != null) {
                        StatisticsEntry statEntry = new StatisticsEntry();
                        statEntry.label = getString(R.string.guest_online);
                        statEntry.value = formatter.format(resultData.data.guestOnline);
                        statistics.add(statEntry);
                    }

                    // A successful result with no counts shows the empty view but no toast, unlike
                    // a failed result.
                    if (statistics.size() > 0) {
                        // Populate Statistics
                        StatisticsCardList list = new StatisticsCardList(appContext);
                        list.statistics = statistics;
                        list.w();
                        // setCard is used only while the view has no card. Later loads pass the
                        // new list to a instead.
                        if (statisticsCard.getCard() == null) {
                            statisticsCard.setCard(list);
                        } else {
                            statisticsCard.a(list);
                        }

                        // Show Card
                        statisticsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        // Show Empty View
                        statisticsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Show Empty View
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    // Show message if any
                    if (resultData != null && resultData.message != null && resultData.message.length() > 0) {
                        Toast.makeText(getActivity(), resultData.message, Toast.LENGTH_LONG).show();
                    }
                }

                // Hide progress
                try {
                    // The progress bar is faded out on success and on failure alike, but only
                    // while the fragment still has a view. Errors here are logged so they cannot
                    // undo the view updates above.
                    if (getView() != null) {
                        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation aniFadeout = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        aniFadeout.setAnimationListener(new HideProgressListener(progressBar));
                        progressBar.startAnimation(aniFadeout);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            try {
                // getView can be null before the view is created. The resulting exception is
                // logged and the load still proceeds without the bar shown.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }
}
