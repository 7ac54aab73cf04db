/*
 * Collects a user name and password and gives them both to the in-memory session store and to the
 * persistent credential store. It then finishes with RESULT_OK; no request goes to the forum from
 * here.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.wellaren.activity.BaseActivity;
import com.wellaren.data.forum.ForumAccount;
import com.world.news.apps.R;

/** Takes a user name and password; the account screen signs in with them when it reloads. */
public final class ForumSignInActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = ((EditText) findViewById(R.id.username)).getText().toString();
                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                // The module id comes from the starting intent and is 0 without the extra.
                // getAccount creates the account if it is new, so the keys below always have an
                // id.
                ForumAccount account = appContext.forumStore.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
                // Empty fields are stored as empty strings, not null, so hasCredentials() still
                // reports true and the next load tries to sign in.
                appContext.forumStore.setCredentials(username, password);
                appContext.credentialStore.setUsername(account, username);
                appContext.credentialStore.setPassword(account, password);
                // Set before finish() so that the result reaches the caller.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
