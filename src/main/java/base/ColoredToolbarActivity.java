package base;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import repair.optimizer.cleaner.R;

/**
 * A screen whose toolbar colours are set from code.
 */
public class ColoredToolbarActivity extends BaseActivity {

    /**
     * Sets the toolbar's background, given as "#rrggbb".
     */
    protected void setToolbarColor(String hex) {
        findViewById(R.id.toolbar).setBackgroundColor(Color.parseColor(hex));
    }

    /**
     * Sets the colour of the toolbar's title and back control, given as "#rrggbb".
     */
    protected void setToolbarTextColor(String hex) {
        int color = Color.parseColor(hex);
        ((TextView) findViewById(R.id.toolbar_text)).setTextColor(color);
        ((ImageView) findViewById(R.id.toolbar_back)).setColorFilter(color);
    }
}
