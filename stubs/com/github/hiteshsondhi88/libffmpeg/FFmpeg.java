// Stand-in for the libffmpeg runner (com.github.hiteshsondhi88.libffmpeg, not served): instead of
// a bundled binary it runs the host's `ffmpeg` program, one command at a time, on a background
// thread, and reports to its handler on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final String PROGRAM = "ffmpeg";
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running = false;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        int exitCode;
        try {
            Process process = start(Arrays.asList(PROGRAM, "-version"));
            drain(process, null, null);
            exitCode = process.waitFor();
        } catch (IOException | InterruptedException e) {
            throw new FFmpegNotSupportedException("ffmpeg cannot be run", e);
        }
        // A zero exit reports nothing here, and a failure calls onFailure before loadBinary
        // returns. The library loads its binary in a background task that reports onSuccess or
        // onFailure and then onFinish.
        if (exitCode != 0) {
            handler.onFailure();
        }
    }

    public synchronized void execute(String[] args, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("an ffmpeg command is already running");
        }
        running = true;
        final List<String> command = new ArrayList<String>();
        command.add(PROGRAM);
        command.addAll(Arrays.asList(args));
        // onStart is posted here, so it runs only when the main looper next runs. The library
        // calls it from its task's onPreExecute, before execute returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    Process process = start(command);
                    drain(process, new Line() {
                        @Override
                        public void read(final String line) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onProgress(line);
                                }
                            });
                        }
                    }, output);
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    success = false;
                }
                final boolean result = success;
                final String message = output.toString();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            handler.onSuccess(message);
                        } else {
                            handler.onFailure(message);
                        }
                        running = false;
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    private interface Line {
        void read(String line);
    }

    private static Process start(List<String> command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // No input: a prompt such as "overwrite?" reads end of input and is answered no.
        process.getOutputStream().close();
        return process;
    }

    private static void drain(Process process, Line line, StringBuilder output) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String text;
        while ((text = reader.readLine()) != null) {
            if (line != null) {
                line.read(text);
            }
            if (output != null) {
                output.append(text).append('\n');
            }
        }
        reader.close();
    }
}
