/*
 * Lets the user fill each tile of a collage layout, read from assets by category and name, with a
 * picture or a video, then builds a video from it and opens PreviewActivity. Picks are kept in the
 * private "tiles" shared preferences, under tile plus the id for the picture and tileVideo plus
 * the id for the video, and later steps read them back from there. A tap on a tile opens a picker.
 * onActivityResult stores what was picked and starts an ImageLoadTask, whose callback gives the
 * decoded bitmap to the tile. The next button writes numbered frame files on a background task for
 * each entry that FFMpegDecoder.prepareImagesInfo returns. It then either copies a short single
 * video as it is or hands the layout to FFMpegDecoder.collageMovies.
 */
package com.zentenia.app_videocollage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quatalia.combinevideo.FFMpegDecoder;
import com.quatalia.videocollage.R;
import com.zentenia.collage.ClassicLayoutTile;
import com.zentenia.collage.CollageView;
import com.zentenia.collage.DipticClassicLayout;
import com.zentenia.collage.ImageLoadTask;
import com.zentenia.collage.TileBitmapData;
import com.zentenia.core.MarketingHelper;
import com.zentenia.core.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Serves as the collage view's tap handler and as the listener of every image load it starts.
 * currentTile is the tile that each new pick is written to.
 */
public class CollageActivity extends Activity implements
        CollageView.DipticCallbacks, ImageLoadTask.OnCompleteListener {
    /**
     * Request code for every picker started here. onActivityResult handles this code and no other.
     */
    private static final int SELECT_PHOTO = 1;
    /**
     * Receives the next picked media. It is chosen in showCollage, replaced on each tap, and
     * marked active through setActive.
     */
    private ClassicLayoutTile currentTile;
    private ImageView back;
    private ImageView next;
    private ProgressBar bar;
    /**
     * Overlay that is shown with the progress bar while frames are prepared and the video is
     * built, and hidden again by unlockScreen.
     */
    private View lockScreen;
    private CollageView collageView;
    private AdView adView;

    /**
     * The category and name extras select the layout asset. Passing true as firstLoad clears the
     * stored paths for tiles 0 to 2 before any tile is loaded.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        initViews();
        Intent intent = getIntent();
        final String category = intent.getStringExtra("category");
        final String name = intent.getStringExtra("name");
        this.showCollage(category, name, true);
    }

    /**
     * Deletes depth first, removing the files of each subdirectory before the directory itself,
     * because File.delete removes a directory only when it is empty. For a missing path the loop
     * is skipped and the final delete just returns false.
     */
    public static void deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        path.delete();
    }

    /**
     * Looks up the views and wires the back and next buttons. An ad is requested only when
     * IsAdsHidden returns false.
     */
    private void initViews() {
        this.back = (ImageView) this
                .findViewById(R.id.activity_document_touch_back);
        this.next = (ImageView) this
                .findViewById(R.id.activity_document_touch_next);
        this.bar = (ProgressBar) this
                .findViewById(R.id.activity_document_touch_bar);
        this.lockScreen = this.findViewById(R.id.lockScreen);
        this.collageView = (CollageView) this.findViewById(R.id.collageView);
        this.adView = (AdView) this.findViewById(R.id.adView);
        if (!IsAdsHidden()) {
            this.adView.setVisibility(View.VISIBLE);
            final AdRequest adRequest = new AdRequest.Builder().build();
            this.adView.loadAd(adRequest);
        }
        this.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Starts MainActivity and finishes this screen, so it does not stay on the back
                // stack.
                Intent intent = new Intent(CollageActivity.this.self(),
                        MainActivity.class);
                CollageActivity.this.startActivity(intent);
                finish();
            }
        });
        this.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The loop index is used as the key suffix. A three-tile layout therefore reads
                // tileVideo0 to tileVideo2, and only tiles with a stored video are counted.
                DipticClassicLayout layout = collageView.getLayout();
                int count = 0;
                for (int i = 0; i < layout.getTiles().size(); i++) {
                    String path = getVideoPathForTile(self(), i);
                    if (path != null) {
                        ++count;
                    }
                }
                // At least one video is needed. The screen stays locked until onPostExecute or the
                // convert callback unlocks it.
                if (count > 0) {
                    lockScreen();
                    final List<ImageToVideoInfo> list = FFMpegDecoder
                            .prepareImagesInfo(getApplicationContext(), layout);
                    PrepareImagesTask task = new PrepareImagesTask(self(), list);
                    task.execute();
                } else {
                    Toast.makeText(self(), "Add video please",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns the activity as a Context inside anonymous listeners, where "this" refers to the
     * listener.
     */
    private Context self() {
        return this;
    }

    /**
     * Builds the layout from assets, attaches it to the view and starts a load for every tile. An
     * IOException or JSONException from reading the layout is only printed, and the rest of the
     * setup is skipped.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showCollage(final String collageCategory,
            final String collageName, final boolean firstLoad) {
        try {
            DipticClassicLayout dipticLayout = new DipticClassicLayout(
                    collageCategory, collageName, getAssets());
            this.collageView.setRatioIdx(3);
            this.collageView.setCallbacksHandler(this);
            this.collageView.setLayout(dipticLayout);
            this.collageView.sizeChanged();
            // LAYER_TYPE_SOFTWARE exists only from API 11, so the check keeps the call off older
            // devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.collageView
                        .setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            collageView.setCurrentMode(0);
            List<ClassicLayoutTile> tiles = dipticLayout.getTiles();
            // Picks the first current tile. It is tiles[0], unless the layout has several tiles
            // and tiles[0] has id 0; then it is tiles[1]. For example, ids 0 and 1 select the tile
            // with id 1.
            if (tiles.size() == 1) {
                currentTile = tiles.get(0);
            } else {
                int id = tiles.get(0).getId();
                if (id != 0) {
                    currentTile = tiles.get(0);
                } else {
                    currentTile = tiles.get(1);
                }
            }
            if (firstLoad) {
                // The image and video paths of tiles 0 to 2 are cleared here, so no video picked
                // for an earlier collage is counted by the next button.
                this.setPathForTile(0, "");
                this.setPathForTile(1, "");
                this.setPathForTile(2, "");
                this.setVideoPathForTile(0, null);
                this.setVideoPathForTile(1, null);
                this.setVideoPathForTile(2, null);
            }
            // Each tile loads the picture stored for its id, or the default image under the
            // external files directory when none is stored. Its work file is collageDir/<id>.jpg
            // in the cache. getImage writes imagePath back to preferences, so the default path
            // becomes that tile's stored path.
            for (int i = 0; i < dipticLayout.getTiles().size(); i++) {
                ClassicLayoutTile tile = dipticLayout.getTiles().get(i);
                final File workDir = new File(getCacheDir().toString()
                        + "/collageDir");
                if (workDir.exists() == false) {
                    workDir.mkdirs();
                }
                String workFilePath = workDir.toString() + "/" + tile.getId()
                        + ".jpg";
                String picturePath = getPathForTile(tile.getId());
                if (picturePath != null && picturePath.equals("") == false) {
                    this.getImage(tile, picturePath, workFilePath, false);
                } else {
                    this.getImage(tile, getExternalFilesDir(null)
                            + "/assets/sd/collages/default.jpg", workFilePath,
                            false);
                }
            }
            // Marks the chosen tile active once the loads have started. The loads finish later,
            // through their callbacks.
            currentTile.setActive(true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the picture path stored under tile plus idx. It returns null when nothing was ever
     * stored, and an empty string after the first-load clear.
     */
    private String getPathForTile(final int idx) {
        final String prefsName = "tiles";
        final String tileName = "tile";
        SharedPreferences sPref = getSharedPreferences(prefsName, MODE_PRIVATE);
        String result = sPref.getString(tileName + idx, null);
        Log.d(prefsName, "getPathForTile " + idx + " " + result);
        return result;
    }

    /**
     * Static so that the next button and the background task can read it with any Context. It
     * returns null when no video was picked for idx, or after an image pick has removed the key.
     */
    public static String getVideoPathForTile(final Context context,
            final int idx) {
        final String prefsName = "tiles";
        final String tileName = "tileVideo";
        SharedPreferences sPref = context.getSharedPreferences(prefsName,
                MODE_PRIVATE);
        String result = sPref.getString(tileName + idx, null);
        Log.d(prefsName, "getVideoPathForTile " + idx + " " + result);
        return result;
    }

    /**
     * commit writes synchronously before returning, so a later getPathForTile sees the new value.
     */
    private void setPathForTile(final int idx, final String path) {
        final String prefsName = "tiles";
        final String tileName = "tile";
        Log.d(prefsName, "setPathForTile " + idx + " " + path);
        SharedPreferences sPref = getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(tileName + idx, path);
        ed.commit();
    }

    /**
     * The first-load clear calls this with null, so tiles 0 to 2 count as having no video until a
     * new one is picked.
     */
    private void setVideoPathForTile(final int idx, final String path) {
        final String prefsName = "tiles";
        final String tileName = "tileVideo";
        Log.d(prefsName, "setVideoPathForTile " + idx + " " + path);
        SharedPreferences sPref = getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(tileName + idx, path);
        ed.commit();
    }

    /**
     * Records imagePath as the tile's picture, then decodes it off the UI thread at the larger of
     * the view's width and height. onBitmapReady or onBitmapLoadError receives the result.
     */
    public void getImage(final ClassicLayoutTile tile, final String imagePath,
            final String workFilePath, final boolean unlinkImagePath) {
        this.setPathForTile(tile.getId(), imagePath);
        final ImageLoadTask imageLoadTask = new ImageLoadTask();
        imageLoadTask.setTaskData(tile,
                Math.max(this.collageView.getWidth(), this.collageView
                        .getHeight()), imagePath, workFilePath, unlinkImagePath,
                this.getContentResolver());
        imageLoadTask.setOnCompleteListener(this);
        imageLoadTask.execute();
    }

    /**
     * Opens MainActivity explicitly instead of using the default back behaviour, the same as the
     * back button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(CollageActivity.this, MainActivity.class);
        CollageActivity.this.startActivity(intent);
        CollageActivity.this.finish();
    }

    /**
     * Ads are hidden when any one of these holds: the show_ads resource is false, the package name
     * contains "full", the remove_ads setting is true, or a trial period is running.
     */
    public boolean IsAdsHidden() {
        return !getResources().getBoolean(R.bool.show_ads) || isFullVersion()
                || SettingsHelper.getBoolean(this, "remove_ads", false)
                || MarketingHelper.isTrialPeriod(this);
    }

    protected boolean isFullVersion() {
        return this.getPackageName().contains("full");
    }

    /**
     * Uses the full display size in pixels, not the size of the collage view.
     */
    public int getProcImageViewHeight() {
        return this.getWindowManager().getDefaultDisplay().getHeight();
    }

    public int getProcImageViewWidth() {
        return this.getWindowManager().getDefaultDisplay().getWidth();
    }

    private void lockScreen() {
        this.lockScreen.setVisibility(View.VISIBLE);
        this.bar.setVisibility(View.VISIBLE);
    }

    private void unlockScreen() {
        this.lockScreen.setVisibility(View.INVISIBLE);
        this.bar.setVisibility(View.INVISIBLE);
    }

    protected String getFlurryKey() {
        return this.getString(R.string.flurryApiKey);
    }

    /**
     * A tap makes the tile current. The picker opens when the tile has no decoded picture yet, or
     * when the same tile is tapped twice in a row. A one-tile layout skips the dialog and opens
     * the picker with mode 1, the same as the dialog's second item.
     */
    @Override
    public void onTileTap(ClassicLayoutTile tile) {
        boolean needShowDialog = false;
        if (currentTile != null) {
            currentTile.setActive(false);
            // Compared before currentTile is replaced, so only a second tap on the same tile sets
            // this.
            needShowDialog = tile.getId() == currentTile.getId();
        }
        currentTile = tile;
        tile.setActive(true);
        DipticClassicLayout layout = collageView.getLayout();
        if (tile.getPicture() == null || tile.getPicture().getData() == null
                || needShowDialog) {
            if (layout.getTiles().size() == 1) {
                Intent photoPickerIntent = ImagePicker.getPickImageIntent(self(), 1);
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            } else {
                showImageOrVideoDialog();
            }
        }
        collageView.invalidate();
    }

    @Override
    public void notifyTileActivity() {
    }

    @Override
    public void loadTilesContent() {
    }

    /**
     * Position 0 opens the picker with mode 0 and any other position with mode 1. Both report back
     * to onActivityResult under SELECT_PHOTO, where the result is applied to currentTile.
     */
    public void showImageOrVideoDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose media type");
        builder.setCancelable(true);
        String[] strings = getResources().getStringArray(R.array.video_or_image);
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                if (position == 0) {
                    Intent photoPickerIntent = ImagePicker.getPickImageIntent(self(), 0);
                    startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                } else {
                    Intent photoPickerIntent = ImagePicker.getPickImageIntent(self(), 1);
                    startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                }
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Variant used for a fresh pick. It stores the video path, removing the key when it is null,
     * and the picture path for currentTile's id, then loads the picture into currentTile.
     */
    private void getImage(final String videoPath, final String imagePath,
            final String workFilePath, final boolean unlinkImagePath) {
        this.setVideoPathForTile(currentTile.getId(), videoPath);
        this.setPathForTile(currentTile.getId(), imagePath);
        final ImageLoadTask imageLoadTask = new ImageLoadTask();
        imageLoadTask.setTaskData(currentTile,
                Math.max(collageView.getWidth(), collageView.getHeight()),
                imagePath, workFilePath, unlinkImagePath,
                this.getContentResolver());
        imageLoadTask.setOnCompleteListener(this);
        imageLoadTask.execute();
    }

    public String getPath(Uri uri) {
        // Audio's DATA constant names the same _data column that video rows carry. Only the first
        // row is read, and a null or empty cursor or one without that column yields null.
        String[] projection = {MediaStore.Audio.Media.DATA};
        String result = null;
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                .getColumnIndex(MediaStore.Audio.Media.DATA);
            if (column_index != -1 && cursor.moveToFirst()) {
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Turns a picker result into a picture source for currentTile, and for a video also into a
     * file path and a JPEG still. Nothing changes for another request code, a canceled result, a
     * null Uri or an empty cursor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
            final Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Created before the switch because both the tile's work file and a video's still are
        // written into this directory.
        final File workDir = new File(getCacheDir().toString() + "/collageDir");
        if (workDir.exists() == false) {
            workDir.mkdirs();
        }
        switch (requestCode) {
        case SELECT_PHOTO:
            if (Activity.RESULT_OK == resultCode) {
                Uri uri = ImagePicker
                        .getUriFromResult(this, resultCode, returnedIntent);
                String pictureSource = null;
                if (uri != null) {
                    final String[] filePathColumn = {
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.ImageColumns.DISPLAY_NAME };
                    final Cursor cursor = this.getContentResolver().query(uri,
                            filePathColumn, null, null, null);
                    // With a cursor, a content Uri is kept as it is when the provider exposes
                    // DISPLAY_NAME, and any other Uri is replaced by the data column's file path.
                    // If a content Uri lacks DISPLAY_NAME, the pick is dropped.
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            final int columnIndex = cursor
                                    .getColumnIndex(filePathColumn[0]);
                            if (uri.toString().startsWith("content://")) {
                                if (cursor
                                        .getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME) != -1) {
                                    pictureSource = uri.toString();
                                }
                            } else {
                                pictureSource = cursor.getString(columnIndex);
                            }
                        } else {
                            cursor.close();
                            break;
                        }
                        cursor.close();
                        if (pictureSource == null) {
                            break;
                        }
                    } else if (uri != null && uri.toString().length() > 0) {
                        pictureSource = uri.toString();
                    }
                    if (pictureSource != null) {
                        // A file path keeps its own extension, so /sdcard/a.png gives .png.
                        // Content Uris and names with no dot after the first character keep .jpg.
                        String extension = ".jpg";
                        if (pictureSource != null
                                && pictureSource.startsWith(
                                        "content://") == false) {
                            int lastIndex = pictureSource.lastIndexOf('.');
                            if (lastIndex > 0) {
                                extension = pictureSource.substring(lastIndex);
                            }
                        }
                        // Named by the current tile's id; tile 2 with .png gives collageDir/2.png,
                        // so each tile has its own work file.
                        String workFilePath = workDir.toString() + "/"
                                + currentTile.getId() + extension;
                        Uri uriVideo = Uri.parse(pictureSource);
                        String videoPath = null;
                        if (isVideoUri(uriVideo)) {
                            // The media store's thumbnail needs the media id. A document
                            // provider's Uri ends in no number and so carries none.
                            ContentResolver crThumb = getContentResolver();
                            Bitmap curThumb = null;
                            try {
                                // parseLong throws for a last segment that is not numeric. The
                                // catch leaves curThumb null, so the frame is taken from the video
                                // file below.
                                final long id = Long.parseLong(uriVideo.getLastPathSegment());
                                curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, id,
                                        MediaStore.Video.Thumbnails.MINI_KIND, null);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            videoPath = this.getPath(uriVideo);
                            // A video with no file path can't be encoded, so the tile is left unchanged.
                            if (videoPath == null) {
                                break;
                            }
                            File file = new File(videoPath);
                            videoPath = file.getAbsolutePath();
                            // For a video, the loader reads a JPEG frame written to temp plus the
                            // extension. Without the store's thumbnail, the frame is taken from the
                            // video file. The earlier pick's temp file is deleted first, so it is
                            // never loaded.
                            pictureSource = workDir.toString() + "/" + "temp"
                                + extension;
                            new File(pictureSource).delete();
                            if (curThumb == null) {
                                curThumb = ThumbnailUtils.createVideoThumbnail(videoPath,
                                        MediaStore.Video.Thumbnails.MINI_KIND);
                            }
                            // Writes the still as JPEG at quality 100 and then frees the bitmap's
                            // pixels, since only the file is used from here on.
                            if (curThumb != null) {
                                try {
                                    OutputStream fOut = new FileOutputStream(pictureSource);
                                    curThumb.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                    fOut.flush();
                                    fOut.close();
                                    if (curThumb != null && !curThumb.isRecycled()) {
                                        curThumb.recycle();
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // For an image, videoPath is null. SharedPreferences treats putString with
                        // null as remove, so picking an image drops the tile's stored video path.
                        this.getImage(videoPath, pictureSource, workFilePath, false);
                    }
                }
            }
        }
    }

    /**
     * Decides by the MIME type the resolver reports. A Uri with no known type counts as not a
     * video.
     */
    private boolean isVideoUri(Uri uri) {
        String type = getContentResolver().getType(uri);
        if (type == null) {
            return false;
        } else {
            return type.startsWith("video/");
        }
    }

    /**
     * Gives the decoded bitmap to the tile, sized by the larger side of the view, and redraws the
     * view.
     */
    @Override
    public void onBitmapReady(final ClassicLayoutTile tile,
            final TileBitmapData tbd) {
        tile.assignBitmap(tbd, true,
                Math.max(this.collageView.getWidth(), this.collageView.getHeight()));
        Log.d("collage", "tile.id = " + tile.getId());
        tile.mirrorHorizontally();
        tile.mirrorHorizontally();
        collageView.invalidate();
    }

    /**
     * Shows the failed path and the loader's message in a long toast.
     */
    @Override
    public void onBitmapLoadError(final String imagePath,
            final boolean isTileImage, final String errorMessage) {
        String message = "Unable to load picture from " + imagePath + ": "
                + errorMessage;
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Copies by path and returns false instead of throwing on any IOException, after reporting and
     * logging it. The nested finally blocks close the output and then the input, even when the
     * copy fails. An existing destination is overwritten.
     */
    public static boolean copyFile(String originalFilePath,
            String destinationFilePath) {
        boolean result = true;
        try {
            final InputStream inputStream = new FileInputStream(new File(
                    originalFilePath));
            try {
                final OutputStream outputStream = new FileOutputStream(new File(
                        destinationFilePath));
                try {
                    copyFile(inputStream, outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }
        } catch (final IOException e) {
            result = false;
            Utils.reportFlurryEvent("Failed to copy file", e.toString());
            Log.e("AssetsUtils", "Failed to copy file: " + originalFilePath, e);
        }
        return result;
    }

    /**
     * Streams in 1 KB chunks until read returns -1. Only the bytes read each time are written, so
     * a short last chunk is not padded.
     */
    private static void copyFile(final InputStream in, final OutputStream out)
            throws IOException {
        final byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Turns each still into a directory of numbered JPEG frames off the UI thread, then starts the
     * final video build on the UI thread.
     */
    class PrepareImagesTask extends AsyncTask<Object, Void, Void> {
        private List<ImageToVideoInfo> list;
        private Context context;

        public PrepareImagesTask(final Context context,
                final List<ImageToVideoInfo> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params) {
            // For each entry, the temp directory is emptied and recreated, the still is copied in
            // as temp00000.jpg and rewritten as a scaled thumbnail, and that frame is then copied
            // count minus one more times.
            for (int i = 0; i < list.size(); i++) {
                Utils.getFolderPath(this.context
                        .getString(R.string.photoFolder));
                String directoryPath = list.get(i).tempDir;
                File directory = new File(directoryPath);
                if (directory.exists()) {
                    deleteDirectory(directory);
                }
                directory.mkdirs();
                String filePathStart = directoryPath + "/" + "temp00000.jpg";
                copyFile(list.get(i).imagePath, filePathStart);
                Bitmap thumbnail = Utils.getThumbnailFromPath(filePathStart,
                        800, 300);
                try {
                    Utils.saveBitmapJpeg(thumbnail, new File(filePathStart),
                            true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Names are padded to five digits: j=7 gives temp00007.jpg and j=123 gives
                // temp00123.jpg, matching temp00000.jpg. From j=10000 no zero is added, so names
                // stay five digits up to 99999. A count of 1 writes only the first frame.
                for (int j = 1; j < list.get(i).count; j++) {
                    String name = "temp";
                    if (j < 10) {
                        name += "0000";
                    } else if (j < 100) {
                        name += "000";
                    } else if (j < 1000) {
                        name += "00";
                    } else if (j < 10000) {
                        name += "0";
                    }
                    name += j;
                    name += ".jpg";
                    copyFile(filePathStart, directoryPath + "/" + name);
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread, so the screen can be unlocked here. The output goes into a
         * freshly emptied .temp folder under the photo folder, named collage_ plus a
         * yyyyMMdd_HHmmss timestamp plus _video.mp4.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            String resultDirectoryPath = Utils.getFolderPath(CollageActivity.this
                    .getString(R.string.photoFolder));
            String directoryPath = resultDirectoryPath + "/" + ".temp";
            File directory = new File(directoryPath);
            if (directory.exists()) {
                deleteDirectory(directory);
            }
            directory.mkdirs();
            DipticClassicLayout layout = collageView.getLayout();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(new Date());
            String videoFileName = "collage_" + timeStamp + "_video.mp4";
            String resultPath = directoryPath + "/" + videoFileName;
            String videoPath = CollageActivity.getVideoPathForTile(context, 0);
            // A one-tile layout whose tile 0 video ends in .mp4 and whose getDuration is under
            // 15000 is copied as it is, skipping the encode. Every other case goes to
            // collageMovies.
            if (layout.getTiles().size() == 1 && videoPath != null &&
                    videoPath.endsWith(".mp4") && FFMpegDecoder.getDuration(context, videoPath) < 15000) {
                boolean copied = CollageActivity.copyFile(videoPath, resultPath);
                unlockScreen();
                // If the copy fails, the user stays on the unlocked collage screen and sees a
                // message.
                if (!copied) {
                    Toast.makeText(CollageActivity.this, "Unable to copy video", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(CollageActivity.this.self(), PreviewActivity.class);
                intent.putExtra("videoPath", resultPath);
                CollageActivity.this.startActivity(intent);
                CollageActivity.this.finish();
            } else {
                // collageMovies reports the written path through onFinish. The screen stays locked
                // until then.
                FFMpegDecoder.collageMovies(getApplicationContext(), layout,
                        resultPath, new FFMpegDecoder.OnConvert() {

                            @Override
                            public void onFinish(final String resultPath) {
                                unlockScreen();
                                Intent intent = new Intent(CollageActivity.this.self(), PreviewActivity.class);
                                intent.putExtra("videoPath", resultPath);
                                CollageActivity.this.startActivity(intent);
                                CollageActivity.this.finish();
                            }

                        });
            }
        }
    }
}
