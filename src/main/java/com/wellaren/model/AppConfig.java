/*
 * Filled by Gson from config.json, whose keys must match these field names exactly, capitals
 * included.
 */
package com.wellaren.model;

import java.util.List;

/** The app's settings, as res/raw/config.json gives them. */
public final class AppConfig {
    public Theme theme;
    public List<ForumModule> modules;

    public static final class Theme {
        /** "DARK" or "LIGHT". */
        public String PrimaryBgColor;
        /** "#rrggbb". */
        public String ActionBarBgColor;
    }

    public static final class ForumModule {
        /**
         * Matched against the ids passed to ForumSessionStore; the first module is the one the
         * launcher shows.
         */
        public long id;
        public String url;
    }
}
