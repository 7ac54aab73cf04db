/*
 * Builds the shared state once per process. The config is parsed from the raw resource with Gson,
 * then the session store is made from its module list and the credential store from this context.
 */
package com.wellaren.context;

import android.app.Application;

import com.google.gson.Gson;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumSessionStore;
import com.wellaren.model.AppConfig;
import com.world.news.apps.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The application: reads the app's settings from res/raw/config.json and holds the stores that the
 * screens share.
 */
public class ApplicationContext extends Application {
    public AppConfig config;
    public ForumSessionStore forumStore;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        try (Reader reader = new InputStreamReader(getResources().openRawResource(R.raw.config), "UTF-8")) {
            config = new Gson().fromJson(reader, AppConfig.class);
        } catch (IOException e) {
            // An unreadable config stops the app from starting, since every screen reads it.
            throw new IllegalStateException("res/raw/config.json cannot be read", e);
        }
        // Must follow the parse, because it takes config.modules. The store keeps this same list,
        // so a later change to a module's url reaches its requests.
        forumStore = new ForumSessionStore(config.modules);
        credentialStore = new CredentialStore(this);
    }
}
