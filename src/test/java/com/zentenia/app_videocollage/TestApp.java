package com.zentenia.app_videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quatalia.videocollage.R;
import com.zentenia.collage.ClassicLayoutTile;
import com.zentenia.collage.CollageView;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Drives the app as Android does: from the launcher activity, one started intent at a time. */
final class TestApp {
    private TestApp() {
    }

    /** Runs the main looper until the condition holds; background tasks run on real threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 120_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another and starts that one from the intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** The app's start: the splash screen hands over to the main screen. */
    static MainActivity launch() {
        SplashActivity splash = splash();
        MainActivity main = next(splash, MainActivity.class);
        assertEquals(true, splash.isFinishing());
        return main;
    }

    /** From the app's start, opens the layout at that place in the main screen's grid. */
    static CollageActivity openCollage(int layout) {
        return openCollage(launch(), layout);
    }

    static CollageActivity openCollage(MainActivity main, int layout) {
        AppStart.icons(main).get(layout).performClick();
        CollageActivity collage = next(main, CollageActivity.class);
        waitFor(() -> collage(collage).getLayout().getTiles().stream()
                .allMatch(tile -> tile.getPicture().getData() != null));
        return collage;
    }

    static CollageView collage(CollageActivity activity) {
        return activity.findViewById(R.id.collageView);
    }

    static ClassicLayoutTile tile(CollageActivity activity, int index) {
        return collage(activity).getLayout().getTiles().get(index);
    }

    /** A finger down and up in the middle of the tile. */
    static void tap(CollageActivity activity, int index) {
        RectF r = tile(activity, index).getScreenBounds();
        long t = SystemClock.uptimeMillis();
        CollageView view = collage(activity);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
    }

    /** Answers the picker the activity opened with the picked item; returns the picker's intent. */
    static Intent pick(Activity activity, Uri picked) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        return picker;
    }
}
