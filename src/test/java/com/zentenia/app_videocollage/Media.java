/*
 * Makes media files for the tests: a solid red JPEG through Bitmap, and a clip and a sine sound
 * from the host's ffmpeg, which ffprobe can then describe. Robolectric's MediaMetadataRetriever
 * reads no files, so clip and describe register the length and size the app asks for. run fails
 * the test on a non-zero exit and shows the program's output.
 */
package com.zentenia.app_videocollage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Media files for the tests, made here, and what the host's ffmpeg tools say of them. */
final class Media {
    private Media() {
    }

    static File picture(File dir, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The size is in the name, so pictures of two sizes in one folder stay apart.
        File file = new File(dir, "picture_" + width + "x" + height + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A 2-second 320x240 clip made by ffmpeg; the retriever is told its length and size. */
    static File clip(Context context, File dir) throws Exception {
        File file = new File(dir, "clip.mp4");
        // -y overwrites an earlier clip, and -t 2 at 15 frames per second gives 30 frames.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=15", "-t", "2",
                "-pix_fmt", "yuv420p", file.getPath());
        describe(context, file, "2000");
        // The size is keyed by the path string and the duration by the file Uri; a reader finds a
        // value only under the same kind of source it opened.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        return file;
    }

    static File sound(File dir) throws Exception {
        File file = new File(dir, "sound.mp3");
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=5", file.getPath());
        return file;
    }

    /** Tells the retriever the length (ms) of a video that FFMpegDecoder.getDuration reads. */
    static void describe(Context context, File video, String durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.fromFile(video)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
    }

    /** ffprobe's "codec_type,width,height" lines and duration of a file. */
    static String probe(File file) throws Exception {
        // With csv=p=0 each line holds bare values: the clip gives "video,320,240" for its stream
        // and then about "2.000000" for the format duration.
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                "-of", "csv=p=0", file.getPath());
    }

    static String run(String... command) throws Exception {
        // Merging stderr into stdout lets one read drain both, so the program never stalls on a
        // full error pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        String output;
        try (InputStream in = process.getInputStream()) {
            output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}
