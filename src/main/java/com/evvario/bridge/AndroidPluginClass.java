/*
 * Static methods, each taking a Context, that open the app's screens and dialogs, move finished
 * videos into the shared Movies album, and report results back to the Unity player with
 * UnitySendMessage. Many steps are posted to UnityPlayerActivity.instance's UI thread, so that
 * instance must be set before those methods run, or the call fails with a NullPointerException.
 * State is shared through static fields here (scannedPath, songDialog and the flags) and through
 * static fields of MyApplication. Ad steps follow one pattern: show the interstitial if one is
 * allowed and present, otherwise call the post-ad step directly so the flow still continues.
 */
package com.evvario.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.example.landscapepkmaster.activity.LocalMusicPagerActivity;
import com.example.landscapepkmaster.activity.MainActivity;
import com.example.landscapepkmaster.activity.MenuActivity;
import com.example.landscapepkmaster.activity.MyCreationActivity;
import com.example.landscapepkmaster.activity.ShareVideoPlayerActivity;
import com.example.landscapepkmaster.activity.TextEditAct;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.foldergallery.activity.ImageSelectionActivity;
import com.example.landscapepkmaster.foldergallery.activity.ImageSwapActivity;
import com.pkmaster.pkfilms.R;
import com.unity3d.player.UnityPlayer;

import ads.dialogs.RewardedVideoDialog;

import ads.AdConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import app.media.AudioVideoMerger;

import app.log.AppLog;
import app.log.FfmpegLoader;

import u4.AppInitializer;

import app.imaging.ImageCropper;

public class AndroidPluginClass {
    /**
     * Cleared by the back dialog's go-back and stay-here buttons; the close icon leaves it
     * unchanged.
     */
    public static boolean isBackDialogShowing = false;
    /**
     * Cleared in LoadVideo's UI-thread step before the loading dialog is dismissed.
     */
    public static boolean isVideoLoading = false;
    public static boolean watermarkRemoved = false;

    /**
     * Set by createVideo to the video's path under Movies/folderName and read by RefressGellary,
     * so that method scans whatever path the latest createVideo call stored.
     */
    public static String scannedPath="";

    public static void OpenMenuScreen(Context context) {
        AppLog.debug("TagPKFILM","OpenMenuScreen");
        context.startActivity(new Intent(context, MenuActivity.class));
    }

    public static void LuanchApp(Context context) {
        AppLog.debug("TagPKFILM","LuanchApp");
        AppLog.debug("TagAnd", "LuanchApp");
        // The start is posted to the UI thread of UnityPlayerActivity.instance, not to the given
        // context, so that instance must be non-null.
        UnityPlayerActivity.instance.runOnUiThread(new Runnable() {
            public void run() {

                Intent theIntent = new Intent(context, MainActivity.class);
                context.startActivity(theIntent);

            }
        });
    }

    public static void LuanchAppFromMainMenu(Context context) {
        AppLog.debug("TagPKFILM","LuanchAppFromMainMenu");
        AppLog.debug("TagAnd", "LuanchAppFromMainMenu");
        Intent theIntent = new Intent(context, MainActivity.class);
        // The ChangeTheme extra of 1 is what tells this launch apart from LuanchApp and
        // openHomeActivity, which pass no extras.
        theIntent.putExtra("ChangeTheme", 1);
         context.startActivity(theIntent);
    }

    public static void CallGallery(Context context, String NoOfImages) {
        AppLog.debug("TagPKFILM","CallGallery");
        Intent theIntent = new Intent(context, ImageSelectionActivity.class);
        // The count is passed on as a String; nothing here parses or checks it.
        theIntent.putExtra("NoOfImages", NoOfImages);
        context.startActivity(theIntent);
    }

    public static void ArrangePhotos(Context context) {
        AppLog.debug("TagPKFILM","ArrangePhotos");
        // The swap screen opens only when photos are queued; with an empty queue Unity's
        // "SelectImage" object is told GetNullSong and a toast is shown instead.
        if (MyApplication.queueItems.size() > 0) {
            Intent theIntent = new Intent(context, ImageSwapActivity.class);
            theIntent.putExtra("IS_FROM_PREVIEW",1);
            context.startActivity(theIntent);
        } else {
            UnityPlayer.UnitySendMessage("SelectImage", "GetNullSong", "");
            Toast.makeText(context, "Please select photos!" , Toast.LENGTH_SHORT).show();
        }

    }

    public static void MyCreation(Context context, String filter) {
        AppLog.debug("TagPKFILM","MyCreation");
        AppLog.debug("makeCallSimpleDemo", "MyCreate Called");
        AppLog.debug("TagCheck", "MyCreation");

        // A failure to delete the temporary crop images is only printed, so the state reset below
        // always runs.
        try {
            ImageCropper cropper = new ImageCropper();
            String dirName = cropper.getAppDir() + File.separator + "CropTempImg" + File.separator;
            File file = new File(dirName);
            cropper.deleteRecursive(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The three flags, the cut audio path and the photo queue are reset before the UI step is
        // posted, so a following creation starts from a clean state.
        MyApplication.videoReady = false;
        MyApplication.audioCutDone = false;
        MyApplication.mergeClaimed = false;

        MyApplication.cutAudioPath = "";

        MyApplication.queueItems.clear();

        UnityPlayerActivity.instance.runOnUiThread(new Runnable(){
            public void run() { 
                UnityPlayerActivity.instance.showBottomLayout();
                MyApplication.actionCount++;

                // Both conditions must hold to show the ad: if the interval has not elapsed, or
                // the interstitial is null, onVideoAdClosed is called directly so the post-ad step
                // still runs.
                if (AdConfig.intervalHelper.isIntervalElapsed() && MyApplication.getInstance().videoCreationInterstitial!=null) {
                    MyApplication.getInstance().videoCreationInterstitial.showAd();
                }
                else {
                    MyApplication.getInstance().onVideoAdClosed();
                }
            }
        });
    }

    public static void OpenMyCreation(Context context) {
        AppLog.debug("TagPKFILM", "OpenMyCreation");
        AppLog.info("PKF","OpenMyCreation  ");
        Intent theIntent = new Intent(context, MyCreationActivity.class);
        theIntent.putExtra("FromUnity",1);
        context.startActivity(theIntent);
    }

    public static void AddSound(Context context) {
        AppLog.debug("TagPKFILM","AddSound");
        context.startActivity(new Intent(context, LocalMusicPagerActivity.class));
    }

    public static void ShowVideoAdsFromUnity(Context context) {
        AppLog.debug("TagPKFILM","ShowVideoAdsFromUnity");
        AppLog.info("PKF","ShowVideoAdsFromUnity");

        AppLog.debug("VideoAds","ShowVideoAdsFromUnity");
        DialogFragment dialog = RewardedVideoDialog.newInstance();
        dialog.setCancelable(false);
        // The context is cast to UnityPlayerActivity to reach its fragment manager, so any other
        // context throws ClassCastException; the dialog cannot be dismissed with back because it
        // is not cancelable.
        dialog.show(((UnityPlayerActivity)context).getSupportFragmentManager(),"RewardVideoConfirmDailog");
    }

    public static void WithAudiocreateVideo(Context context, String sourceDir, String fileName) {
        AppLog.debug("TagPKFILM","WithAudiocreateVideo");
        File folder;
        File sourceFile;

        String from_path;
        String destPath;
        try {
            AppLog.debug("makeCallSimpleDemo", "WithAudiocreateVideo");
            AppLog.debug("CreateVideoWithAudio", "S1 -> " + sourceDir);
            AppLog.debug("CreateVideoWithAudio", "S2 -> " + fileName);
            // The source is the directory joined with the name, e.g. "/data/tmp" and "v.mp4" give
            // "/data/tmp/v.mp4".
            from_path = sourceDir + File.separator + fileName;

            folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.folderName);
            // mkdir creates only the last level, so this succeeds only if the Movies directory
            // already exists; its result is not checked.
            if (!folder.exists()) {
                folder.mkdir();

            }
            sourceFile = new File(from_path);

            // A failed move, on either path of moveFile, skips the scan and the success message
            // and reaches the outer catch.
            moveFile(sourceFile, folder, context);

            // A failed media scan is printed and swallowed here, so the success message below is
            // still sent.
            try {
                // Rebuilds the same Movies/folderName/fileName path that the pre-Q branch of
                // moveFile writes to.
                destPath= Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.folderName + File.separator + fileName;
                File destFile = new File(destPath);
                AppLog.error("isVideoExist", destFile.exists() + "  " + destPath);

                String[] arr = new String[]{destPath};
                MediaScannerConnection.scanFile(context, arr, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri)
                            {
                                AppLog.info("ExternalStorage", "Scanned " + destPath + ":");
                                AppLog.info("ExternalStorage", "-> uri=" + uri);
                            }
                        });
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            UnityPlayer.UnitySendMessage("ShowToast","addAudioSuccess", "1");

        } catch (IOException e) {
            AppLog.debug("CopyFinalVideo", "Exception Video : " + e.getMessage());
            e.printStackTrace();
            UnityPlayer.UnitySendMessage("addAudio", "addAudioFail", "0");
        }

    }



    public static void RefressGellary(Context context, String oldaudiovideoacc) {
        AppLog.debug("TagPKFILM","RefressGellary");

        try {
            // The scan only logs the path and the resulting uri when it completes; nothing else is
            // done with them.
            String[] arr = new String[]{scannedPath};
                MediaScannerConnection.scanFile(context, arr, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri)
                            {
                                AppLog.info("ExternalStorage", "Scanned " + path + ":");
                                AppLog.info("ExternalStorage", "-> uri=" + uri);
                            }
                        });
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    public static void backDialog(Context context) {
        AppLog.debug("TagPKFILM","backDialog");
        AppLog.debug("ShowBackDialog", "Show Dialog Back Unity");
        // Counted before the dialog is shown, and each button press below counts again.
        MyApplication.actionCount++;
        showExitFromPreviewDialog(context);
    }

    private static void showExitFromPreviewDialog(final Context context) {
        AppLog.debug("ShowBackDialog", "Dialog Show");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,R.style.MyAlertDialogAppCompatStyle);
        // Not cancelable, so the back key and outside touches do not close it; only the two
        // buttons and the close icon do.
        alertDialog.setCancelable(false);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.dialog_back_from_preview, null);
        alertDialog.setView(promptView);
        final Dialog dialog = alertDialog.create();
        // The window exists only after create(), so the transparent background is set between
        // create and show, letting the inflated layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Typeface myFont = AppInitializer.loadTypeface(context, "Poppins_Regular.ttf");

        TextView txtChange = (TextView) promptView.findViewById(R.id.tvChangeDiscard);
        TextView tvTitle = (TextView) promptView.findViewById(R.id.tvTitle);
        androidx.appcompat.widget.AppCompatButton btn_exit = (androidx.appcompat.widget.AppCompatButton) promptView.findViewById(R.id.btnGoBack);
        androidx.appcompat.widget.AppCompatButton btn_stay_here = (androidx.appcompat.widget.AppCompatButton) promptView.findViewById(R.id.btnStayHere);
        ImageView ivClose = (ImageView) promptView.findViewById(R.id.ivClose);
        txtChange.setTypeface(myFont);
        btn_exit.setTypeface(myFont);
        btn_stay_here.setTypeface(myFont);
        tvTitle.setTypeface(myFont);
        // The ad-or-goBack step is posted to the UI thread and the dialog is dismissed right away,
        // before that step runs.
        btn_exit.setOnClickListener(view -> {
            isBackDialogShowing = false;


            UnityPlayerActivity.instance.runOnUiThread(new Runnable() {
                public void run() {
                    MyApplication.actionCount++;

                    AdConfig.AdIntervalHelper intervalHelper = AdConfig.intervalHelper;
                    AppLog.debug("TagTest", "Interval->" + intervalHelper.isIntervalElapsed());
                    AppLog.debug("TagTest", "customInterstitialAds->" + UnityPlayerActivity.instance.interstitialAdManager);

                    // Same pattern when leaving preview: if no ad is shown, goBack is called
                    // directly so the post-ad step still runs.
                    if (intervalHelper.isIntervalElapsed() && UnityPlayerActivity.instance.interstitialAdManager!=null) {
                        UnityPlayerActivity.instance.interstitialAdManager.showAd();
                    }
                    else {
                        UnityPlayerActivity.instance.goBack();
                    }
                }
            });
            dialog.dismiss();
        });

        // Tells Unity's "SelectImage" object StayHere so the scene can resume preview.
        btn_stay_here.setOnClickListener(view -> {
            MyApplication.actionCount++;
            isBackDialogShowing = false;
            UnityPlayer.UnitySendMessage("SelectImage", "StayHere", "");
            dialog.dismiss();

        });
        // The close icon only counts the action and dismisses; it neither clears
        // isBackDialogShowing nor notifies Unity.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.actionCount++;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void createVideo(Context context, String songPath, String videoDir, String videoName) {
        AppLog.debug("TagPKFILM","createVideo");
        AppLog.info("PKF","createVideo  ");
        AppLog.info("VideoTimeXYZ","createVideo  ");
        try {
            String videoPath = videoDir + File.separator + videoName;
            // Built from videoName alone, not videoDir, so it names the copy in Movies/folderName
            // that RefressGellary later scans, e.g. "a.mp4" gives Movies/folderName/a.mp4 under
            // external storage.
            scannedPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.folderName + File.separator + videoName;
            AppLog.debug("AndroidPlugibClass", "RefressGellary : "   + videoPath);
            String[] arr = new String[]{videoPath};
            MediaScannerConnection.scanFile(context, arr, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri)
                        {
                            AppLog.info("ExternalStorage", "Scanned " + path + ":");
                            AppLog.info("ExternalStorage", "-> uri=" + uri);
                        }
                    });

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // Runs even if the scan above threw, since it sits outside the try. The recorded video is
        // videoDir joined with videoName, e.g. "/x/out" and "a.mp4" give "/x/out/a.mp4".
        AudioVideoMerger.addAudioAsync(context, songPath, videoDir + File.separator + videoName, videoName, "");
    }

    /**
     * Moves the file into Movies/folderName. From Android Q on, it goes through a MediaStore entry
     * with a relative path; on older versions it copies to a direct path and registers that path.
     * Any failure reaches the caller as an IOException.
     */
    private static void moveFile(File from_path, File to_path, Context context) throws IOException {

        AppLog.debug("TagPKFILM","moveFile");
        AppLog.debug("makeCallSimpleDemo", "moveFile");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            try {
                ContentValues videoDetails = new ContentValues();
                videoDetails.put(MediaStore.DownloadColumns.DISPLAY_NAME, from_path.getName());
                videoDetails.put(MediaStore.DownloadColumns.MIME_TYPE, "video/*");
                videoDetails.put(MediaStore.DownloadColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + MyApplication.folderName);


                // If insert returns null, opening the descriptor below fails, and the null check
                // in the catch skips the delete.
                Uri uri  = context.getContentResolver().insert(MediaStore.Video.Media.getContentUri("external"), videoDetails);

                // Mode "rwt" opens the new media entry for writing and truncates it, so no stale
                // bytes remain past the copied length. A failed copy closes all three on its way
                // to the catch.
                try (FileInputStream fis = new FileInputStream(from_path);
                     ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri , "rwt");
                     FileOutputStream outputStream = new FileOutputStream(pfd.getFileDescriptor())) {

                    FileChannel src = fis.getChannel();
                    FileChannel dest = outputStream.getChannel();

                    // The whole source, from offset 0 to its size, is copied in one transfer into
                    // the media entry's descriptor.
                    src.transferTo(0, src.size(), dest);

                    fis.close();
                    outputStream.flush();
                    outputStream.close();
                    pfd.close();

                    // The source is deleted only after the copy has finished, which makes the copy
                    // a move.
                    if(from_path.exists()){
                        from_path.delete();

                        AppLog.error("isFileExist", from_path.exists() + "");
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A failed copy takes its empty media entry away and is passed on.
                    if (uri != null) context.getContentResolver().delete(uri, null, null);
                    throw new IOException(e);
                }

                // The same ContentValues is reused, so clearing it first makes the update change
                // only IS_PENDING.
                videoDetails.clear();


                // This update runs only after a copy that succeeded.
                videoDetails.put(MediaStore.Video.Media.IS_PENDING,0);
                context.getContentResolver().update(uri,videoDetails,null,null);

                AppLog.error("moveFile", "File created successfully");

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                AppLog.error("moveFile", "Fail to create file");
                throw new IOException(ex);
            }

        }
        else {
            FileChannel outputChannel = null;
            FileChannel inputChannel = null;

            // Movies and then the album directory are created one level at a time, because mkdir
            // does not create parents.
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_MOVIES);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdir();
            }
            AppLog.error("moveFile", mediaStorageDir.getAbsolutePath() + "  " + mediaStorageDir.exists());
            File album = new File(Environment.getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.folderName);
            if (!album.exists()) {
                album.mkdir();
            }
            AppLog.error("moveFile", album.getAbsolutePath() + "  " + album.exists());
            ContentValues values = new ContentValues(7);
            String destination = "";
            destination = Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_MOVIES + File.separator
                    + MyApplication.folderName + File.separator + from_path.getName();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, from_path.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
            // The DATA column carries the absolute destination path, and the row is inserted
            // before any bytes are written there.
            values.put(MediaStore.MediaColumns.DATA, destination);

            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            try {
                // FileOutputStream creates the destination or truncates an existing file of the
                // same name.
                outputChannel = new FileOutputStream(destination).getChannel();
                inputChannel = new FileInputStream(from_path).getChannel();
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                // Closed early so the source can be deleted; the finally block closes it again,
                // which has no effect on a channel that is already closed.
                inputChannel.close();
                from_path.delete();
            } finally {
                if (inputChannel != null) inputChannel.close();
                if (outputChannel != null) outputChannel.close();
            }
        }
    }

    public static void resetSound(Context context) {
        AppLog.debug("TagPKFILM","resetSound");
        // Only the static selection is reset; no screen is opened and Unity is not notified.
        LocalMusicPagerActivity.currentSongId = -1;
    }

    public static void rateApp(Context context) {

        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, e.g. when rateApp is
        // called from the rate dialog's listener.
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_SHORT).show();
        }
    }

    public static void AfterAdsDoneAction(Context context) {
        AppLog.debug("TagPKFILM","AfterAdsDoneAction");
        AppLog.info("PKF","AfterAdsDoneAction");

        Intent videoIntent = new Intent(context, ShareVideoPlayerActivity.class);
        Bundle bundle = new Bundle();

        // here we have to send another argument which tell us that  its coming from preview screen or MyCreation screen
        bundle.putBoolean("is_from_preview", true);
        // The bundle is nested under "video_info" rather than put as separate extras, so the
        // receiving screen must read it from that key.
        bundle.putInt("video_index", 0);
        videoIntent.putExtra("video_info", bundle);
        context.startActivity(videoIntent);
    }

    public static void HideSongDialog(final Context context) {
        AppLog.debug("TagPKFILM","HideSongDialog");
        AppLog.debug("TagSongDialog", "HideSongDialog");
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if(songDialog!=null) {
                        songDialog.dismissSongDialog(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.debug("AndroidPlugibClass", "Ex : " + e.getMessage());
                }
            }
        });
    }

    /**
     * Replaced on every ShowSongDialog call and never reset to null here, so HideSongDialog acts
     * on the most recently created instance.
     */
    public static ImageCropper songDialog;

    public static void ShowSongDialog(final Context context) {
        AppLog.debug("TagPKFILM","ShowSongDialog");
        AppLog.debug("TagSongDialog", "ShowSongDialog");
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // A new instance is made on each call, and the dialog is shown from the UI
                    // thread of the given Activity.
                    songDialog = new ImageCropper();
                    songDialog.showSongCropDialog(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.debug("AndroidPlugibClass", "Ex : " + e.getMessage());
                }
            }
        });
    }

    public static void EditInput(Context context, String json) {
        AppLog.debug("TagPKFILM","EditInput");

        Intent theIntent = new Intent(context, TextEditAct.class);
        theIntent.putExtra("JsonStr", json);
        context.startActivity(theIntent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_down);
    }

    public static void showRateAlertDialog(final Context context) {
        AppLog.debug("TagPKFILM","showRateAlertDialog");
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AppAlertDialogExit);
        alertDialog.setCancelable(false);
        // Three buttons: Rate Us calls rateApp, No only closes the dialog, and Exit finishes
        // UnityPlayerActivity.instance whatever context was passed.
        alertDialog.setTitle("Exit")
        .setMessage("Hope you like PK Film, Please take a momment to rate us")
                .setPositiveButton("Rate Us", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        rateApp(context);
                    }
                })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .setNeutralButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UnityPlayerActivity.instance.finish();
            }
        }).show();
    }



    public static void sendHeightFromUnity(Context context, final float heightPercentage){
        AppLog.debug("TagPKFILM","heightPercentage->"+heightPercentage);
        UnityPlayerActivity.instance.runOnUiThread(new Runnable(){
            public void run() {
                // The float is passed on unchanged; it is final so the runnable can capture it.
                UnityPlayerActivity.instance.updateAndroidViewLayout(heightPercentage);
            }
        });
    }

    public static void hideAndroidview(Context context){
        ((Activity) context).runOnUiThread(new Runnable(){
            public void run() {
                UnityPlayerActivity.instance.hideAndroidViews();
            }
        });
    }
    public static void showAndroidview(Context context){
        ((Activity) context).runOnUiThread(new Runnable(){
            public void run() {
                UnityPlayerActivity.instance.showAndroidViews();
            }
        });
    }

    public static void LoadVideo(Context context, String videoName) {
        AppLog.debug("TagPKFILM","LoadVideo");
        AppLog.info("PKF","LoadVideo path "+videoName);
        try {

            // Temporary crop images and captured files are removed first; failures are only
            // printed, so the UI step below is posted anyway.
            String cropTempImgPath = MyApplication.pkFilmPath + File.separator + "CropTempImg" + File.separator;
            File file = new File(cropTempImgPath);
            MyApplication.getInstance().deleteRecursive(file);
            MyApplication.getInstance().deleteCapturedFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((Activity) context).runOnUiThread(new Runnable(){
            public void run() {
                isVideoLoading = false;
                FfmpegLoader.dismissDialog();
                UnityPlayerActivity.instance.showBottomLayout();

                MyApplication.actionCount++;

                // As in MyCreation, a missing interstitial or an interval that has not elapsed
                // leads straight to onVideoAdClosed.
                if (AdConfig.intervalHelper.isIntervalElapsed() && MyApplication.getInstance().videoCreationInterstitial!=null) {
                    MyApplication.getInstance().videoCreationInterstitial.showAd();
                }
                else {
                    MyApplication.getInstance().onVideoAdClosed();
                }
            }
        });
    }

    public static void loadAd(Context context) {

        AppLog.debug("TagPKFILM","loadAd");
        AppLog.debug("TagAds", "Load Save Ad");

        UnityPlayerActivity.instance.runOnUiThread(new Runnable(){
            public void run() {
                // Hides the bottom layout while the ad loads; MyCreation and LoadVideo show it
                // again on their UI-thread steps.
                UnityPlayerActivity.instance.hideBottomLayout();
                MyApplication.getInstance().loadVideoCreationAd();
            }
        });
    }

    public static void openHomeActivity(Context context) {
        AppLog.debug("TagTest","openHomeActivity");

        // Unlike LuanchAppFromMainMenu, this start passes no ChangeTheme extra.
        MyApplication.actionCount++;
        context.startActivity(new Intent(context, MainActivity.class));
    }

    public static void prepareSongForCreateVideo(Context context, String songPath, String videoName, String output, String videoDuration, String fromSdcard) {
        AppLog.debug("TagPKFILM","prepareSongForCreateVideo");
        AppLog.debug("TagUnityMethod", "prepareSongForCreateVideo");
        AppLog.debug("TagUnityMethod", "fromSdcard->"+fromSdcard);
        ((UnityPlayerActivity)context).runOnUiThread(new Runnable(){
            public void run() {
                try {
                    UnityPlayerActivity.llBottom.setVisibility(View.GONE);

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    AppLog.debug("Error", "Ex : " +   ex.getMessage());

                }
            }
        });
        // Runs on the caller's thread right away and does not wait for the posted hide of
        // bottomLayout. String.valueOf turns a null videoDuration into the text "null".
        AudioVideoMerger.cutAndAddAudio(context, songPath, videoName, output, fromSdcard,String.valueOf(videoDuration));
    }
}
