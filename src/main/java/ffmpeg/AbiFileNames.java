package ffmpeg;

import android.content.Context;

import java.io.File;

import app.log.FfmpegLoader;

/**
 * Where the ffmpeg files live: the encrypted archive copied from the assets and the extracted
 * binary, both in the app's files directory.
 */
public abstract class AbiFileNames {

    /**
     * Path of the copied asset for abi, without its ".pkfilm" extension. It reads
     * FfmpegLoader's context, so FfmpegLoader.setup must have set it.
     */
    public static String getFileName(String abi) {
        return new File(FfmpegLoader.getContext().getFilesDir(), abi).getAbsolutePath();
    }

    /**
     * The binary FfmpegLoader extracts, filesDir/ffmpeg.
     */
    public static String getFfmpegPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "ffmpeg";
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
