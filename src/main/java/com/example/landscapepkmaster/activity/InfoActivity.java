/*
 * Shows a static info screen. onCreate initializes the app helper, switches the window to full
 * screen and inflates the layout. It then binds the toolbar and title views before the banner
 * loader and toolbar setup run, because both of those need the bound views and the inflated
 * layout. The toolbar gets an up arrow that goes back, and the custom title is painted with a
 * vertical colour gradient. The toolbar's own title child is given an asset font and an 18sp size.
 */
package com.example.landscapepkmaster.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.core.helper.util.BannerAdLoader;
import u4.AppInitializer;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pkmaster.pkfilms.R;

/*
 *  InfoActivity
 */

public class InfoActivity extends AppCompatActivity
{
    /**
     * Assigned in bindViews and null before that, so setupToolbar and applyTitleStyle must run
     * after bindViews.
     */
    public Toolbar toolbar;
    public TextView titleView;

    /**
     * Loads the font from assets again on every call and applies it to the given view;
     * createFromAsset throws if the asset path is missing.
     */
    public void applyFont(Context context,  TextView titleTextView)
    {

        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins_Regular.ttf");

        titleTextView.setTypeface(myTypeface);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppInitializer.init(this);
        applyImmersiveMode();
        // Set before setContentView so the layout is inflated into a window that already has no
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        bindViews();
        loadBannerAd();
        setupToolbar();
        setupListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in setupToolbar; after going back the event is
        // still passed to the superclass.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void applyImmersiveMode()
    {
        // API 12 to 18 hide the status and navigation bars; API 19 and up also add immersive
        // sticky, so swiped-in bars hide again by themselves; API 11 and below get no flags.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19)
        { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        else if (Build.VERSION.SDK_INT >= 19)
        {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Intentionally empty: the info screen has no clickable views to wire.
     */
    public final void setupListeners()
    {


    }

    public final void bindViews()
    {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tvTitleTextAppName);
    }

    public final void setupToolbar()
    {
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar has just installed
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        titleView.setText("Info");
        // The gradient runs down from y=0 to the text size in pixels, holding the start colour
        // until 20% of that height; with a 48px text size it is solid to 9.6px and reaches the end
        // colour at 48px, and CLAMP keeps the end colour beyond.
        LinearGradient textShader = new LinearGradient(0, 0,0,
                titleView.getTextSize(), new int[]{ContextCompat.getColor(this,R.color.app_gradiant_start), ContextCompat.getColor(this, R.color.app_gradiant_end)},
                new float[]{0.2f, 1},
                Shader.TileMode.CLAMP);
        titleView.getPaint().setShader(textShader);
        applyTitleStyle();
    }

    public final void loadBannerAd()
    {
        // Puts the banner into the frmlAdBottomContainer frame of the inflated layout, so this
        // must come after setContentView.
        new BannerAdLoader().load(this,R.id.frmlAdBottomContainer);
    }

    // Finds the toolbar's title view and restyles it
    public  void  applyTitleStyle()
    {
        // Takes the first TextView child whose text equals the toolbar title; if no child matches,
        // nothing is changed.
        int childCount = toolbar.getChildCount();

        for (int i = 0; i < childCount; i++)
        {
            View childView = toolbar.getChildAt(i);

            if (childView instanceof TextView)
            {
                TextView titleTextView = (TextView) childView;

                if (titleTextView.getText().equals(toolbar.getTitle()))
                {
                    // The float overload of setTextSize uses sp units.
                    titleTextView.setTextSize(18.0f);
                    applyFont(this, titleTextView);
                    break;
                }
            }
        }
    }
}
