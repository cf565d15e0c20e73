/*
 * Shows the privacy and terms screen. The two text links each open a web page in an external
 * viewer, and Accept sets the first-run preference to false and moves on to UnityPlayerActivity.
 * Back calls finishAffinity, which closes this screen and the activities below it in the task
 * instead of going back to an earlier screen.
 */
package com.example.landscapepkmaster.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.pkmaster.pkfilms.R;

import base.BaseActivity;

import app.log.SlideshowPrefs;

import w4.WebLinks;

public class PrivacyTermsActivity extends BaseActivity {
    public AppCompatButton acceptButton;
    public TextView privacyPolicyText;
    public TextView termsText;

    public final void setupClickListeners() {
        this.privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPrivacyPolicyUrl();
            }
        });
        this.termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTermsUrl();
            }
        });
        this.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is written before the next screen starts, so it is stored even
                // though this screen finishes right after.
                SlideshowPrefs.getSlideshowPrefs(PrivacyTermsActivity.this).putBoolean("pref_key_first_run", false);
                openUnityPlayer();
            }
        });
    }

    public final void bindViews() {
        this.acceptButton = findViewById(R.id.btnAccept);
        this.privacyPolicyText = findViewById(R.id.tvPrivacyPolicy);
        this.termsText = findViewById(R.id.tvTermsOfService);
    }

    public final void openUnityPlayer() {
        startActivity(new Intent(this, UnityPlayerActivity.class));
        finish();
    }

    public final void openPrivacyPolicyUrl() {
        // Sets the shared counter to 1, where MyCreationActivity's Back handling increments it.
        MyApplication.actionCount = 1;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(WebLinks.PRIVACY_POLICY_URL));
        startActivity(intent);
    }

    public final void openTermsUrl() {
        MyApplication.actionCount = 1;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(WebLinks.TERMS_URL));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Closes this activity and the ones below it in the task, so Back leaves instead of
        // returning to an earlier screen.
        finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_terms);
        bindViews();
        setupClickListeners();
    }
}
