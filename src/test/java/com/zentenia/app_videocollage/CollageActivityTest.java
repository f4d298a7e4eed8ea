/*
 * Drives CollageActivity through its tile, picker and banner flows under Robolectric. Each test
 * opens the same layout, taps tiles, answers the Image/Video chooser and completes a pick through
 * TestApp with a file registered in FakeMediaStore. It then checks the tile state, the copied work
 * file, the stored video paths, the toasts or the ad visibility. Picture loads are awaited with
 * TestApp.waitFor rather than checked at once.
 */
package com.zentenia.app_videocollage;

import static com.zentenia.app_videocollage.TestApp.tap;
import static com.zentenia.app_videocollage.TestApp.tile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import com.quatalia.videocollage.R;
import com.zentenia.collage.DipticPicture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {
    /**
     * The layout that every test opens.
     */
    private static final int SIDE_BY_SIDE = 2;

    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

    @Before
    public void setUp() {
        FakeMediaStore.register();
    }

    @Test
    public void tappingATileMakesItActiveAndAPickedPictureLoadsIntoIt() throws Exception {
        CollageActivity collage = TestApp.openCollage(SIDE_BY_SIDE);
        assertTrue(tile(collage, 1).isActive());

        // A tap on an inactive tile only moves the active mark; the chooser appears on a second
        // tap of the tile that is already active.
        tap(collage, 0);
        assertTrue(tile(collage, 0).isActive());
        assertFalse(tile(collage, 1).isActive());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        tap(collage, 0);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[] {"Image", "Video"}, dialog.getItems());
        // Item 0 picks a picture and item 1 a video, matching ImagePicker's modes.
        dialog.clickOnItem(0);
        File picture = Media.picture(gallery.getRoot(), 64, 48);
        Intent picker = TestApp.pick(collage,
                FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture, "image/jpeg"));
        // The picker intent targets the images collection, as ImagePicker.getPickImageIntent gives
        // for mode 0.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());

        DipticPicture loaded = tile(collage, 0).getPicture();
        // Waiting for a width of 64, rather than for any bitmap, makes sure the picked picture has
        // loaded and not an earlier one.
        TestApp.waitFor(() -> loaded.getData() != null && loaded.getData().getWidth() == 64);
        assertEquals(48, loaded.getData().getHeight());
        File copy = new File(collage.getCacheDir(), "collageDir/0.jpg");
        assertEquals(copy.getPath(), loaded.picturePath);
        // Byte-equal content shows that the picture was copied unchanged into the work file, which
        // is named after the tile id.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aPickedVideoIsStoredForItsTileAndNotCountedByTheNextCollage() throws Exception {
        CollageActivity collage = TestApp.openCollage(SIDE_BY_SIDE);
        tap(collage, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File video = gallery.newFile("video.mp4");
        // Android's thumbnailer, as Robolectric plays it, gives this frame.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        Intent picker = TestApp.pick(collage,
                FakeMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, "video/mp4"));
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, picker.getData());
        // The stored path is the gallery file's own path, resolved from the content URI, not a
        // copy of the file.
        assertEquals(video.getAbsolutePath(), CollageActivity.getVideoPathForTile(collage, 1));
        DipticPicture thumbnail = tile(collage, 1).getPicture();
        TestApp.waitFor(() -> thumbnail.getData().getWidth() == 32);
        // A video tile still gets a still picture: the thumbnail is written to the tile's work
        // file, 1.jpg.
        assertEquals(new File(collage.getCacheDir(), "collageDir/1.jpg").getPath(), thumbnail.picturePath);

        // Back returns to MainActivity. The next collage must start with no videos, so its Next
        // button refuses with a toast and starts nothing.
        collage.findViewById(R.id.activity_document_touch_back).performClick();
        MainActivity main = TestApp.next(collage, MainActivity.class);
        CollageActivity nextCollage = TestApp.openCollage(main, SIDE_BY_SIDE);
        nextCollage.findViewById(R.id.activity_document_touch_next).performClick();
        assertEquals("Add video please", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(nextCollage).getNextStartedActivity());
    }

    @Test
    public void aVideoFromADocumentPickerIsStoredForItsTile() throws Exception {
        CollageActivity collage = TestApp.openCollage(SIDE_BY_SIDE);
        tap(collage, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File video = gallery.newFile("video.mp4");
        // A document URI, registered with put rather than add, must resolve to the same file path.
        TestApp.pick(collage, FakeMediaStore.put(
                DocumentsContract.buildDocumentUri(FakeMediaStore.DOCUMENTS, "video:7"), video, "video/mp4"));
        assertEquals(video.getAbsolutePath(), CollageActivity.getVideoPathForTile(collage, 1));
    }

    @Test
    public void aFileThatIsNoPictureGivesTheUnableToLoadToast() throws Exception {
        // Robolectric's decoder otherwise makes a 100x100 bitmap from any bytes.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        CollageActivity collage = TestApp.openCollage(SIDE_BY_SIDE);
        tap(collage, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File text = gallery.newFile("notes.jpg");
        Files.writeString(text.toPath(), "not a picture");
        TestApp.pick(collage, FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, text, "image/jpeg"));

        // The failed decode reaches the toast later, so the test waits for any toast before
        // checking its prefix.
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to load picture"));
    }

    @Test
    public void theBannerShowsUnlessRemoveAdsIsSet() {
        CollageActivity collage = TestApp.openCollage(SIDE_BY_SIDE);
        assertEquals(View.VISIBLE, collage.findViewById(R.id.adView).getVisibility());

        // The flag goes into the same store that Settings uses. It is checked on a collage opened
        // afterwards, so the test goes back and opens a new one.
        SettingsHelper.setBoolean(collage, MainActivity.REMOVE_ADS_PUCHASE_ID, true);
        collage.onBackPressed();
        CollageActivity noAds = TestApp.openCollage(TestApp.next(collage, MainActivity.class), SIDE_BY_SIDE);
        assertEquals(View.GONE, noAds.findViewById(R.id.adView).getVisibility());
    }
}
