/*
 * Persists each account's user name and password in the private "credentials" preferences, keyed
 * by the account's id. Two ForumAccount objects with the same id therefore share one entry.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/** Keeps the user name and password of each forum account; setting null removes them. */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUsername(ForumAccount account) {
        // Returns null until a value is set; for example, account 1 reads the key username_1.
        return preferences.getString("username_" + account.id, null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password_" + account.id, null);
    }

    public void setUsername(ForumAccount account, String username) {
        // apply() writes to disk in the background, but the value can be read from these
        // preferences at once.
        preferences.edit().putString("username_" + account.id, username).apply();
    }

    public void setPassword(ForumAccount account, String password) {
        preferences.edit().putString("password_" + account.id, password).apply();
    }
}
