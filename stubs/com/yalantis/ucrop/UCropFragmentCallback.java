// Stand-in for uCrop's UCropFragmentCallback (the uCrop library is not served here): how the
// stand-in UCropFragment reports to its activity.
package com.yalantis.ucrop;

public interface UCropFragmentCallback {
    /**
     * True while a crop is being made, false once it is done.
     */
    void loadingProgress(boolean showLoader);

    /**
     * The crop's outcome: RESULT_OK with the output uri, or UCrop.RESULT_ERROR with the error.
     */
    void onCropFinish(UCropFragment.UCropResult result);
}
