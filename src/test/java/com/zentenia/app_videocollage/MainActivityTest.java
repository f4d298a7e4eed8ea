/*
 * Robolectric tests of the main screen: a tapped layout icon hands over to the collage screen with
 * that layout, and a rate dialog shows according to how many times the main screen has started.
 * The start count carries across activity instances: TestApp.launch makes start 1, a second
 * controller's setup makes start 2, and each restart adds one more.
 */
package com.zentenia.app_videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.quatalia.videocollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tappingALayoutOpensItInTheCollageScreen() {
        MainActivity main = TestApp.launch();
        String[] layouts = {"collage_1.json", "collage_2h.json", "collage_2v.json", "collage_3.json"};
        assertEquals(layouts.length, AppStart.icons(main).size());

        // Index 2 is the third icon, collage_2v.json, which opens with two tiles.
        AppStart.icons(main).get(2).performClick();
        CollageActivity collage = TestApp.next(main, CollageActivity.class);
        assertEquals("ratio1_1", collage.getIntent().getStringExtra("category"));
        assertEquals(layouts[2], collage.getIntent().getStringExtra("name"));
        assertTrue(main.isFinishing());
        assertEquals(2, collage.<com.zentenia.collage.CollageView>findViewById(R.id.collageView)
                .getLayout().getTiles().size());
    }

    @Test
    public void rateDialogShowsFromTheTenthStartUntilAnswered() {
        TestApp.launch(); // start 1
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup(); // 2
        // Seven restarts make starts 3 to 9, and none of them may show a dialog yet.
        for (int start = 3; start <= 9; start++) {
            restart(controller);
        }
        assertNull(ShadowDialog.getLatestDialog());

        restart(controller); // 10
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(controller.get().getString(R.string.rateTitle),
                ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle().toString());

        // The negative button answers the dialog. Reset then clears the latest dialog, so the
        // check at start 11 only sees a dialog shown after this point.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissal is handled on the main looper, which waitFor runs.
        TestApp.waitFor(() -> !dialog.isShowing());
        ShadowDialog.reset();
        restart(controller); // 11
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterWaitsTenMoreStartsAndRateOpensTheStorePage() {
        TestApp.launch();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Eight restarts reach start 10, where the dialog shows.
        for (int start = 3; start <= 10; start++) {
            restart(controller);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button postpones: the same dialog object stays hidden through starts 11 to
        // 19 and shows again at 20, ten starts after the answer.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.waitFor(() -> !dialog.isShowing());
        for (int start = 11; start <= 19; start++) {
            restart(controller);
            assertFalse(dialog.isShowing());
        }

        restart(controller); // 20
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> !dialog.isShowing());
        // The positive button starts a view intent on the app's store page, and no dialog follows
        // at the next start.
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.quatalia.videocollage"), store.getData());
        restart(controller);
        assertFalse(dialog.isShowing());
    }

    /** Back to the app: onRestart runs onStart. */
    private static void restart(ActivityController<MainActivity> controller) {
        // Pause, stop, restart, resume is the order Android follows when the user leaves the app
        // and comes back.
        controller.pause().stop().restart().resume();
    }
}
