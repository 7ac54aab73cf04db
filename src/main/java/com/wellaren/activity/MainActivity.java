/*
 * Opens on the account screen of the first configured forum module. It reloads that screen
 * whenever a sign-in or sign-up screen it started comes back, whatever result code that screen
 * set.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;

import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: the account screen of the config's forum module. */
public final class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Only the first module is used, and an empty module list throws here.
            showFragment(new ForumAccountFragment(), appContext.config.modules.get(0).id);
        }
    }

    /** Reloads the account screen's cards through the fragment's own reload path. */
    public void refresh() {
        // Only valid once onCreate has added the fragment, since findFragmentById otherwise
        // returns null.
        getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, RESULT_OK, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: sign in, 7: sign up.
        if (requestCode == 3 || requestCode == 7) {
            refresh();
        }
    }
}
