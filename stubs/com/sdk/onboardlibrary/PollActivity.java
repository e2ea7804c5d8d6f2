package com.sdk.onboardlibrary;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import repair.optimizer.cleaner.R;

/**
 * Stand-in for the maker's onboarding library, which no package registry serves: a screen that
 * hosts poll pages above a Next control. Next starts disabled; a page enables it once answered,
 * and clicking it then records the poll as completed in the app's SharedPreferences and closes
 * the screen.
 */
public class PollActivity extends FragmentActivity {

    /** The preferences file and the key in it that record a completed poll. */
    static final String PREFERENCES = "onboarding";
    static final String COMPLETED = "completed";

    private View nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this::onNextClick);
        nextButton.setClickable(false);
        nextButton.findViewById(R.id.txt_next).setEnabled(false);
        nextButton.findViewById(R.id.arrow_next).setEnabled(false);
    }

    /**
     * The view holding txt_next and arrow_next, which the poll pages enable.
     */
    public View getNextButtonView() {
        return nextButton;
    }

    private void onNextClick(View view) {
        if (view.isClickable()) {
            getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putBoolean(COMPLETED, true).apply();
            finish();
        }
    }
}
