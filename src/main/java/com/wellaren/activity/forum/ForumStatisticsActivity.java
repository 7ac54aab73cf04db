/*
 * Shows the statistics fragment for the forum module whose id the starting intent carries, or 0
 * when it carries none. After recreation the restored fragment is kept instead of adding a second
 * one.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

public final class ForumStatisticsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showFragment(new ForumStatisticsFragment(), getIntent().getLongExtra("ARG_MODULE_ID", 0));
        }
    }
}
