/*
 * Holds static locations resolved when the class loads: the external storage root and the
 * MyApplication.folderName folder beneath it.
 */
package app.log;

import android.os.Environment;

import com.example.landscapepkmaster.appliaction.MyApplication;

import java.io.File;

public abstract class StoragePaths {

    public static File externalDir= new File(Environment.getExternalStorageDirectory().getAbsolutePath());

    public static File appDir=new File(externalDir, MyApplication.folderName);

    public static long lastUpdate=0;
}
