/*
 * Gets an executable ffmpeg binary into the app's files directory and loads it, keeping its state
 * in static fields. setup must run first: it stores the context, prefs, abi and pkfilmPath, and
 * checkFileSize then leads to loadOrPrepare. An existing files/ffmpeg is loaded at once. Otherwise
 * the encrypted asset is copied to pkfilmPath and decrypted into files/<abi>.zip, and UnzipTask
 * extracts it in the background before loading, which ends with chmod 744 on the binary.
 */
package app.log;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.pkmaster.pkfilms.R;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import ffmpeg.ArchiveDownloader;
import ffmpeg.AbiFileNames;
import ffmpeg.CpuArch;
import ffmpeg.DownloadCallback;
import exceptions.InitException;

public abstract class FfmpegLoader {
    /**
     * Set by setup and read by nearly every method, so a call made before setup meets null.
     */
    public static Context context;
    public static String pkfilmPath;
    public static SlideshowPrefs prefs;
    public static Dialog dialog;
    public static File workDir = new File(StorageHelper.storagePath, ".123");
    /**
     * Set in setup from getAbi; it names the archive <abi>.zip that decryptAsset writes and
     * UnzipTask extracts.
     */
    public static String abi = null;
    public static int count = 0;
    public static String timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    public static float current = 0.0F;
    public static final float[] bufferA = new float[3];
    public static final float[] bufferB = new float[3];
    public static final float[] bufferC = new float[3];
    public static float previous = 0.0F;
    public static boolean enabled = true;
    public static File inputTextFile = new File(FfmpegLoader.workDir, "input.txt");
    public static File inputAudioFile = new File(FfmpegLoader.workDir, "input.mp3");
    public static File tempAudioFile = new File(FfmpegLoader.workDir, "temp.mp3");

    /**
     * An InitException is printed and swallowed, so callers carry on without knowing whether
     * loading started.
     */
    public static void loadFfmpeg(Context ctx) {
        try {
            initFfmpeg(ctx);
        } catch (InitException e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static boolean extractZip(String dir, String zipName) {
        return unzip(dir, zipName);
    }

    /**
     * Runs a command and blocks until it exits; standard output is read and discarded, and
     * standard error is not read.
     */
    public static void runCommand(String[] command) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(command);
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Drain the process output
        String line;
        while ((line = reader.readLine()) != null) {
            "".concat(line + "\n");
        }
        reader.close();
        // waitFor comes after EOF so the child cannot stall on a full output pipe; the exit status
        // is ignored, so a failed command does not throw.
        process.waitFor();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Copies each root asset whose name contains armeabi-v7a.pkfilm to pkfilmPath and decrypts it.
     * That name is fixed and does not follow abi. An error on one file is logged and the loop
     * moves on.
     */
    public static void copyAssets() {
        AppLog.debug("ERR", "copyAssets() called");
        AssetManager assets = context.getAssets();
        String[] files;
        try {
            files = assets.list("");
        } catch (IOException e) {
            AppLog.error("tag", "Failed to get asset file list.___" + e);
            e.printStackTrace();
            files = null;
        }
        if (files != null) {
            for (String fileName : files) {
                if (fileName.contains("armeabi-v7a.pkfilm")) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = assets.open(fileName);
                        out = new FileOutputStream(new File(pkfilmPath));
                        copyStream(in, out);
                        // FileOutputStream has no buffer, so every byte copyStream wrote is
                        // already in the file that decryptAsset reads, even though out is closed
                        // later in finally.
                        decryptAsset(context);
                    } catch (IOException e) {
                        AppLog.error("tag", "Failed to copy asset file: " + fileName + "___" + e);
                        e.printStackTrace();
                        AppLog.error("ERR", "Msg = " + e.getMessage());
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        new UnzipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Copies in 1 KiB chunks until read returns -1; the caller closes both streams.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = in.read(buffer);
            if (read == -1) {
                return;
            }
            out.write(buffer, 0, read);
        }
    }

    /**
     * Any exception, such as a wrong key or bad padding, is printed and swallowed, so the unzip
     * that follows may find no archive or an older one.
     */
    public static void decryptAsset(Context ctx) {
        try {
            FileInputStream stream = new FileInputStream(pkfilmPath);
            FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), abi + ".zip"));
            try {
                out.write(crypt(Cipher.DECRYPT_MODE, ctx, stream));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mode is a Cipher mode such as DECRYPT_MODE. The stream is read into one array sized by
     * available() and run through doFinal in a single pass.
     */
    public static byte[] crypt(int mode, Context ctx, InputStream stream) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key is derived from the app's signing certificate hash
        SecretKeySpec secretKey = new SecretKeySpec(getSignatureHash(ctx).getBytes(), "Blowfish");
        // With only the algorithm name, the provider picks its default mode and padding; input
        // must have been encrypted under the same defaults.
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(mode, secretKey);
        byte[] inputBytes = new byte[stream.available()];
        stream.read(inputBytes);
        byte[] outputBytes = cipher.doFinal(inputBytes);
        stream.close();
        return outputBytes;
    }

    /**
     * When both the encrypted copy and files/<abi>.zip remain from an earlier run, only extraction
     * is redone; otherwise copyAssets copies, decrypts and extracts.
     */
    public static void prepareBinary(long size) {
        if (new File(pkfilmPath).exists() && new File(context.getFilesDir().getAbsolutePath() + File.separator + abi + ".zip").exists()) {
            new UnzipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            copyAssets();
        }
    }

    /**
     * The size is stored as a string. The default "-1" marks a first run, so 6637486 is stored and
     * used. A non-numeric stored value makes parseLong throw.
     */
    public static void checkFileSize(Context ctx) {
        long size = Long.parseLong(prefs.getString("pref_key_file_size", "-1"));
        if (size == -1L) {
            prefs.putString("pref_key_file_size", 6637486L + "");
            loadOrPrepare(context, 6637486L);
        } else {
            loadOrPrepare(ctx, size);
        }
    }

    /**
     * Only x86 and ARMv7 map to an ABI name; any other architecture returns null after a long
     * toast saying the device is not supported.
     */
    public static String getAbi() {
        String abiName;
        switch (CpuArch.detect()) {
            case x86:
                abiName = "x86";
                break;
            case ARMv7:
                abiName = "armeabi-v7a";
                break;
            default:
                abiName = null;
                break;
        }
        if (TextUtils.isEmpty(abiName)) {
            Toast.makeText(context, context.getString(R.string.device_not_support), Toast.LENGTH_LONG).show();
        }
        return abiName;
    }

    /**
     * Compares the file length with a minimum chosen from the path text; armeabi-v7a is tested
     * first, and a path naming neither ABI is invalid. Example: a 7,000,000 byte file passes under
     * an armeabi-v7a path (at least 6637486) but fails under an x86 path (below 21898044).
     */
    public static boolean isValidBinary(String path) {
        File file = new File(path);
        AppLog.debug("ffmpegLength", "" + file.length());
        if (path.contains("armeabi-v7a")) {
            return file.length() >= 6637486L;
        }
        if (!path.contains("x86")) {
            return false;
        }
        return file.length() >= 21898044L;
    }

    /**
     * mkdir creates only the last folder level. The downloader is published on MyApplication
     * before load starts, and only the success and failure callbacks act.
     */
    public static void initFfmpeg(Context ctx) throws InitException {
        File dir = new File(StorageHelper.storagePath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        (MyApplication.archiveDownloader = ArchiveDownloader.getInstance(ctx)).load(new DownloadCallback() {
            @Override
            public void onStart() {}

            @Override
            public void onFinish() {}

            @Override
            public void onSuccess() {
                AppLog.error("FFF", "onSuccess :   ");
                try {
                    // ls -l runs before and after chmod 744, but runCommand drops its output, so
                    // only the chmod has an effect: it gives the owner execute permission.
                    String[] listCommand = {"/system/bin/ls", "-l",
                            FfmpegLoader.getContext().getFilesDir().getAbsolutePath() + File.separator + "ffmpeg"};
                    String[] chmodCommand = {"/system/bin/chmod", "744",
                            FfmpegLoader.getContext().getFilesDir().getAbsolutePath() + File.separator + "ffmpeg"};
                    FfmpegLoader.runCommand(listCommand);
                    FfmpegLoader.runCommand(chmodCommand);
                    FfmpegLoader.runCommand(listCommand);
                    AppLog.debug("FFF", "FFMPEG Load onSuccess() called");
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                AppLog.error("FFF", "onFailure :   " + message);
            }

            @Override
            public void onProgress(String message) {}
        });
    }

    /**
     * Flag 64 asks getPackageInfo for signatures. Each certificate is hashed with SHA and
     * Base64-encoded with flag 0, DEFAULT, which ends in a newline. Any failure returns an empty
     * string.
     */
    public static String getSignatureHash(Context ctx) {
        try {
            Signature[] signatures = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 64).signatures;
            String hash = "";
            // The hash of the last signature is used
            for (Signature signature : signatures) {
                MessageDigest sha = MessageDigest.getInstance("SHA");
                sha.update(signature.toByteArray());
                hash = new String(Base64.encode(sha.digest(), 0));
            }
            return hash;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void init(Context ctx) {
        setup(ctx);
    }

    public static void loadOrPrepare(Context ctx, long size) {
        if (new File(context.getFilesDir().getAbsolutePath() + File.separator + "ffmpeg").exists()) {
            loadFfmpeg(context);
        } else {
            prepareBinary(size);
        }
    }

    /**
     * context is set before getAbi, which may show a toast with it, and abi and pkfilmPath are set
     * before checkFileSize, whose chain reads both.
     */
    public static void setup(Context ctx) {
        context = ctx;
        prefs = SlideshowPrefs.getSlideshowPrefs(ctx);
        abi = getAbi();
        pkfilmPath = AbiFileNames.getFileName(abi) + ".pkfilm";
        checkFileSize(context);
    }

    /**
     * dir must end with a separator because entry names are appended to it directly, as UnzipTask
     * does. Existing files are overwritten, and a file's parent folder exists only if an earlier
     * entry made it. Returns true after the last entry and false on the first IOException.
     */
    public static boolean unzip(String dir, String zipName) {
        try (FileInputStream fileStream = new FileInputStream(dir + zipName);
             ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(fileStream))) {
            byte[] buffer = new byte[1024];
            String dirPath = new File(dir).getCanonicalPath();
            while (true) {
                ZipEntry nextEntry = zipStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
                String name = nextEntry.getName();
                File entryFile = new File(dir + name);
                // An entry whose canonical path is not below dir, such as ../lib.so, is skipped.
                if (!entryFile.getCanonicalPath().startsWith(dirPath + File.separator)) {
                    zipStream.closeEntry();
                    continue;
                }
                if (nextEntry.isDirectory()) {
                    entryFile.mkdirs();
                    continue;
                }
                try (FileOutputStream out = new FileOutputStream(entryFile)) {
                    while (true) {
                        int read = zipStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                }
                zipStream.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Extracts the ffmpeg archive in the background, then loads the binary
    public static class UnzipTask extends AsyncTask {
        public String abi;
        public File ffmpegFile;

        /**
         * Runs on a worker thread. The unzip result is not checked, so finish follows whether or
         * not extraction succeeded.
         */
        public Void extract(Void... params) {
            abi = FfmpegLoader.getAbi();
            ffmpegFile = new File(FfmpegLoader.getContext().getFilesDir().getAbsolutePath() + File.separator + "ffmpeg");
            FfmpegLoader.extractZip(FfmpegLoader.getContext().getFilesDir().getAbsolutePath() + File.separator, FfmpegLoader.abi + ".zip");
            return null;
        }

        /**
         * Runs on the main thread: logs the binary's length through isValidBinary, then loads
         * ffmpeg.
         */
        public void finish(Void result) {
            FfmpegLoader.isValidBinary(ffmpegFile.getAbsolutePath());
            FfmpegLoader.loadFfmpeg(FfmpegLoader.getContext());
            super.onPostExecute(result);
        }

        @Override
        public Object doInBackground(Object[] params) {
            return extract((Void[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            finish((Void) result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            UnityPlayer.UnitySendMessage("LoadLib", "DownloadCompleted", "1");
        }
    }
}
