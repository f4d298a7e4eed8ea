/*
 * End-to-end tests from the collage screen to the preview screen. Picked items come from
 * FakeMediaStore, video work runs on the host's ffmpeg, and files and their metadata come from
 * Media. setUp registers an empty store and makes the 2-second clip in a fresh temporary folder.
 * makeCollageVideo fills a two-tile collage with a picture and the clip and returns the preview
 * screen. The tests then check the encoded video with ffprobe, the one-tile case that copies the
 * clip, saving and sharing, and mixing in a picked sound.
 */
package com.zentenia.app_videocollage;

import static com.zentenia.app_videocollage.TestApp.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.VideoView;

import com.quatalia.videocollage.R;
import com.zentenia.core.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Make the collage video with the host's ffmpeg, preview it, save, share and add a sound. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Places in the main screen's grid: 0 has one tile, and 2 is collage_2v.json with two tiles.
     */
    private static final int ONE_TILE = 0;
    private static final int SIDE_BY_SIDE = 2;

    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();
    private File clip;

    @Before
    public void setUp() throws Exception {
        // Registering first empties the store, so ids restart at 1 for every test.
        FakeMediaStore.register();
        clip = Media.clip(RuntimeEnvironment.getApplication(), gallery.getRoot());
    }

    /** A picture in the left tile, the clip in the right one, then Next. */
    private PreviewActivity makeCollageVideo() throws Exception {
        CollageActivity collage = TestApp.openCollage(SIDE_BY_SIDE);
        tap(collage, 0);
        tap(collage, 0);
        // Item 0 of the tile's menu is answered with a picture, and item 1 below with a video.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestApp.pick(collage, FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Media.picture(gallery.getRoot(), 64, 48), "image/jpeg"));
        // The tile already holds a picture before the pick, so the wait is for one 64 pixels wide,
        // the picked one.
        TestApp.waitFor(() -> TestApp.tile(collage, 0).getPicture().getData().getWidth() == 64);
        tap(collage, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestApp.pick(collage, FakeMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, "video/mp4"));

        collage.findViewById(R.id.activity_document_touch_next).performClick();
        // The lock screen shows while the video is made.
        assertEquals(View.VISIBLE, collage.findViewById(R.id.lockScreen).getVisibility());
        PreviewActivity preview = TestApp.next(collage, PreviewActivity.class);
        // The retriever knows nothing of the new file until told, so its length is set to the
        // clip's 2000 ms.
        Media.describe(preview, new File(videoPath(preview)), "2000");
        return preview;
    }

    private static String videoPath(PreviewActivity preview) {
        return preview.getIntent().getStringExtra("videoPath");
    }

    private static String photoFolder() {
        return Utils.getFolderPath(RuntimeEnvironment.getApplication().getString(R.string.photoFolder));
    }

    @Test
    public void nextEncodesThePictureAndTheVideoIntoOneCollageVideo() throws Exception {
        PreviewActivity preview = makeCollageVideo();
        File video = new File(videoPath(preview));
        // The video is written to the .temp folder inside the photo folder. Its name is collage_,
        // eight digits, an underscore, six digits, then _video.mp4.
        assertEquals(new File(photoFolder(), ".temp"), video.getParentFile());
        assertTrue(video.getName().matches("collage_\\d{8}_\\d{6}_video\\.mp4"));
        // Both tiles are 4:3, so the collage is 400x300; the clip's 2 s set its length.
        String[] probe = Media.probe(video).trim().split("\n");
        assertEquals("video,400,300", probe[0]);
        // Two lines mean one video stream and no other; the length may be off by up to 0.2 s.
        assertEquals(2, probe.length);
        assertEquals(2.0, Double.parseDouble(probe[1]), 0.2);
        assertEquals(video.getPath(), shadowOf((VideoView) preview.findViewById(R.id.videoView)).getVideoPath());
    }

    @Test
    public void aOneTileShortMp4IsCopiedAsItIs() throws Exception {
        CollageActivity collage = TestApp.openCollage(ONE_TILE);
        tap(collage, 0);
        // With one tile, a tap opens the video picker directly, with no menu first.
        Intent picker = TestApp.pick(collage,
                FakeMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, "video/mp4"));
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, picker.getData());

        collage.findViewById(R.id.activity_document_touch_next).performClick();
        PreviewActivity preview = TestApp.next(collage, PreviewActivity.class);
        // A short mp4 in a single tile is copied byte for byte, not re-encoded.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(videoPath(preview)).toPath()));
    }

    @Test
    public void saveAndShareCopyTheVideoToThePhotoFolder() throws Exception {
        PreviewActivity preview = makeCollageVideo();
        View shareMenu = preview.findViewById(R.id.shareMenu);
        // Next on the preview screen opens the share menu, and saving closes it again.
        preview.findViewById(R.id.activity_document_touch_next).performClick();
        assertEquals(View.VISIBLE, shareMenu.getVisibility());

        preview.findViewById(R.id.imgSaveHdr).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, shareMenu.getVisibility());
        // listFiles does not descend, so the video inside .temp is not counted here.
        File[] saved = new File(photoFolder()).listFiles((dir, name) -> name.matches("collage_\\d{8}_\\d{6}_video\\.mp4"));
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(new File(videoPath(preview)).toPath()), Files.readAllBytes(saved[0].toPath()));

        preview.findViewById(R.id.imgShareHdr).performClick();
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file Uri, so its path can be read straight from disk.
        assertEquals("file", stream.getScheme());
        assertArrayEquals(Files.readAllBytes(saved[0].toPath()), Files.readAllBytes(new File(stream.getPath()).toPath()));

        preview.onBackPressed();
        // Back leaves the preview for the main screen and finishes the preview.
        TestApp.next(preview, MainActivity.class);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aPickedSoundIsMixedInAndTheNewVideoIsPlayedAndSaved() throws Exception {
        PreviewActivity preview = makeCollageVideo();
        preview.findViewById(R.id.btnAddSound).performClick();
        Intent picker = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri sound = FakeMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Media.sound(gallery.getRoot()), "audio/mpeg");
        // The picked sound comes back as the ringtone extra, not as the intent's data.
        shadowOf(preview).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        View lockScreen = preview.findViewById(R.id.lockScreen);
        assertEquals(View.VISIBLE, lockScreen.getVisibility());

        // waitFor runs the main looper so the ffmpeg callbacks arrive; the lock screen hides when
        // the mixed video is ready.
        TestApp.waitFor(() -> lockScreen.getVisibility() == View.INVISIBLE);
        String playing = shadowOf((VideoView) preview.findViewById(R.id.videoView)).getVideoPath();
        assertTrue(playing.contains("sound_video"));
        assertTrue(Media.probe(new File(playing)).contains("audio"));

        preview.findViewById(R.id.imgSaveHdr).performClick();
        File[] saved = new File(photoFolder()).listFiles((dir, name) -> name.startsWith("collage_"));
        // The saved file is the sound version, byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(playing).toPath()), Files.readAllBytes(saved[0].toPath()));
    }
}
