/*
 * Deletes a MediaStore item. When the system refuses because the app lacks access, it asks the
 * user through a system dialog started by the caller's launcher. setContext must be called before
 * deleteMedia.
 */
package app.log;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import java.util.ArrayList;
import java.util.List;

public class MediaDeleter {
    public Context context;

    public static MediaDeleter newInstance(){
        return new MediaDeleter();
    }

    /**
     * A direct delete is tried first. On Android 11 and later any SecurityException leads to
     * createDeleteRequest; on Android 10 only a RecoverableSecurityException supplies an intent;
     * on older versions the method ends silently. The user's answer reaches the launcher's
     * callback, not this method.
     */
    public void deleteMedia(ActivityResultLauncher<IntentSenderRequest> deleteImageLauncher, Uri imageUri) {
        ContentResolver resolver = context.getContentResolver();

        PendingIntent pendingIntent = null;

        try {
            resolver.delete(imageUri, null, null);
        } catch (SecurityException e) {
            // Ask the user for permission to delete media the app does not own
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                List<Uri> uriList = new ArrayList<>();
                uriList.add(imageUri);
                pendingIntent = MediaStore.createDeleteRequest(resolver, uriList);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException) {
                RecoverableSecurityException securityException = (RecoverableSecurityException) e;
                pendingIntent = securityException.getUserAction().getActionIntent();
            }

            if (pendingIntent != null) {
                IntentSender intentSender = pendingIntent.getIntentSender();
                deleteImageLauncher.launch(new IntentSenderRequest.Builder(intentSender).build());
            }
        }

    }

    /**
     * Returns this so creation and setup chain, as in newInstance().setContext(ctx).
     */
    public MediaDeleter setContext(Context context){
        this.context=context;
        return this;
    }

}
