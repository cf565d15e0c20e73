// Stand-in for Google Mobile Ads' MediaContent (com.google.android.gms.ads): a native ad's main
// image or video.
package com.google.android.gms.ads;

public interface MediaContent {
    VideoController getVideoController();
}
