/*
 * Hub screen with six cards. Each card's click goes through one onClick switch to share the app,
 * rate it on Google Play, open the info screen, open the privacy policy, send feedback email, or
 * open the created movies. The static helpers take any Context, so they can be called without this
 * activity. onCreate inflates the layout before loading the banner, binding views and wiring
 * listeners, since all three look up views in that layout. Opening the info or creations screen
 * finishes this activity, so it leaves the back stack.
 */
package com.example.landscapepkmaster.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.core.helper.util.BannerAdLoader;
import u4.AppInitializer;
import w4.WebLinks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.pkmaster.pkfilms.R;

/*
 *  MenuActivity
 */

public class MenuActivity extends AppCompatActivity implements View.OnClickListener
{
    public Toolbar toolbar;
    public TextView titleView;

    /**
     * Opens the privacy policy URL from WebLinks with ACTION_VIEW, letting whichever app handles
     * that link show it.
     */
    public static void openPrivacyPolicy(Context context) {
        Intent intentPrivacyPolicy = new Intent(Intent.ACTION_VIEW);
        intentPrivacyPolicy.setData(Uri.parse(WebLinks.PRIVACY_POLICY_URL));
        context.startActivity(intentPrivacyPolicy);
    }

    /**
     * The shared text is the app name, then " : Movie Maker ", then the Play Store web link for
     * the caller's package name. For a package a.b, it ends with "details?id=a.b". The text is
     * sent as plain text with no chooser.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " : Movie Maker" + " " + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        intent.setType("text/plain");
        context.startActivity(intent);
    }

    /**
     * Uses the market scheme, which only a store app handles. NEW_TASK lets a non-activity Context
     * start it, and a missing store app shows a toast instead of throwing.
     */
    public static void openPlayStore(Context context)
    {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException anfe)
        {
            Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_SHORT).show();
        }
    }

    public void applyFont(Context context,  TextView titleTextView)
    {

        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Poppins_Regular.ttf");

        titleTextView.setTypeface(myTypeface);
    }

    @Override
    public void onClick(View v)
    {
        // Views whose id is not listed fall through and do nothing; all six listed ids are
        // registered in setupClickListeners.
        switch (v.getId())
        {
            case R.id.cvInviteFriends :
                shareApp(this);
                break;
            case R.id.cvRateUs:
                openPlayStore(this);
                break;
            case R.id.cvInfo:
                startActivity(new Intent(this, InfoActivity.class));
                // Finishing removes the menu, so back from the info screen does not return here.
                finish();
                break;
            case R.id.cvPrivacy:
                openPrivacyPolicy(this);
                break;
            case R.id.cvFeedback:
                sendFeedbackEmail();
                break;
            case R.id.cvMyMovie:
                startActivity(new Intent(this, MyCreationActivity.class));
                // Same as for the info card: the menu is removed from the back stack.
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppInitializer.init(this);
        super.onCreate(savedInstanceState);
        applyImmersiveMode();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_menu_lyout);
        // Runs after setContentView because the banner needs the ad container in this layout.
        loadBannerAd();
        bindViews();
        setupToolbar();
        setupClickListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            // Replaces the default exit transition with a slide animation.
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
        return super.onOptionsItemSelected(item);
    }

    public void applyImmersiveMode()
    {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19)
        { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        }
        else if (Build.VERSION.SDK_INT >= 19)
        {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // API 19 and up hide both bars with immersive sticky, so bars swiped into view hide
            // again automatically.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Routes all six cards to onClick. A card id missing from the layout makes findViewById return
     * null and this throws.
     */
    public final void setupClickListeners()
    {
        findViewById(R.id.cvMyMovie).setOnClickListener(this);
        findViewById(R.id.cvFeedback).setOnClickListener(this);
        findViewById(R.id.cvRateUs).setOnClickListener(this);
        findViewById(R.id.cvInviteFriends).setOnClickListener(this);
        findViewById(R.id.cvInfo).setOnClickListener(this);
        findViewById(R.id.cvPrivacy).setOnClickListener(this);
    }

    public final void bindViews()
    {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tvTitleTextAppName);
    }

    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        titleView.setText("PK Films : Be Your Own Director");
        // Same vertical gradient as the info screen: start colour up to 20% of the text size, then
        // blending to the end colour.
        LinearGradient textShader = new LinearGradient(0, 0,0,
                titleView.getTextSize(), new int[]{ContextCompat.getColor(this,R.color.app_gradiant_start), ContextCompat.getColor(this, R.color.app_gradiant_end)},
                new float[]{0.2f, 1},
                Shader.TileMode.CLAMP);
        titleView.getPaint().setShader(textShader);
        applyTitleStyle();
    }

    public final void loadBannerAd()
    {
        new BannerAdLoader().load(this,R.id.frmlAdBottomContainer);
    }

    public void sendFeedbackEmail()
    {

        // ACTION_SENDTO with a mailto URI limits the choice to email apps, and the chooser lets
        // the user pick one each time.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "feedback@mail.example", null));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Write your feedback here");
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    // Finds the toolbar's title view and restyles it
    public  void  applyTitleStyle()
    {
        // Styles the first TextView child whose text equals the toolbar title; if there is no
        // match, nothing changes.
        int childCount = toolbar.getChildCount();

        for (int i = 0; i < childCount; i++)
        {
            View childView = toolbar.getChildAt(i);

            if (childView instanceof TextView)
            {
                TextView titleTextView = (TextView) childView;

                if (titleTextView.getText().equals(toolbar.getTitle()))
                {
                    titleTextView.setTextSize(18.0f);
                    applyFont(this, titleTextView);
                    break;
                }
            }
        }
    }
}
