package com.kb.android.toolkit;

import com.GarteNo.FishDiary.R;

/**
 * Resource ids the toolkit uses, taken from the app's R.
 */
public final class AppResources {
    public static final class Layout {
        public static final int fragment_recycler_view = R.layout.fragment_recycler_view;
    }

    public static final class Id {
        public static final int list = R.id.list;
    }
}
