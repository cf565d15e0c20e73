package app.log;

import android.content.Context;

import com.example.landscapepkmaster.appliaction.MyApplication;

import java.io.File;

/**
 * The app's working folder on external storage. Theme zips are downloaded into it, unpacked
 * beside themselves, and the FFmpeg files live there too. The download, root, storage and base
 * paths are one folder: the downloader writes a zip where the lists check for it (root) and where
 * the adapters unpack it from (storage, base).
 */
public class StorageHelper {

    /**
     * Sub-folder of the film folder that takes temporary audio.
     */
    public static String folderName = "Temp";

    /**
     * Fixed when the class first loads, which happens after MyApplication.onCreate has set
     * externalFilesDir. Its parent exists, so a single mkdir makes it.
     */
    public static String storagePath = new File(MyApplication.externalFilesDir, MyApplication.folderName).getAbsolutePath();

    public String getRootPath() {
        File dir = new File(storagePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public String getStoragePath() {
        return getRootPath();
    }

    public String getDownloadPath() {
        return getRootPath();
    }

    public String getDownloadPath(Context context) {
        return getRootPath();
    }

    public String getBasePath(Context context) {
        return getRootPath();
    }
}
