/*
 * Caches theme and tab JSON as text files in /data/data/<package>/asset_theam and turns the JSON
 * into model objects. The save methods overwrite a file, the load methods read one back whole or
 * return null, and the parse methods build a ThemeItem list or a CategoryList. File names built
 * from category names or JSON values pass isInside before use, so they cannot leave their folder.
 * Failures are printed and end in a silent return or null.
 */
package app.log;

import com.example.landscapepkmaster.appliaction.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import model.CategoryList;
import app.model.ThemeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThemeJsonCache {

    public static String assetFolderName = "asset_theam";

    public static String offlineTabJsonName = "all_tab_offline_json.json";

    /**
     * Builds the cache folder path from the package name and creates the folder if it is missing.
     * mkdir makes only the last level, so the package data folder must already exist. Every save
     * method calls this.
     */
    public static String getAssetRootPath() {
        String pkgName = MyApplication.getInstance().getPackageName();
        String dataDir = "/data/data/" + pkgName + "/" + assetFolderName;
        File file = new File(dataDir);
        if (!file.exists()) {
            file.mkdir();
        }

        AppLog.debug("WWW", "AssetRootPath = " + dataDir);
        return file.getAbsolutePath();
    }

    /**
     * Writes jsonData to <root>/<categoryName>.json and replaces any earlier file. A name that
     * climbs out of the folder, such as ../x, makes the method return without writing.
     */
    public static void saveThemeCatJson(String jsonData, String categoryName) {
        try {
            String offlineJsonDir = getAssetRootPath();
            AppLog.debug("RPRP", "mCreateAndSaveNewTheamCatJsonFile() called");
            AppLog.debug("RPRP", "CatName = " + categoryName);
            AppLog.debug("RPRP", "mJsonResponse = " + jsonData);
            AppLog.debug("RPRP", "NewTheme Path = " + offlineJsonDir + "/" + categoryName + ".json");

            String jsonPath = offlineJsonDir+ "/"+categoryName+".json";
            if (!isInside(offlineJsonDir, jsonPath)) {
                return;
            }
            FileWriter out = new FileWriter(jsonPath);
            try {
                out.write(jsonData);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same write as saveThemeCatJson, without the debug logging.
     */
    public static void saveThemeJson(String jsonData, String categoryName) {
        try {
            String offlineJsonDir = getAssetRootPath();

            String jsonPath = offlineJsonDir+ "/"+categoryName+".json";
            if (!isInside(offlineJsonDir, jsonPath)) {
                return;
            }
            FileWriter out = new FileWriter(jsonPath);
            try {
                out.write(jsonData);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The tab file name is a fixed constant, so no containment check is needed.
     */
    public static void saveTabJson(String jsonData) {
        try {
            String offlineJsonDir = getAssetRootPath();

            FileWriter out = new FileWriter(offlineJsonDir+ "/"+offlineTabJsonName);
            try {
                out.write(jsonData);
                out.flush();
            } finally {
                out.close();
            }
            AppLog.debug("WWW", "mCreateAndSaveTabJsonFile() called Save Done");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the cached JSON for a category, or null when the file is missing, unreadable or
     * outside the folder. It builds the folder path itself and does not create it.
     */
    public static String loadThemeJson(String categoryName) {
        try {

            // Trending has no file of its own and reads WhatsNew.json.
            if (categoryName.equals("Trending")) {
                categoryName = "WhatsNew";
            }

            String pkgName = MyApplication.getInstance().getPackageName();
            String dataDir = "/data/data/" + pkgName + "/" + assetFolderName;
            File file = new File(dataDir+"/"+categoryName+".json");
            if (!isInside(dataDir, file.getPath())) {
                return null;
            }
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer;
            try {
                // For a local file, available() gives its remaining size, so one read normally
                // fills the buffer; the bytes are decoded with the platform charset.
                buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
            } finally {
                inputStream.close();
            }
            return new String(buffer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Reads all_tab_offline_json.json the same way and returns null if it does not exist.
     */
    public static String loadTabJson() {
        try {

            String pkgName = MyApplication.getInstance().getPackageName();
            String dataDir = "/data/data/" + pkgName + "/" + assetFolderName;
            File file = new File(dataDir+"/"+offlineTabJsonName);
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer;
            try {
                buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
            } finally {
                inputStream.close();
            }
            return new String(buffer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Turns a JSON array of theme objects into ThemeItems with paths under the storage root and
     * download folder. Returns null for null input or on any JSONException, such as one missing
     * key, and discards the items already built.
     */
    public static ArrayList parseThemeItems(String jsonData, String categoryName) {

        ArrayList themeItems = new ArrayList<>();
        StorageHelper storageHelper= new StorageHelper();


        File rootDir = new File(storageHelper.getRootPath());
        String rootPath = rootDir.getAbsolutePath();
        String zipDownDir = storageHelper.getDownloadPath(MyApplication.getInstance());

        if (jsonData != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ThemeItem themeItem = new ThemeItem();
                    // Every key read with getString or getInt is required, and getInt also fails
                    // on a value that cannot be read as a number.
                    themeItem.setId(jsonObject.getInt("Id"));
                    themeItem.setPremium(jsonObject.getString("Is_Preimum"));
                    themeItem.setThumbnailBig(jsonObject.getString("Thumnail_Big"));

                    themeItem.setThemeName(jsonObject.getString("Theme_Name"));
                    themeItem.setGameObjectName(jsonObject.getString("GameobjectName"));
                    themeItem.setThemeBundle(jsonObject.getString("Theme_Bundle"));
                    themeItem.setNoOfImages(jsonObject.getString("NoOfImages"));
                    themeItem.setHeight(jsonObject.getString("Height"));
                    themeItem.setWidth(jsonObject.getString("Width"));
                    themeItem.setVideoOrCard(jsonObject.getString("VideoOrCard"));
                    themeItem.setThemeCounter(jsonObject.getString("Theme_Counter"));
                    themeItem.setBundleSize(jsonObject.getInt("bundle_size"));
                    // The bundle URL is the same Theme_Bundle value as the theme bundle.
                    themeItem.setBundleUrl(jsonObject.getString("Theme_Bundle"));
                    themeItem.setAppVersion(jsonObject.getString("App_Version"));

                    // Theme_Info is compared as text: only "1" marks a 3D theme, and any other
                    // value marks a normal one.
                    if (jsonObject.getString("Theme_Info").equals("1")) {
                        AppLog.debug("TagTest", "3D Theme");
                        themeItem.set3D(true);
                    } else {
                        AppLog.debug("TagTest", "Normal Theme");
                        themeItem.set3D(false);
                    }

                    String soundName = jsonObject.getString("SoundName") + ".mp3";

                    String soundPath = rootPath + File.separator + soundName;
                    // An item whose sound or bundle path would resolve outside the root is
                    // skipped, not treated as fatal, and the rest are still parsed.
                    if (!isInside(rootPath, soundPath)) {
                        continue;
                    }
                    themeItem.setSoundPath(soundPath);

                    String bundleUrl = jsonObject.getString("Theme_Bundle");
                    // Takes the text after the last '/'. For example, "a/b/Sky.bundle" gives
                    // "Sky.bundle", baseName "Sky" and zip path <zipDownDir>/Sky.zip. A name
                    // without '.' is its own baseName.
                    String bundleName = bundleUrl.substring(bundleUrl.lastIndexOf("/") + 1);
                    themeItem.setFileName(bundleName);

                    String bundlePath = rootPath + File.separator + bundleName;
                    if (!isInside(rootPath, bundlePath)) {
                        continue;
                    }
                    themeItem.setBundleFilePath(bundlePath);

                    // Only the last extension is removed, so a.b.unity3d gives a.b.
                    String baseName = bundleName.lastIndexOf(".") < 0 ? bundleName : bundleName.substring(0, bundleName.lastIndexOf("."));
                    themeItem.setFolderPath(storageHelper.getBasePath(MyApplication.getInstance()));
                    themeItem.setArchivePath(zipDownDir + File.separator + baseName + ".zip");
                    // The song path sits under files/ThemeSongDir and keeps the full bundle name,
                    // extension included.
                    themeItem.setSongPath("/data/data/" + MyApplication.getInstance().getPackageName() + "/files" + File.separator + "ThemeSongDir" + File.separator + bundleName);

                    themeItems.add(themeItem);
                }
                return themeItems;

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The target must start with
     * base plus a separator, so the base itself and siblings such as asset_theam2 fail. Example:
     * with base /data/data/p/asset_theam, the path ../x.json resolves to /data/data/p/x.json and
     * gives false. An IOException also gives false.
     */
    private static boolean isInside(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fills ids and names in step, so index i of each comes from the same array element. Returns
     * null for null input or when any element lacks Id or Cat_Name.
     */
    public static CategoryList parseCategories(String jsonData) {

        CategoryList categoryList = new CategoryList();

        if (jsonData != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    categoryList.ids.add(jsonObject.getString("Id"));
                    categoryList.names.add(jsonObject.getString("Cat_Name"));
                }
                return categoryList;

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

}
