/*
 * Stand-in for the CC video SDK, which no registry serves: the download of one video. It fetches the
 * video's bytes from the stand-in server, GET {kaikeba.server}/video/{videoId} (the system property
 * kaikeba.server, default http://127.0.0.1:8080, as the app's ConnectServer), into the given file on
 * its own thread, reporting progress and status 400 when done through its DownloadListener.
 * pause() and cancel() stop the transfer, wait for its thread to end and keep what has arrived; a
 * later start() asks for the rest with a Range header from the file's length.
 */
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.DreamwinException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Downloader {
    private static final int DOWNLOADING = 200;
    private static final int PAUSED = 300;
    private static final int FINISHED = 400;
    private static final int REPORT_STEP = 32 * 1024;

    private final File file;
    private final String videoId;
    private final String userId;
    private final String apiKey;
    private final String verificationCode;
    private int definition;
    private boolean https;
    private DownloadListener listener;
    private Transfer transfer;

    public Downloader(File file, String videoId, String userId, String apiKey, String verificationCode) {
        this.file = file;
        this.videoId = videoId;
        this.userId = userId;
        this.apiKey = apiKey;
        this.verificationCode = verificationCode;
    }

    /** Kept; the stand-in server has one quality. */
    public void setDownloadDefinition(int definition) {
        this.definition = definition;
    }

    /** Kept; the stand-in server speaks plain HTTP. */
    public void setHttps(boolean https) {
        this.https = https;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /** Starts or resumes the transfer; nothing while one runs. */
    public synchronized void start() {
        if (transfer != null && transfer.thread.isAlive() && !transfer.stopped) {
            return;
        }
        transfer = new Transfer();
        transfer.thread.start();
    }

    /** Stops the transfer and reports status 300. */
    public void pause() {
        if (stopTransfer() && listener != null) {
            listener.handleStatus(videoId, PAUSED);
        }
    }

    /** Stops the transfer and reports the cancel. */
    public void cancel() {
        stopTransfer();
        if (listener != null) {
            listener.handleCancel(videoId);
        }
    }

    /** Returns once the transfer's thread has ended (unless it is the caller), so no write follows. */
    private boolean stopTransfer() {
        Transfer running;
        synchronized (this) {
            running = transfer;
            transfer = null;
            if (running == null || running.stopped) {
                return false;
            }
            running.stopped = true;
        }
        HttpURLConnection connection = running.connection;
        if (connection != null) {
            connection.disconnect();
        }
        if (Thread.currentThread() != running.thread) {
            try {
                running.thread.join(10000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    private class Transfer implements Runnable {
        final Thread thread = new Thread(this, "Downloader " + videoId);
        volatile boolean stopped;
        volatile HttpURLConnection connection;

        @Override
        public void run() {
            try {
                fetch();
            } catch (IOException e) {
                if (!stopped && listener != null) {
                    listener.handleException(new DreamwinException("download of " + videoId + " failed", e), PAUSED);
                }
            } finally {
                HttpURLConnection c = connection;
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        private void fetch() throws IOException {
            long have = file.exists() ? file.length() : 0;
            String server = System.getProperty("kaikeba.server", "http://127.0.0.1:8080");
            URL url = new URL(server + "/video/" + URLEncoder.encode(videoId, "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            connection = c;
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            if (have > 0) {
                c.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = c.getResponseCode();
            if (code == 416 && have > 0) {
                // Nothing left to fetch: the file is whole.
                finish(have, have);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? have : 0;
            long length = c.getContentLengthLong();
            long total = length < 0 ? -1 : done + length;
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            if (stopped) {
                return;
            }
            if (listener != null) {
                listener.handleStatus(videoId, DOWNLOADING);
            }
            long startedAt = System.nanoTime();
            long fromStart = done;
            long reported = done;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (stopped) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (done - reported >= REPORT_STEP && total > 0 && listener != null) {
                        reported = done;
                        listener.handleProcess(done, total, speed(done - fromStart, startedAt));
                    }
                }
            }
            if (!stopped) {
                finish(done, total > 0 ? total : done);
            }
        }

        private void finish(long done, long total) {
            if (listener != null) {
                if (total > 0) {
                    listener.handleProcess(done, total, "0KB/s");
                }
                listener.handleStatus(videoId, FINISHED);
            }
        }

        private String speed(long bytes, long startedAt) {
            long millis = Math.max(1, (System.nanoTime() - startedAt) / 1000000);
            return (bytes * 1000 / millis / 1024) + "KB/s";
        }
    }
}
