/*
 * Immutable set of native ad request choices made through Builder. Setters record values and
 * return the builder for chaining, and build() copies the current values into a new
 * NativeAdOptions through the package-level extract helpers. Each build() takes a snapshot, so
 * later setter calls leave earlier results untouched, though the v_2 video options object is
 * shared by reference rather than copied.
 */
package app.nativead;

import o5.v_2;

public final class NativeAdOptions {

    public final boolean requestMultipleImages;
    public final int imageOrientation;
    public final boolean returnUrlsForImages;
    public final int imageAspectRatio;
    /**
     * Null when the builder's setVideoOptions was never called.
     */
    public final v_2 videoOptions;
    public final int adChoicesPlacement;
    public final boolean disableAutoplay;

    /**
     * Private, so instances come only from Builder.build(); each field is read through the
     * matching static extract method.
     */
    private NativeAdOptions(Builder builder) {
        requestMultipleImages = Builder.extractRequestMultipleImages(builder);
        imageOrientation = Builder.extractImageOrientation(builder);
        adChoicesPlacement = Builder.extractAdChoicesPlacement(builder);
        returnUrlsForImages = Builder.extractReturnUrlsForImages(builder);
        imageAspectRatio = Builder.extractImageAspectRatio(builder);
        videoOptions = Builder.extractVideoOptions(builder);
        disableAutoplay = Builder.extractDisableAutoplay(builder);
    }


    public int getImageAspectRatio() {
        return imageAspectRatio;
    }

    public int getImageOrientation() {
        return imageOrientation;
    }

    public int getAdChoicesPlacement() {
        return adChoicesPlacement;
    }

    public v_2 getVideoOptions() {
        return videoOptions;
    }

    public boolean getReturnUrlsForImages() {
        return returnUrlsForImages;
    }

    public boolean getRequestMultipleImages() {
        return requestMultipleImages;
    }

    public final boolean getDisableAutoplay() {
        return disableAutoplay;
    }

    /**
     * Defaults apply to any setter not called: requestMultipleImages false, imageOrientation -1,
     * adChoicesPlacement 0, returnUrlsForImages false, imageAspectRatio 1, videoOptions null and
     * disableAutoplay false.
     */
    public static final class Builder {
        private boolean requestMultipleImages = false;
        private int imageOrientation = -1;
        private int adChoicesPlacement = 0;
        private boolean returnUrlsForImages = false;
        private int imageAspectRatio = 1;
        private v_2 videoOptions;

        private boolean disableAutoplay = false;

        /**
         * Package-level static readers through which the outer constructor copies each builder
         * field.
         */
        static int extractImageAspectRatio(Builder builder) {
            return builder.imageAspectRatio;
        }

        static int extractImageOrientation(Builder builder) {
            return builder.imageOrientation;
        }

        static int extractAdChoicesPlacement(Builder builder) {
            return builder.adChoicesPlacement;
        }

        static v_2 extractVideoOptions(Builder builder) {
            return builder.videoOptions;
        }

        static boolean extractReturnUrlsForImages(Builder builder) {
            return builder.returnUrlsForImages;
        }

        static boolean extractRequestMultipleImages(Builder builder) {
            return builder.requestMultipleImages;
        }

        static boolean extractDisableAutoplay(Builder builder) {
            return builder.disableAutoplay;
        }

        /**
         * Each call returns a fresh instance from the current values, so one builder can produce
         * several options objects: build(), then setImageAspectRatio(3), then build() gives ratios
         * 1 and 3.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }

        /**
         * No setter checks its argument; any int is stored as given.
         */
        public Builder setImageAspectRatio(int imageAspectRatio) {
            this.imageAspectRatio = imageAspectRatio;
            return this;
        }

        public Builder setImageOrientation(int imageOrientation) {
            this.imageOrientation = imageOrientation;
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            this.adChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public Builder setDisableAutoplay(boolean disableAutoplay) {
            this.disableAutoplay = disableAutoplay;
            return this;
        }

        public Builder setReturnUrlsForImages(boolean returnUrls) {
            this.returnUrlsForImages = returnUrls;
            return this;
        }

        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            this.requestMultipleImages = requestMultipleImages;
            return this;
        }

        public Builder setVideoOptions(v_2 videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }
    }
}
