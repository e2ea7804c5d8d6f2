package com.sdk.onboardlibrary;

import android.os.Bundle;

import poll.PollFragment;

import repair.optimizer.cleaner.R;

/**
 * Stand-in for the onboarding library's start screen: one poll page, the app's poll_page layout,
 * shown through the app's PollFragment. Once the poll was completed, it finishes at once.
 */
public class OnBoardActivity extends PollActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSharedPreferences(PREFERENCES, MODE_PRIVATE).getBoolean(COMPLETED, false)) {
            finish();
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.poll_container, PollFragment.newInstance(R.layout.poll_page))
                    .commit();
        }
    }
}
