/*
 * Builds FFmpeg argument arrays and runs them through a static queue, either to combine a tiled
 * layout of videos and image sequences into one collage video or to put a sound track under a
 * video. collageMovies and addSoundToVideo each replace the shared commands list, queue the
 * preparatory steps and then one final combining command, reset commandNumber to zero and start
 * the first entry. FFMpegExecute's completion callback advances commandNumber and starts the next
 * entry, and OnConvert.onFinish gets the output path once the queue is used up. The queue and
 * counter are static, so every call shares them. Ratios picks the canvas aspect ratio from the
 * tile sources.
 */
package com.quatalia.combinevideo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.quatalia.videocollage.R;
import com.zentenia.app_videocollage.CollageActivity;
import com.zentenia.app_videocollage.ImageToVideoInfo;
import com.zentenia.collage.ClassicLayoutTile;
import com.zentenia.collage.DipticClassicLayout;
import com.zentenia.core.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FFMpegDecoder {

	/**
	 * Receives the final output path when the last queued command finishes, whatever its outcome.
	 */
	public static interface OnConvert {
		void onFinish(String resFile);
	}

	/**
	 * Index into commands of the entry now running; set to 0 before each chain starts and raised
	 * in the execute callback's onFinish.
	 */
	static int commandNumber = 0;
	/**
	 * Argument arrays for the current job, always ending with the combining command; each job
	 * method replaces the list.
	 */
	static List<String[]> commands = new ArrayList<String[]>();

	/**
	 * Builds arguments that read the numbered JPEG frames in the tile's .tempimage folder at 15
	 * frames per second and encode them into outputFileName, so the number of frames present sets
	 * the clip length, e.g. 150 frames give 10 seconds; prepareImagesInfo asks for duration * 15
	 * frames to match this rate.
	 */
	public static String[] imageToVideoCommand(Context context, int tileId,
			int duration, String inputFileName, String outputFileName) {
		String filesFolder = Utils.getFolderPath(context
				.getString(R.string.photoFolder));
		String folderPath = filesFolder + "/" + ".tempimage" + tileId;

		List<String> commandList = new ArrayList<String>();
		// -f image2 selects the image-sequence reader so the temp%5d.jpg pattern in the input path
		// is expanded.
		commandList.add("-f");
		commandList.add("image2");
		commandList.add("-r");
		commandList.add("15");
		commandList.add("-i");
		commandList.add(folderPath + "/" + "temp%5d.jpg");
		commandList.add(outputFileName);
		return commandList.toArray(new String[commandList.size()]);
	}

	/**
	 * Builds arguments that copy the first duration seconds of input into output without
	 * re-encoding; -t before -i limits how much input is read, and -y lets FFmpeg overwrite
	 * output.
	 */
	public static String[] trimSound(String input, String output, int duration) {
		List<String> commandList = new ArrayList<String>();
		commandList.add("-y");
		commandList.add("-t");
		commandList.add(duration + "");
		commandList.add("-i");
		commandList.add(input);
		commandList.add("-c");
		commandList.add("copy");
		commandList.add(output);
		return commandList.toArray(new String[commandList.size()]);
	}

	/**
	 * Gives the same argument list as trimSound; collageMovies uses it to cut each video tile,
	 * e.g. duration 7 yields -y -t 7 -i input -c copy output.
	 */
	public static String[] trimMovie(String input, String output, int duration) {
		List<String> commandList = new ArrayList<String>();
		commandList.add("-y");
		commandList.add("-t");
		commandList.add(duration + "");
		commandList.add("-i");
		commandList.add(input);
		commandList.add("-c");
		commandList.add("copy");
		commandList.add(output);
		return commandList.toArray(new String[commandList.size()]);
	}

	/**
	 * Returns the container's duration metadata in milliseconds; if that metadata is absent,
	 * Long.parseLong throws instead of returning a number.
	 */
	public static long getDuration(Context context, String videoPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(context, Uri.fromFile(new File(videoPath)));
		String time = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
		return Long.parseLong(time);
	}

	/**
	 * Queues two commands: trim inputSound to the whole-second length of inputMovie into
	 * trimSound, then combine that audio with the movie into outputMovie, re-encoding the video as
	 * MPEG-4 at 1500 kbit/s.
	 */
	public static void addSoundToVideo(Context context, String inputSound,
			String trimSound, String inputMovie, String outputMovie,
			OnConvert onConvert) {

		FFmpeg ffmpeg = FFmpeg.getInstance(context);
		// The response handler only reports a load failure, by toast.
		loadFFMpegBinary(ffmpeg, context);

		commands = new ArrayList<String[]>();
		List<String> commandList = new ArrayList<String>();

		// The final command has no -y flag, so any existing output file is removed before the
		// queue runs.
		File resFile = new File(outputMovie);
		if (resFile.exists()) {
			resFile.delete();
		}

		// The movie length is truncated to whole seconds, e.g. 12750 ms trims the sound to 12 s.
		String[] commandTrim = trimSound(inputSound, trimSound,
				(int) (getDuration(context, inputMovie) / 1000));
		commands.add(commandTrim);

		commandList.add("-i");
		commandList.add(trimSound);
		commandList.add("-i");
		commandList.add(inputMovie);
		commandList.add("-b");
		commandList.add("1500k");
		commandList.add("-vcodec");
		commandList.add("mpeg4");
		// -strict -2 lets FFmpeg use encoders it marks as experimental.
		commandList.add("-strict");
		commandList.add("-2");
		commandList.add(outputMovie);
		String[] command = commandList
				.toArray(new String[commandList.size()]);
		commands.add(command);
		// Resetting here makes the execute callback index the new queue from its start.
		commandNumber = 0;

		// Two commands are always queued here, so the size never equals zero and execution starts
		// with commands.get(0).
		if (commands.size() == commandNumber) {
			if (onConvert != null) {
				onConvert.onFinish(outputMovie);
			}
		} else {
			FFMpegExecute(ffmpeg, commands.get(0), outputMovie, onConvert);
		}
	}

	/**
	 * For each tile without a video, records the picture path, its .tempimage folder and duration
	 * * 15 frames, where duration is the shortest clip in whole seconds capped at 15; e.g. a
	 * shortest clip of 8400 ms gives 8 s and 120 frames.
	 */
	public static List<ImageToVideoInfo> prepareImagesInfo(Context context,
			DipticClassicLayout l) {
		List<ImageToVideoInfo> info = new ArrayList<ImageToVideoInfo>();

		int duration = (int) (getMinimumDuration(context, l) / 1000);
		duration = Math.min(15, duration);

		for (int i = 0; i < l.getTiles().size(); i++) {
			ClassicLayoutTile tile = l.getTiles().get(i);
			String moviePath = CollageActivity.getVideoPathForTile(context, i);

			// A tile that has a video needs no frames.
			if (moviePath != null) {
				continue;
			}
			int tileId = tile.getId();
			String filesFolder = Utils.getFolderPath(context
					.getString(R.string.photoFolder));
			String folderPath = filesFolder + "/" + ".tempimage" + tileId;
			info.add(new ImageToVideoInfo(tile.getPicture().picturePath,
					folderPath, duration * 15));
		}

		return info;
	}

	// Shortest clip length in ms; picture tiles count as 15 seconds
	private static long getMinimumDuration(Context context, DipticClassicLayout l) {
		// Starts from a 10-minute ceiling of 600000 ms, which is returned unchanged for an empty
		// layout or when every clip is longer.
		long totalDuration = 10 * 60 * 1000;

		for (int i = 0; i < l.getTiles().size(); i++) {
			ClassicLayoutTile tile = l.getTiles().get(i);
			String moviePath = CollageActivity.getVideoPathForTile(context, i);
			long movieDuration = 0;
			if (moviePath != null) {
				movieDuration = getDuration(context, moviePath);
			} else {
				movieDuration = 15000;
			}

			if (totalDuration > movieDuration) {
				totalDuration = movieDuration;
			}
		}

		return totalDuration;
	}

	/**
	 * For each tile, queues a command writing the tile's clip to .tempimage<id>/video.mp4, either
	 * a trimmed copy of its video or a clip built from its image frames, and adds that file as an
	 * input; a filter graph scales each input to its tile rectangle and overlays it on a blank
	 * canvas, and the final command encodes the result into newMovie with libx264.
	 */
	public static void collageMovies(Context context,
			DipticClassicLayout l, String newMovie, OnConvert onConvert) {

		FFmpeg ffmpeg = FFmpeg.getInstance(context);
		loadFFMpegBinary(ffmpeg, context);

		commands = new ArrayList<String[]>();
		List<String> commandList = new ArrayList<String>();

		long totalDuration = getMinimumDuration(context, l);

		// The canvas is 300 pixels high and its width is widthMultiplier times the dominant source
		// ratio, e.g. 2 * 300 * 1.5 = 900; odd widths drop by one because 4:2:0 chroma needs even
		// sizes.
		int h = 300;
		int w = (int) (l.widthMultiplier * h * getRatio(context, l));
		if (w % 2 == 1) {
			w--;
		}

		// nullsrc gives the empty canvas, labelled [base], that the first overlay draws on.
		String params = "nullsrc=size=" + w + "x" + h + " [base];";
		String paramsOverlay = "";

		String currentOutput = "[base]";
		for (int i = 0; i < l.getTiles().size(); i++) {
			ClassicLayoutTile tile = l.getTiles().get(i);
			// Tile bounds are fractions of the canvas, e.g. left 0.5 on a 900-wide canvas gives x
			// 450.
			int left = (int) (tile.getBounds().left * w);
			int top = (int) (tile.getBounds().top * h);
			int right = (int) (tile.getBounds().right * w);
			int bottom = (int) (tile.getBounds().bottom * h);

			int scaleW = right - left;

			// Offsets and scaled sizes are rounded down to even values, e.g. 451 becomes 450.
			if (left % 2 == 1) {
				left--;
			}
			if (top % 2 == 1) {
				top--;
			}
			if (scaleW % 2 == 1) {
				scaleW--;
			}
			int scaleH = bottom - top;
			if (scaleH % 2 == 1) {
				scaleH--;
			}

			// Label [i:v] refers to the i-th -i file added below, so filter inputs line up with
			// tile order; setpts restarts each stream's timestamps at zero.
			params += "[" + i + ":v] setpts=PTS-STARTPTS, scale=" + scaleW
					+ "x" + scaleH + " [p" + i + "];";
			// Overlays form a chain: [base] with [p0] gives [tmp0], [tmp0] with [p1] gives [tmp1],
			// and so on; shortest=1 ends each step with its shortest input.
			paramsOverlay += currentOutput + "[p"
					+ i + "] overlay=shortest=1:x=" + left + ":y=" + top + " ";

			currentOutput = "[tmp" + i + "]";
			// The last overlay keeps no output label, so its result becomes the graph's output.
			if (i != l.getTiles().size() - 1) {
				paramsOverlay += currentOutput + ";";
			}

			String moviePath = CollageActivity.getVideoPathForTile(context, i);
			String fileMoviePath = null;

			// A video tile is cut to the shortest clip in whole seconds, and its folder is created
			// so the cut copy can be written there.
			if (moviePath != null) {
				int tileId = tile.getId();
				String filesFolder = Utils.getFolderPath(context
						.getString(R.string.photoFolder));
				String folderPath = filesFolder + "/" + ".tempimage" + tileId;
				fileMoviePath = folderPath + "/" + "video.mp4";
				String[] commandTrim = trimMovie(moviePath, fileMoviePath,
						(int) (totalDuration / 1000));
				new File(folderPath).mkdirs();
				commands.add(commandTrim);
			} else {
				int tileId = tile.getId();
				String filesFolder = Utils.getFolderPath(context
						.getString(R.string.photoFolder));
				String folderPath = filesFolder + "/" + ".tempimage" + tileId;

				fileMoviePath = folderPath + "/" + "video.mp4";
				String[] commandTrim = imageToVideoCommand(context, tileId,
						(int) Math.min(15, totalDuration / 1000),
						tile.getPicture().picturePath, fileMoviePath);
				commands.add(commandTrim);
			}
			commandList.add("-i");
			commandList.add(fileMoviePath);
			Log.d("AAA", fileMoviePath);
		}

		File resFile = new File(newMovie);
		if (resFile.exists()) {
			resFile.delete();
		}

		commandList.add("-filter_complex");
		params += paramsOverlay;
		Log.d("AAA", params);
		commandList.add(params);

		// Video uses libx264's fastest preset; the audio options request 44.1 kHz stereo at 128
		// kbit/s.
		commandList.add("-c:v");
		commandList.add("libx264");
		commandList.add("-preset");
		commandList.add("ultrafast");
		commandList.add("-ar");
		commandList.add("44100");
		commandList.add("-ac");
		commandList.add("2");
		commandList.add("-ab");
		commandList.add("128k");
		commandList.add("-strict");
		commandList.add("-2");
		commandList.add(newMovie);
		String[] command = commandList
				.toArray(new String[commandList.size()]);

		commands.add(command);
		// The whole queue is joined into one string only for the debug log.
		String result = "";
		for (int i = 0; i < commands.size(); i++) {
			for (int j = 0; j < commands.get(i).length; j++) {
				result += commands.get(i)[j] + " ";
			}
			result += "\n";
		}
		Log.d("AAA", "fullCommand = " + result);
		commandNumber = 0;

		// The queue holds one command per tile plus the final one, so it is never empty and the
		// else branch runs.
		if (commands.size() == commandNumber) {
			if (onConvert != null) {
				onConvert.onFinish(newMovie);
			}
		} else {
			FFMpegExecute(ffmpeg, commands.get(0), newMovie, onConvert);
		}
	}

	/**
	 * Measures each tile source's width-to-height ratio, from video metadata or from image bounds,
	 * and returns the ratio most tiles share, e.g. tiles at 1.778, 1.778 and 1.333 give 1.778.
	 */
	private static float getRatio(Context context, DipticClassicLayout tempLayout) {
		Ratios ratios = new Ratios();

		for (int i = 0; i < tempLayout.getTiles().size(); i++) {
			ClassicLayoutTile tile = tempLayout.getTiles().get(i);
			String moviePath = CollageActivity.getVideoPathForTile(context, i);

			if (moviePath != null) {
				MediaMetadataRetriever m = new MediaMetadataRetriever();
				m.setDataSource(moviePath);

				// parseInt throws NumberFormatException if the size metadata is missing.
				float w = Integer.parseInt(
						m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				float h = Integer.parseInt(
						m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				float r = w / h;
				Log.d("AAA", "tile with id " + tile.getId() + " w = " + w
						+ " h = " + h + " ratio = " + r);
				// release() declares IOException from API 29 on.
				try { m.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
				ratios.addRatio(r);
			} else {
				String picturePath = tile.getPicture().picturePath;
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// inJustDecodeBounds fills outWidth and outHeight without allocating the bitmap's
				// pixels.
				bmOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picturePath, bmOptions);
				float w = bmOptions.outWidth;
				float h = bmOptions.outHeight;
				float r = w / h;
				Log.d("AAA", "tile with id " + tile.getId() + " w = " + w
						+ " h = " + h + " ratio = " + r);
				ratios.addRatio(r);
			}
		}

		float r = ratios.getRatio();
		Log.d("AAA", "use ratio = " + r);
		return r;
	}

	/**
	 * Removes the contents recursively, then the path itself; listFiles returns null for a plain
	 * file, so a file path is just deleted.
	 */
	public static void deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		path.delete();
	}

	// Runs the queued commands one after another, then reports the result
	private static void FFMpegExecute(final FFmpeg ffmpeg, String[] command,
			final String path, final OnConvert onConvert) {
		try {
			// A command starts only from the previous one's onFinish, so the queue runs strictly
			// in order; with three commands, commandNumber goes 0, 1, 2, 3 and the third
			// completion reports path.
			ffmpeg.execute(command,
					new ExecuteBinaryResponseHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onProgress(String message) {
							Log.d("ffmpeg", message);
							// Output from the command at index 1 is also logged under a second
							// tag.
							if (commandNumber == 1) {
								Log.d("ffmpeg2", message);
							}
						}

						@Override
						public void onFailure(String message) {
							Log.d("ffmpeg", "fail = " + message);
						}

						@Override
						public void onSuccess(String message) {
							Log.d("ffmpeg", "success = " + message);
						}

						@Override
						public void onFinish() {
							// path is always the job's final output, not the current command's
							// output.
							commandNumber++;

							if (commands.size() != commandNumber) {
								FFMpegExecute(ffmpeg,
										commands.get(commandNumber), path,
										onConvert);
							} else {
								if (onConvert != null) {
									onConvert.onFinish(path);
								}
							}

							Log.d("ffmpeg",
									"finish!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						}
					});
		} catch (FFmpegCommandAlreadyRunningException e) {
			// The chain ends here, as after a failed command, so the caller is not left waiting.
			e.printStackTrace();
			if (onConvert != null) {
				onConvert.onFinish(path);
			}
		}
	}

	/**
	 * Asks the library to load its FFmpeg binary; a load failure and an unsupported device show
	 * the same long toast.
	 */
	private static void loadFFMpegBinary(final FFmpeg ffmpeg,
			final Context context) {
		try {
			ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

				@Override
				public void onFailure() {
					Toast.makeText(context,
							"FFmpeg is not supported on your device",
							Toast.LENGTH_LONG).show();
				}
			});
		} catch (FFmpegNotSupportedException e) {
			Toast.makeText(context,
					"FFmpeg is not supported on your device",
					Toast.LENGTH_LONG).show();
		}
	}
}
