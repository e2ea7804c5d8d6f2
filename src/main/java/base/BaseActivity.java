package base;

import androidx.appcompat.app.AppCompatActivity;

import repair.optimizer.cleaner.R;

/**
 * Common base of the app's screens. Screens that run work on a worker thread set running when the
 * work starts and read it between its steps; leaving the screen clears it, so the work stops.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set by the screens' worker threads and cleared when the screen is left.
     */
    protected volatile boolean running;

    /**
     * Makes the layout's toolbar back control close the screen.
     */
    protected void setupToolbar() {
        findViewById(R.id.toolbar_back).setOnClickListener(view -> finish());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            running = false;
        }
    }

    @Override
    protected void onDestroy() {
        running = false;
        super.onDestroy();
    }
}
