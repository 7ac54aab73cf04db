/*
 * Holds, per forum module, what the session store has fetched: the forum's flags from /config and
 * the user from /login. Each query answers false until forumConfig is loaded, and only the exact
 * string "1" counts as on.
 */
package com.wellaren.data.forum;

/** One forum module's account: the forum's flags and the signed-in user, once loaded. */
public final class ForumAccount {
    /** The forum module's id. */
    public final long id;
    public ForumConfig forumConfig;
    public User user;

    public ForumAccount(long id) {
        this.id = id;
    }

    public boolean isSignedIn() {
        // Set by ForumSessionStore.loadUser after a sign-in the server accepts.
        return user != null;
    }

    public boolean supportsGuestSearch() {
        return forumConfig != null && "1".equals(forumConfig.guestSearch);
    }

    public boolean isMemberListDisabled() {
        return forumConfig != null && "1".equals(forumConfig.memberListDisabled);
    }

    public boolean supportsMessages() {
        return forumConfig != null && "1".equals(forumConfig.messages);
    }

    public boolean supportsConversations() {
        return forumConfig != null && "1".equals(forumConfig.conversations);
    }

    /** The forum's flags, each "1" or "0". */
    public static final class ForumConfig {
        /**
         * allowSignUp and allowGuestMemberList have no query method here; Gson fills all six
         * fields by their names.
         */
        public String allowSignUp;
        public String allowGuestMemberList;
        public String guestSearch;
        public String memberListDisabled;
        public String messages;
        public String conversations;
    }

    public static final class User {
        public String userId;
        public String userName;
        public String avatarUrl;
    }
}
