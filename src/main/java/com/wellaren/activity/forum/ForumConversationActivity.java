package com.wellaren.activity.forum;

import com.wellaren.activity.BaseActivity;

/** Its content lies outside this part of the app. */
public final class ForumConversationActivity extends BaseActivity {
}
