package com.wellaren.forum;

import android.support.v4.app.Fragment;

/** The base of the app's fragments. */
public class BaseFragment extends Fragment {
}
