/*
 * Handles the theme server's JSON reply. parseThemes first applies up to four numeric settings to
 * both SlideshowPrefs and MyApplication's static fields. Then, unless the message reports no
 * change, it splits the data array into per-category theme caches plus tab, new-release and search
 * lists in ThemeJsonCache. The return value signals the outcome: the input itself on success or
 * for null, an empty string for no change, and "#TIME_OUT#" for the timeout marker or any parse
 * failure.
 */
package app.theme;

import android.content.Context;
import android.net.ConnectivityManager;

import com.example.landscapepkmaster.appliaction.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import app.log.AppLog;
import app.log.SlideshowPrefs;
import app.log.ThemeJsonCache;

public class ThemeJsonParser {

    /**
     * True whenever ConnectivityManager reports an active network, false when it reports none.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        return ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo() != null;
    }

    /**
     * Parses the theme response, stores the settings it carries and caches the categories,
     * the themes of each category, the new releases and the search list.
     */
    public String parseThemes(String jsonData) {
        // A null input skips all parsing and falls through to the final return, so null comes back
        // as null.
        if (jsonData != null) {
            // The timeout marker passes straight back, so callers see one sentinel for both a
            // timed-out fetch and the parse failures caught below.
            if (jsonData.equals("#TIME_OUT#")) {
                return "#TIME_OUT#";
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // A missing "message" throws here and sends the whole call to the outer catch,
                    // which returns "#TIME_OUT#" before any setting is stored.
                    String resMsg = jsonObject.getString("message");

                    AppLog.error("resMsg", resMsg);
                    try {
                        AppLog.debug("TestV2", "API Calling .........");
                        if (jsonObject.has("previewbackad")) {
                            AppLog.debug("TestV2", "Call API previewbackad : " + jsonObject.getString("previewbackad"));

                            // Each setting sits in its own try, so a bad value resets only that
                            // one: a previewbackad of "2.5" fails Integer.parseInt and stores 2 in
                            // both places. An absent key leaves the earlier value alone.
                            int previewbackad = Integer.parseInt(jsonObject.getString("previewbackad"));
                            SlideshowPrefs.getSlideshowPrefs(MyApplication.getInstance()).putInt("pref_key_show_ad", previewbackad);
                            MyApplication.showAdCount = previewbackad;
                        }
                    } catch (Exception e) {
                        AppLog.debug("previewbackad", "Err : " + e.getMessage());
                        e.printStackTrace();
                        SlideshowPrefs.getSlideshowPrefs(MyApplication.getInstance()).putInt("pref_key_show_ad", 2);
                        MyApplication.showAdCount = 2;
                    }

                    try {
                        if (jsonObject.has("apicalltime")) {
                            AppLog.debug("TestV2", "Call API apicalltime : " + jsonObject.getString("apicalltime"));

                            int apicalltime = Integer.parseInt(jsonObject.getString("apicalltime"));
                            SlideshowPrefs.getSlideshowPrefs(MyApplication.getInstance()).putInt("pref_key_api_call_time", apicalltime);
                            MyApplication.apiCallTime = apicalltime;
                        }
                    } catch (Exception e) {
                        AppLog.debug("apicalltime", "Err : " + e.getMessage());
                        e.printStackTrace();
                        // The fallback for apicalltime is 3; nativeadplace falls back to 5 and
                        // duretiontype to 0.
                        SlideshowPrefs.getSlideshowPrefs(MyApplication.getInstance()).putInt("pref_key_api_call_time", 3);
                        MyApplication.apiCallTime = 3;
                    }

                    try {
                        if (jsonObject.has("nativeadplace")) {
                            AppLog.debug("TestV2", "Call API nativeadplace : " + jsonObject.getString("nativeadplace"));

                            int nativeadplace = Integer.parseInt(jsonObject.getString("nativeadplace"));
                            SlideshowPrefs.getSlideshowPrefs(MyApplication.getInstance()).putInt("pref_key_native_ad_place", nativeadplace);
                            MyApplication.nativeAdPlace = nativeadplace;
                        }
                    } catch (Exception e) {
                        AppLog.debug("nativeadplace", "Err : " + e.getMessage());
                        e.printStackTrace();
                        SlideshowPrefs.getSlideshowPrefs(MyApplication.getInstance()).putInt("pref_key_native_ad_place", 5);
                        MyApplication.nativeAdPlace = 5;
                    }

                    try {
                        if (jsonObject.has("duretiontype")) {
                            AppLog.debug("TestV2", "Call API duretiontype : " + jsonObject.getString("duretiontype"));

                            int duretiontype = Integer.parseInt(jsonObject.getString("duretiontype"));
                            SlideshowPrefs.getSlideshowPrefs(MyApplication.getInstance()).putInt("pref_key_duretion_type", duretiontype);
                            MyApplication.durationType = duretiontype;
                        }
                    } catch (Exception e) {
                        AppLog.debug("duretiontype", "Err : " + e.getMessage());
                        e.printStackTrace();
                        SlideshowPrefs.getSlideshowPrefs(MyApplication.getInstance()).putInt("pref_key_duretion_type", 0);
                        MyApplication.durationType = 0;
                    }

                    // Settings are stored before this check, so they take effect even when the
                    // reply says the themes did not change; that case returns an empty string and
                    // leaves the caches as they were.
                    if (jsonObject.getString("message").equals("Not change in theme")) {
                        return "";
                    } else {
                        // From here on, a missing "data", "Id", "Cat_Name", "themes" or
                        // "isNewRealise" throws into the outer catch and yields "#TIME_OUT#".
                        JSONArray mainJsonArray = jsonObject.getJSONArray("data");
                        AppLog.error("setNewJsonData", "" + mainJsonArray);

                        //find array for each category
                        JSONArray catObjectArray = new JSONArray();
                        JSONArray totalThemesArray = new JSONArray();
                        JSONArray whatsNewThemesArray = new JSONArray();

                        for (int i = 0; i < mainJsonArray.length(); i++) {
                            JSONObject jsonCatObject = mainJsonArray.getJSONObject(i);

                            String catId = jsonCatObject.getString("Id");
                            String catName = jsonCatObject.getString("Cat_Name");
                            JSONObject catObject = new JSONObject();
                            catObject.put("Id", catId);
                            catObject.put("Cat_Name", catName);
                            catObjectArray.put(catObject);

                            JSONArray jsonArrayThemes = jsonCatObject.getJSONArray("themes");
                            //json save in cache
                            ThemeJsonCache.saveThemeJson(jsonArrayThemes.toString(), catName);

                            AppLog.error("TotalTheme", jsonArrayThemes.toString());

                            for (int j = 0; j < jsonArrayThemes.length(); j++) {
                                JSONObject jsonThemeObject = jsonArrayThemes.getJSONObject(j);
                                totalThemesArray.put(jsonThemeObject);

                                String isNewRealise = jsonThemeObject.getString("isNewRealise");
                                // Only the exact string "true" counts; "True" or "1" leaves the
                                // theme out of the new-release list, though it still goes into the
                                // full list.
                                if (isNewRealise.equals("true")) {
                                    whatsNewThemesArray.put(jsonThemeObject);
                                }
                            }
                        }

                        // Example: category A with 3 themes, one of them new, and category B with
                        // 2 give a tab list of 2 entries, a WhatsNew list of 1 and a searchlist of
                        // 5.
                        ThemeJsonCache.saveTabJson(catObjectArray.toString());
                        ThemeJsonCache.saveThemeCatJson(whatsNewThemesArray.toString(), "WhatsNew");
                        ThemeJsonCache.saveThemeJson(totalThemesArray.toString(), "searchlist");
                    }

                } catch (Exception e) {
                    return "#TIME_OUT#";
                }
            }
        }
        // On success the original JSON string is returned unchanged.
        AppLog.error("setNewJsonData", jsonData);
        return jsonData;
    }
}
