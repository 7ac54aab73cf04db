/*
 * Gives every screen the application object and an action bar in the configured colour, and lets a
 * screen put a fragment in as its whole content along with the forum module id it works on.
 * Subclasses call super.onCreate first, so appContext is set before they use it.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

/** The base of the app's screens: an action bar painted with the config's ActionBarBgColor. */
public class BaseActivity extends AppCompatActivity {
    protected ApplicationContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        // Needs a theme with a support action bar and a colour string that Color.parseColor
        // accepts; otherwise creating the screen fails.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.config.theme.ActionBarBgColor)));
    }

    /** Shows the fragment as the screen's content, with the forum module's id in its arguments. */
    protected final void showFragment(Fragment fragment, long moduleId) {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", moduleId);
        fragment.setArguments(arguments);
        // The fragment is added rather than replaced, so callers call this only when
        // savedInstanceState is null. On recreation the fragment manager restores the fragment it
        // already holds.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
