/*
 * Tests of the splash screen. A second launch of the same version skips the asset copy and starts
 * the main screen at once. An installed package with a set name unlocks the app without ads and is
 * announced on the first splash only.
 */
package com.zentenia.app_videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatalia.videocollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void repeatLaunchOfTheSameVersionSkipsTheCopy() {
        MainActivity first = TestApp.launch();
        File defaultJpg = new File(first.getExternalFilesDir(null), "assets/sd/collages/default.jpg");
        // The first launch copied this file, so deleting it shows whether the next launch copies
        // again.
        assertTrue(defaultJpg.delete());

        SplashActivity splash = TestApp.splash();
        // No copy task: the hand-over happens at once.
        assertTrue(shadowOf(splash).peekNextStartedActivity() != null);
        TestApp.next(splash, MainActivity.class);
        assertFalse(defaultJpg.exists());
    }

    @Test
    public void appOfTheDayInstalledUnlocksAndShowsItsSplashOnce() {
        PackageInfo info = new PackageInfo();
        // The package name the splash screen looks for, installed through the shadow package
        // manager.
        info.packageName = "com.appturbo.appoftheday2015";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        SplashActivity splash = TestApp.splash();
        assertTrue(splashText(splash).contains("App of the Day"));
        MainActivity main = TestApp.next(splash, MainActivity.class);
        assertTrue(main.IsAdsHidden());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());

        SplashActivity again = TestApp.splash();
        // A later splash no longer shows the message, though the package stays installed.
        assertFalse(splashText(again).contains("App of the Day"));
    }

    @Test
    public void noAppOfTheDayNoUnlock() {
        MainActivity main = TestApp.launch();
        assertFalse(main.IsAdsHidden());
        assertFalse(SplashActivity.getAppOfTheDayUnlocked(main));
    }

    private static String splashText(SplashActivity splash) {
        // Reads the first child of the content root's first child, so the splash layout must keep
        // its text view there.
        ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(0)).getText().toString();
    }
}
