/*
 * Runs the app from its launcher activity to MainActivity under Robolectric and checks the work
 * done on first start: the bundled assets copied to external files, one clickable icon per layout
 * file in the 1:1 folder, and a visible ad banner. icons gathers the clickable ImageViews below
 * the launcher container by a depth-first walk of the view tree.
 */
package com.zentenia.app_videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quatalia.videocollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (README): the launcher activity runs until it hands over, then the main screen
 * it opened is printed: the layouts offered and whether the ad banner shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        SplashActivity splash = TestApp.splash();
        System.out.println("Launcher activity: " + splash.getClass().getSimpleName());
        MainActivity main = TestApp.next(splash, MainActivity.class);
        File defaultJpg = new File(main.getExternalFilesDir(null), "assets/sd/collages/default.jpg");
        // default.jpg lies under assets/sd/collages, where CopyAssetsAsyncTask puts the sd/
        // assets.
        assertTrue("assets copied on first launch", defaultJpg.isFile());

        List<ImageView> icons = icons(main);
        String[] layouts = main.getAssets().list("sd/collages/ratio1_1");
        System.out.println("Main screen: " + main.getClass().getSimpleName());
        System.out.println("Layouts offered (" + icons.size() + "): " + String.join(", ", layouts));
        boolean banner = main.findViewById(R.id.adView).getVisibility() == View.VISIBLE;
        System.out.println("Ad banner shown: " + banner);
        // This holds only if every file in that folder parses as a layout and no other clickable
        // ImageView sits in the container.
        assertEquals(layouts.length, icons.size());
        assertTrue(banner);
    }

    /** The tappable layout icons of the main screen's grid. */
    static List<ImageView> icons(MainActivity main) {
        List<ImageView> result = new ArrayList<ImageView>();
        collect((FrameLayout) main.findViewById(R.id.launcher_screen_container), result);
        return result;
    }

    private static void collect(ViewGroup group, List<ImageView> result) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // ImageViews without a click listener are passed over, and only ViewGroups are
            // searched further.
            if (child instanceof ImageView && child.hasOnClickListeners()) {
                result.add((ImageView) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, result);
            }
        }
    }
}
