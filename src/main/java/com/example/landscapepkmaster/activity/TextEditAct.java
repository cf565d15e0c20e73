/*
 * Lets the user edit a list of text rows and a day-month date received as JSON in the "JsonStr"
 * intent extra, then sends the edited JSON to Unity. onCreate binds views, parses the extra into
 * dataList and a copy in originalList, and shows the rows through TextEditAdapter. A date picker
 * writes into a shared Calendar and into dayValue and monthValue. The done menu item may first
 * show an interstitial ad; its close or failure callback, or the no-ad branch, calls
 * buildJsonResult and passes the result to Unity before finishing.
 */
package com.example.landscapepkmaster.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.customads.CustomBanner;
import com.pkmaster.pkfilms.R;
import com.unity3d.player.UnityPlayer;

import app.adapter.TextEditAdapter;
import ads.AdConfig;
import ads.InterstitialAdManager;
import base.BaseActivity;
import u4.AppInitializer;
import app.log.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextEditAct extends BaseActivity {
    /**
     * Rows handed to the adapter; buildJsonResult reads this same list, index by index against
     * originalList.
     */
    public ArrayList dataList = new ArrayList();
    /**
     * Snapshot of the rows as first parsed, used as the fallback text for any row left empty.
     */
    public ArrayList originalList = new ArrayList();
    public AlertDialog infoDialog;
    public EditText dateInput;
    public Calendar calendar;

    public DatePickerDialog.OnDateSetListener dateSetListener;

    public TextView titleText;
    // use an adapter for the recycler view
    public TextEditAdapter adapter;

    public RecyclerView recyclerView;
    public Toolbar toolbar;
    public String jsonStr;

    /**
     * Day and month sent back to Unity; a value of "0" means no date was chosen, and
     * buildJsonResult then takes the Calendar's date instead.
     */
    public String dayValue;
    public String monthValue;
    /**
     * Day and month exactly as received, used only when dayValue or monthValue is an empty string.
     */
    public String defaultDay;
    public String defaultMonth;

    public LinearLayout defaultDateLayout;



    public ImageView dateInfoIcon;
    public ImageView messageInfoIcon;

    public InterstitialAdManager interstitialAd;



    public void bindViews() {
        toolbar = findViewById(R.id.toolbar);
     titleText = findViewById(R.id.tvTitleTextAppName);



        recyclerView = findViewById(R.id.rv_edit_group);
        defaultDateLayout = findViewById(R.id.ll_default_date);
        dateInput = findViewById(R.id.et_date_input);
        dateInfoIcon = findViewById(R.id.iv_info_date);
        messageInfoIcon = findViewById(R.id.iv_info_message);

    }

    /**
     * Must run after bindViews, since it reads the toolbar, recycler view and date views. The
     * Calendar is created before readIntentData, so setListeners still finds it even when the
     * activity is already finishing.
     */
    public void setupViews() {
        calendar = Calendar.getInstance();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        readIntentData();
        // readIntentData calls finish() on bad input, and then dayValue is never set, so the
        // dayValue check below must not be reached.
        if (isFinishing()) return;
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.video_item_spacing);
        recyclerView.addItemDecoration(new SpacingDecoration(spacingInPixels));
        adapter = new TextEditAdapter(dataList, this);
        recyclerView.setAdapter(adapter);
        // A received "Bdate" of "0" keeps the date row hidden; any other value shows it, prefilled
        // as, for example, "12-June".
        if (!dayValue.equals("0")) {
            defaultDateLayout.setVisibility(View.VISIBLE);
            dateInput.setText(dayValue + "-" + monthValue);
        }
        styleTitleText();

    }

    /**
     * Formats the Calendar as "dd-MMMM" in US English, so March 5 becomes "05-March". It then
     * splits that text at the first '-' into dayValue "05" and monthValue "March".
     */
    public final void updateDateFromCalendar() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM", Locale.US);
        dateInput.setText(sdf.format(calendar.getTime()));
        String current = dateInput.getText().toString();
        dayValue = current.substring(0, current.indexOf("-"));
        monthValue = current.substring(current.indexOf("-") + 1);
    }

    public void setListeners() {
        // The lambda reads the dateSetListener field only when the field is clicked, so assigning
        // that listener on the next statement is still in time. The picker opens on the Calendar's
        // current date.
        dateInput.setOnClickListener(v ->
                new DatePickerDialog(this, dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show());

        dateSetListener = (view, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateFromCalendar();
        };

        dateInfoIcon.setOnClickListener(v -> showInfoDialog("This date will appear in  video."));

        messageInfoIcon.setOnClickListener(v -> showInfoDialog("This messages will appear in video."));
    }

    /**
     * Unity's "SetTextData" object receives the JSON through its "EditText" method before the
     * activity closes.
     */
    public void sendResultAndFinish() {
        String finalJson = buildJsonResult(dataList);
        UnityPlayer.UnitySendMessage("SetTextData", "EditText", finalJson);
        finish();
        AppLog.debug("DDD", "FinalJson = " + finalJson);

    }

    /**
     * Looks up the row at position + 1 in the layout manager. It does nothing if that row is not
     * laid out, because findViewByPosition then returns null.
     */
    public void focusRow(int position) {
        View rowView = recyclerView.getLayoutManager().findViewByPosition(position + 1);
        if (rowView != null) {

            EditText editText = rowView.findViewById(R.id.et_row_single);
            editText.requestFocus();
        }
    }

    /**
     * Returns null, which makes readIntentData finish the activity, when the string is null, is
     * not an object, or lacks "Bdate", "Bmonth" or the "data" array. On success it also sets
     * dayValue, monthValue and their default copies.
     */
    public ArrayList parseJsonData(String jsonStr) {
        ArrayList<String> dynamicList = new ArrayList<>();
        if (jsonStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                dayValue = jsonObject.getString("Bdate");
                monthValue = jsonObject.getString("Bmonth");
                defaultDay = dayValue;
                defaultMonth = monthValue;
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    dynamicList.add(jsonArray.getString(i));
                }


            } catch (JSONException e) {
                e.printStackTrace();
                return null;

            }

        } else {
            return null;
        }
        return dynamicList;

    }


    /**
     * Each row that is an empty string is replaced by the originalList entry at the same index, so
     * originalList must be at least as long as the list passed in. On a JSONException the method
     * returns "".
     */
    public String buildJsonResult(ArrayList dynamicList) {
        String resultJson = "";
        JSONObject json = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            // empty rows fall back to their original text
            for (int i = 0; i < dynamicList.size(); i++) {
                jsonArray.put(dynamicList.get(i).equals("") ? originalList.get(i) : (dynamicList.get(i)));
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM", Locale.US);
            // This also overwrites the visible date field with the Calendar's date. "current"
            // therefore always has the "dd-MMMM" form that the substring calls below rely on.
            dateInput.setText(sdf.format(calendar.getTime()));
            String current = dateInput.getText().toString();
            String date;
            // Example: with dayValue "0" and the Calendar on 09-July, date becomes "09". With
            // dayValue "" it falls back to defaultDay and applies the same "0" rule. The chosen
            // value is stored back so later calls return the same day.
            if (!dayValue.equals("")) {
                date = dayValue.equals("0") ? current.substring(0, current.indexOf("-")) : dayValue;
                dayValue = date;
            } else {

                date = defaultDay.equals("0") ? current.substring(0, current.indexOf("-")) : defaultDay;
                defaultDay = date;
            }
            json.put("Bdate", date);
            String month;
            // Same rule as the day: "0" takes the month name from "current", and an empty string
            // falls back to defaultMonth.
            if (!monthValue.equals("")) {
                month = monthValue.equals("0") ? current.substring(current.indexOf("-") + 1) : monthValue;
                monthValue = month;
            } else {
                month = defaultMonth.equals("0") ? current.substring(current.indexOf("-") + 1) : defaultMonth;
                defaultMonth = month;
            }
            json.put("Bmonth", month);
            json.put("data", jsonArray);
            resultJson = json.toString();


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    public void readIntentData() {
        // get intent param from intent
        jsonStr = getIntent().getStringExtra("JsonStr");
        // On invalid input finish() only schedules the close, so the caller has to check
        // isFinishing().
        AppLog.debug("DDD", jsonStr + "");
        // parseJsonData returns null when the "JsonStr" extra is missing or invalid (it must be a
        // JSON object with "Bdate", "Bmonth" and a "data" array); there is then nothing to edit.
        ArrayList rows = parseJsonData(jsonStr);
        if (rows == null) {
            finish();
            return;
        }
        dataList.addAll(rows);
        // Copies the entries, not the list, so later edits to dataList leave originalList
        // unchanged.
        originalList.addAll(dataList);


    }

    public final void loadBannerAd() {
        CustomBanner customBanner = findViewById(R.id.customBannerBottom);
        // The three strings are configuration keys passed to CustomBanner, which picks the banner
        // type and unit IDs from them.
        customBanner.initialize(TextEditAct.this, "remote_textedit_activity_banner_bottom_type", "remote_banner_id", "remote_native_id");
    }

    @Override
    public void onBackPressed() {
        // Going back tells Unity's "SelectImage" object to call "GetNullSong" instead of sending
        // any text result, and it counts as one user action.
        super.onBackPressed();
        MyApplication.actionCount += 1;
        UnityPlayer.UnitySendMessage("SelectImage", "GetNullSong", "");
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // AppInitializer.init runs before super.onCreate. Both ad loaders need the layout set just
        // before them, and the view setup must follow the order bind, then setup, then listeners.
        AppInitializer.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_field_activity);

        loadBannerAd();
        loadInterstitialAd();

        bindViews();
        setupViews();
        setListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_change_message, menu);

        MenuItem item = menu.findItem(R.id.menu_done);
        Button button = (Button) MenuItemCompat.getActionView(item);
        return true;
    }

    /**
     * Both onAdClosed and onAdFailed send the result, so tapping done always ends in
     * sendResultAndFinish once the ad is dismissed or fails.
     */
    public final void loadInterstitialAd() {
        interstitialAd = new InterstitialAdManager(TextEditAct.this);
        interstitialAd.loadAd("remote_textedit_activity_inter_ad_on_off", "remote_inter_id");
        interstitialAd.setListener(new InterstitialAdManager.InterstitialListener() {
            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdClosed() {
                finishWithResult();
            }

            @Override
            public void onAdFailed() {
                finishWithResult();

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow is handled as a back press. The method still falls through to the super
        // call.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Handle item selection
        if (item.getItemId() == R.id.menu_done) {

            MyApplication.actionCount += 1;

            // The result is sent right away only when ads are disabled or no ad manager exists.
            // Otherwise it waits for the interstitial listener callbacks.
            if (AdConfig.instance.isEnabled()) {
                if (interstitialAd != null) {
                    interstitialAd.showAd();
                } else {
                    finishWithResult();
                }
            } else {
                finishWithResult();
            }


        }
        return super.onOptionsItemSelected(item);
    }

    public final void finishWithResult() {
        sendResultAndFinish();
    }

    // Show info dialog
    public void showInfoDialog(String message) {
        // Stores the dialog in infoDialog so the OK handler can dismiss it. Each click builds a
        // new dialog and replaces the previous reference.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialog);
        builder.setMessage(message);

        builder.setPositiveButton("OK", (dialog, which) -> {
            // Dismiss the dialog when OK is clicked
            infoDialog.dismiss();
        });

        infoDialog = builder.create();
        // Show the dialog
        infoDialog.show();
    }

    // Helper method to style the title

    public void styleTitleText() {
        // Finds the first toolbar child TextView whose text equals the toolbar title, sets it to
        // 18 sp with the Poppins font, and stops there. If no such child is found, nothing is
        // styled.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View childView = toolbar.getChildAt(i);
            if (childView instanceof TextView) {
                TextView childTextView = (TextView) childView;
                // Check if this TextView's text matches the toolbar title
                if (childTextView.getText().equals(toolbar.getTitle())) {
                    childTextView.setTextSize(18);
                    applyFont(this, childTextView);
                    break;
                }
            }
        }
    }

    public void applyFont(Context context, TextView textView) {
        // Loads the typeface from the APK assets on every call. The file must exist at this path
        // or createFromAsset throws.
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins_Regular.ttf");
        textView.setTypeface(customFont);
    }


    /**
     * Puts a fixed gap below every row, including the last one, and adds no space above or at the
     * sides.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);

            // Add bottom spacing to every item
            outRect.bottom = spacing;
        }
    }
}
