/*
 * Parsed by Gson from the forum's /statistics answer. Boxed Long lets a missing count be told
 * apart from zero.
 */
package com.wellaren.model.forum;

/** The forum's counts; a count the server does not give stays null. */
public final class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
