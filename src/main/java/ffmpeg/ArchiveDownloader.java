package ffmpeg;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import exceptions.InitException;

/**
 * Loads the ffmpeg binary that FfmpegLoader extracts to filesDir/ffmpeg: makes it executable and
 * runs it once ("-version") to see that it works on this device. One instance per process.
 */
public class ArchiveDownloader {
    public static ArchiveDownloader instance;
    public final Context context;

    public ArchiveDownloader(Context context) {
        this.context = context;
    }

    public static ArchiveDownloader getInstance(Context ctx) {
        if (instance == null) {
            Context appContext = ctx.getApplicationContext();
            instance = new ArchiveDownloader(appContext != null ? appContext : ctx);
        }
        return instance;
    }

    /**
     * Checks the binary in the background and reports through callback on the main thread.
     * Throws at once when the CPU is none the binary is built for.
     */
    public void load(DownloadCallback callback) throws InitException {
        if (CpuArch.detect() == CpuArch.NONE) {
            throw new InitException("Device not supported");
        }
        new LoadTask(AbiFileNames.getFfmpegPath(context), callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Runs "ffmpeg -version"; the result is null on success, else the reason it failed
    public static class LoadTask extends AsyncTask<Void, String, String> {
        public final String path;
        public final DownloadCallback callback;

        public LoadTask(String path, DownloadCallback callback) {
            this.path = path;
            this.callback = callback;
        }

        @Override
        public void onPreExecute() {
            callback.onStart();
        }

        @Override
        public String doInBackground(Void... params) {
            File binary = new File(path);
            if (!binary.isFile()) {
                return "ffmpeg not found: " + path;
            }
            if (!binary.canExecute() && !binary.setExecutable(true)) {
                return "ffmpeg is not executable: " + path;
            }
            Process process = null;
            try {
                process = new ProcessBuilder(path, "-version").redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    publishProgress(line);
                }
                reader.close();
                int exitCode = process.waitFor();
                return exitCode == 0 ? null : "ffmpeg exited with " + exitCode;
            } catch (IOException | InterruptedException e) {
                return "ffmpeg could not run: " + e.getMessage();
            } finally {
                ProcessUtil.destroy(process);
            }
        }

        @Override
        public void onProgressUpdate(String... lines) {
            callback.onProgress(lines[0]);
        }

        @Override
        public void onPostExecute(String failure) {
            if (failure == null) {
                callback.onSuccess();
            } else {
                callback.onFailure(failure);
            }
            callback.onFinish();
        }
    }
}
