/*
 * Runs one full-screen hardware test chosen by the "test" string extra: speaker, black screen,
 * RGB, vibration or touch drawing. The speaker and vibration tests loop by re-posting themselves
 * on one shared main-thread Handler, so the close buttons and onDestroy clear that handler's
 * queue. The sensor test adds a DrawingView, which draws the current finger stroke live and
 * commits finished strokes to an offscreen bitmap. An extra that matches none of the cases leaves
 * the activity without a content view.
 */
package repair.optimizer.cleaner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import base.BaseActivity;

public class TestActivity extends BaseActivity {

    /**
     * Shared by both repeating tests, so one removeCallbacksAndMessages(null) cancels every
     * pending ring or vibration.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private void closeSpeakerTest(View view) {
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    private void closeVibrationTest(View view) {
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, which is why it runs ahead of
        // the switch.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        String test = getIntent().getStringExtra("test");

        // The caller must supply the test extra, because switching on a null String throws a
        // NullPointerException.
        switch (test) {
            case "dynamic":
                setContentView(R.layout.activity_test_black);
                findViewById(R.id.btn_close).setOnClickListener(this::closeSpeakerTest);

                try {
                    AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    // Raises the notification stream to its maximum so the test ring is audible; a
                    // flags value of 0 shows no volume UI. Under Do Not Disturb this call can
                    // throw SecurityException, which the catch below handles.
                    am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);

                }catch (SecurityException e){
                    Toast.makeText(this, R.string.test_speaker_dnd, Toast.LENGTH_LONG).show();
                    finish();
                    // Returning here keeps the ringtone loop from being scheduled after finish.
                    return;
                }

                // The first ring comes after 500 ms and then every 1500 ms until the handler is
                // cleared, for example at 0.5 s, 2.0 s and 3.5 s. A new Ringtone is fetched each
                // time, and a null one is skipped.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        if (r != null)
                            r.play();
                        // Re-posting this same Runnable is what makes it repeat.
                        handler.postDelayed(this, 1500);
                    }
                }, 500);


                break;
            case "black":
                setContentView(R.layout.activity_test_black);
                findViewById(R.id.btn_close).setOnClickListener(this::closeBlackTest);
                break;
            case "rgb":
                setContentView(R.layout.activity_test_rgb);
                findViewById(R.id.btn_close).setOnClickListener(this::closeRgbTest);
                break;
            case "vibration":
                setContentView(R.layout.activity_test_black);
                findViewById(R.id.btn_close).setOnClickListener(this::closeVibrationTest);
                final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // VibrationEffect exists from API 26; older devices fall back to the
                        // duration-only call.
                        if (Build.VERSION.SDK_INT >= 26)
                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        else
                            vibrator.vibrate(500);

                        // The next 500 ms buzz is posted 600 ms after this one started, leaving
                        // about 100 ms of pause between them.
                        handler.postDelayed(this, 600);
                    }
                }, 500);
                break;
            case "sensor":
                setContentView(R.layout.activity_test_sensor);
                ((ViewGroup) findViewById(R.id.container)).addView(new DrawingView(this));
                findViewById(R.id.btn_close).setOnClickListener(this::closeSensorTest);

                break;
        }
    }

    /**
     * Leaving by back skips the close buttons, so the loops are also stopped here.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void closeRgbTest(View view) {
        finish();
    }

    private void closeBlackTest(View view) {
        finish();
    }

    private void closeSensorTest(View view) {
        finish();
    }

    /**
     * Inner class built by the activity. It keeps a bitmap of finished strokes, the stroke in
     * progress and a ring marking the latest touch point.
     */
    public class DrawingView extends View {

        Context context;
        private Paint circlePaint;
        private Path circlePath;
        private Bitmap bitmap;
        private Canvas canvas;
        private Paint bitmapPaint;


        private float lastY;
        private Paint strokePaint;
        private Path strokePath;

        private float lastX;

        /**
         * Finger traces use a green, 12 px, round-capped stroke; the ring at the last touch point
         * is blue and 4 px wide.
         */
        public DrawingView(Context context) {
            super(context);
            this.context = context;
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setDither(true);
            strokePaint.setColor(0xFF00FF00);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeWidth(12);

            strokePath = new Path();
            bitmapPaint = new Paint(Paint.DITHER_FLAG);


            circlePaint = new Paint();
            circlePath = new Path();
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(Color.BLUE);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeJoin(Paint.Join.MITER);
            circlePaint.setStrokeWidth(4f);
        }

        /**
         * Moves shorter than 4 px on both axes are ignored, which smooths jitter. Each accepted
         * move adds a quadratic curve controlled by the previous point and ending at the midpoint.
         * For example, going from (100,100) to (110,104) ends the curve at (105,102), and the ring
         * moves to (110,104).
         */
        private void touchMove(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx >= 4 || dy >= 4) {
                strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                circlePath.reset();
                circlePath.addCircle(lastX, lastY, 30, Path.Direction.CW);
            }
        }

        /**
         * Starts a fresh stroke; touchUp has already drawn any earlier stroke into the bitmap, so
         * resetting loses nothing.
         */
        private void touchDown(float x, float y) {
            strokePath.reset();
            strokePath.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        /**
         * Relies on canvas, which exists only after onSizeChanged has run for a laid-out view. The
         * finished stroke goes into the bitmap, and the ring is removed.
         */
        private void touchUp() {
            strokePath.lineTo(lastX, lastY);
            // commit the path to our offscreen
            circlePath.reset();
            canvas.drawPath(strokePath, strokePaint);
            // kill this so we don't double draw
            strokePath.reset();
        }

        /**
         * Paints the finished-stroke bitmap first, then the live stroke, then the ring on top.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            canvas.drawPath(strokePath, strokePaint);
            canvas.drawPath(circlePath, circlePaint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            // Returning true, even for actions not handled here, keeps this view receiving the
            // rest of each gesture.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDown(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMove(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touchUp();
                    invalidate();
                    break;
            }
            return true;
        }
    }

}
