/*
 * Decides from remote config values whether to show nothing, an anchored adaptive banner or a
 * native ad, and can first draw a padded, coloured frame with loading text. Each value is read
 * through getRemoteValue, which keeps the last non-empty value in shared preferences. initialize
 * stores the activity and the three remote keys, then calls setupBanner, which sends style "1" to
 * loadBannerAd and styles "2", "3" and "4" to loadNativeAd. The loaded native ad lives in
 * companion state shared by every instance; it is reused unless the style is "4", cleared on
 * impression, and style "3" falls back to a banner when loading fails.
 */
package com.example.landscapepkmaster.customads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Display
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.example.landscapepkmaster.appliaction.MyApplication
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.pkmaster.pkfilms.R
import ads.AdConfig
import g4.AdUtils

class CustomBanner : FrameLayout {
    private lateinit var activity: Activity
    private var styleKey: String? = null
    private var adUnitKey: String? = null
    private var nativeAdUnitKey: String? = null
    private var loadingText: TextView? =
        null

    /**
     * The cast throws ClassCastException when the view is inflated with a context that is not an
     * Activity; initialize later replaces this value.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        activity = context as Activity
    }

    /**
     * If nativeAd is null, or a view id or cast does not match the layout, the exception is caught
     * and printed, and the view stays partly filled. A missing body or call to action is hidden
     * with INVISIBLE so its space stays, while a missing icon uses GONE and frees its space.
     */
    fun populateAdView(adView: NativeAdView, nativeAd: NativeAd?) {
        try {
            // Register the asset views.
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)
            adView.mediaView = adView.findViewById<View>(R.id.ad_media) as MediaView

            // Set native ad headline.
            (adView.headlineView as TextView).text = nativeAd!!.headline

            // Set media content and body.
            adView.mediaView!!.setMediaContent(nativeAd.mediaContent!!)
            if (nativeAd.body == null) {
                adView.bodyView!!.visibility = INVISIBLE
            } else {
                adView.bodyView!!.visibility = VISIBLE
                (adView.bodyView as TextView).text = nativeAd.body
            }

            // Set ad call to action button text.
            if (nativeAd.callToAction == null) {
                adView.callToActionView!!.visibility = INVISIBLE
            } else {
                adView.callToActionView!!.visibility = VISIBLE
                (adView.callToActionView as Button).text = nativeAd.callToAction
            }

            // Set the app icon.
            if (nativeAd.icon == null) {
                adView.iconView!!.visibility = GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(nativeAd.icon!!.drawable)
                adView.iconView!!.visibility = VISIBLE
            }

            // Attach video callbacks and register the native ad object with the view.
            val mediaContent = nativeAd.mediaContent!!
            val videoController = mediaContent.videoController
            if (videoController.hasVideoContent()) {
                videoController.setVideoLifecycleCallbacks(VideoCallback())
            }
            // Called last, after every asset view is registered on adView.
            adView.setNativeAd(nativeAd)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The width in dp is computed once and kept in the companion, so all banners in the process
     * share it. Example: 1080 px at density 2.75 gives 392.7, truncated to 392, minus 2 gives 390
     * dp.
     */
    private fun getAdSize(): AdSize {
        if (adWidth == 0) {
            val display: Display = activity.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            val adWidthPixels = outMetrics.widthPixels
            adWidth = (adWidthPixels / density).toInt() - 2
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    /**
     * Replacing this view before loadNativeAd changes what is shown inside the native container
     * while the ad loads.
     */
    var textView: TextView?
        get() = loadingText
        set(value) {
            loadingText = value
        }

    /**
     * Inflates a [NativeAdView], fills it from the cached native ad and shows it in [adContainer].
     */
    fun addNativeAdView(adContainer: FrameLayout) {
        // Inflate a layout and add it to the parent ViewGroup.
        val inflater = activity.layoutInflater
        val adView = inflater.inflate(R.layout.native_adapter_layout, null) as NativeAdView

        // Fill the ad view from the cached native ad.
        populateAdView(adView, nativeAd)
        adContainer.removeAllViews()
        adContainer.addView(adView)
    }

    /**
     * An empty remote value falls back to the saved copy. A non-empty one overwrites that copy, so
     * the last value seen survives while the remote source returns nothing.
     */
    fun getRemoteValue(key: String): String {
        var v = "" + MyApplication.getInstance().getRemoteString(key)
        val pref = activity.getSharedPreferences("custom_ads", Context.MODE_PRIVATE)
        if (v.length == 0) {
            v = pref.getString(key, "").toString()
        } else {
            pref.edit().putString(key, v).apply()
        }
        AdUtils.log(
            "$key banner value $v"
        )
        return v
    }

    /**
     * The frame is drawn only when the style is not "0" and the border flag is neither empty nor
     * "0". The ad is still dispatched by style even if frame setup throws.
     */
    fun setupBanner() {
        if (!AdUtils.canLoadAds()) {
            return
        }
        if (isAdOff) {
            return
        }
        val style = getRemoteValue(
            styleKey!!
        )
        val showBorder =
            "" + getRemoteValue("remote_show_banner_border")
        var dpSize = 0
        if (!style.equals("0") && showBorder.length > 0 && !showBorder.equals("0")) {
            try {
                val dpSizeStr =
                    "" + getRemoteValue("remote_show_banner_dp_size")
                if (dpSizeStr.length > 0) {
                    // A non-numeric value throws NumberFormatException, which skips the rest of
                    // the frame setup. When the size string is empty the padding is 2 dp, but
                    // dpSize stays 0, so the height gets no extra room.
                    dpSize = dpSizeStr.toInt()
                    val dp = AdConfig.dpToPx(activity, dpSize.toFloat())
                    setPadding(dp, dp, dp, dp)
                } else {
                    val dp = AdConfig.dpToPx(activity, 2f)
                    setPadding(dp, dp, dp, dp)
                }
                // If the view has no layout params yet, this throws and is caught by the catch
                // below.
                val params = layoutParams
                params.width = FrameLayout.LayoutParams.MATCH_PARENT
                val nativeHeight = 250
                val height: Int
                // Example: style "2" with dpSize 4 gives 250 + 8 = 258 dp. Other styles use the
                // adaptive banner height plus the same 8 dp, and the total is then converted to
                // pixels.
                height = if (style.equals("2")) {
                    nativeHeight + dpSize * 2
                } else {
                    getAdSize().height + dpSize * 2
                }
                params.height = AdConfig.dpToPx(activity, height.toFloat())
                loadingText = TextView(activity)
                loadingText!!.setLayoutParams(
                    LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                )
                val text =
                    "" + getRemoteValue("remote_show_banner_load_text")
                loadingText!!.setText(text)
                loadingText!!.setGravity(Gravity.CENTER)
                loadingText!!.setTextColor(Color.WHITE)
                // The text fills the frame until an ad view is added over it or replaces it.
                addView(loadingText)
                layoutParams = params
                val color = "" + getRemoteValue("remote_show_banner_border_color")
                if (color.length > 0) {
                    // A string that Color.parseColor cannot read throws. Because this is the last
                    // step, only the background colour is skipped.
                    setBackgroundColor(Color.parseColor(color))
                } else {
                    setBackgroundColor(Color.WHITE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Style "0" and any unknown value load no ad.
        when (style) {
            "1" -> loadBannerAd()
            "2", "3", "4" -> loadNativeAd(
                style
            )
        }
    }
    /**
     * Every read goes through getRemoteValue again, which may also rewrite the saved preference.
     * Ads are off when the value is empty, only whitespace, or exactly "0".
     */
    val isAdOff: Boolean
        get() {
            val adOnOff =
                "" + getRemoteValue("remote_ad_on_off")
            var off = false
            if (adOnOff.length > 0) {
                val trimmed = adOnOff.trim { it <= ' ' }
                if (trimmed.length == 0 || adOnOff.equals("0")) {
                    off = true
                }
            } else {
                off = true
            }
            return off
        }

    /**
     * This must run before setupBanner or any load method, because they force-unwrap these keys.
     */
    fun initialize(activity: Activity, styleKey: String?, adUnitKey: String?, nativeAdUnitKey: String?) {
        this.activity = activity
        this.styleKey = styleKey
        this.adUnitKey = adUnitKey
        this.nativeAdUnitKey = nativeAdUnitKey
        setupBanner()
    }

    /**
     * Each call creates a new AdView and adds it on top of the current children. With an empty
     * unit id, no id is set on the view.
     */
    fun loadBannerAd() {
        if (isAdOff) {
            return
        }
        val adView: AdView
        try {
            val id = getRemoteValue(
                adUnitKey!!
            )
            adView = AdView(activity)
            adView.setAdSize(getAdSize())
            if (id.length > 0) {
                adView.setAdUnitId(id)
            }
            removeView(adView)
            addView(adView)
            if (AdUtils.canLoadAds()) {
                adView.loadAd(AdConfig().buildAdRequest())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class VideoCallback : VideoController.VideoLifecycleCallbacks()
    /**
     * removeAllViews detaches loadingText from this banner first; otherwise adding it to
     * adContainer would fail because it already has a parent. Style "4" always asks for a fresh
     * ad, even when one is cached.
     */
    fun loadNativeAd(style: String) {
        if (isAdOff) {
            return
        }
        val id = getRemoteValue(
            nativeAdUnitKey!!
        )
        val adContainer = FrameLayout(activity)
        adContainer.setLayoutParams(
            LayoutParams(LayoutParams.MATCH_PARENT, AdConfig.dpToPx(activity, 250f))
        )
        removeAllViews()
        if (loadingText != null) {
            adContainer.addView(loadingText)
        }
        addView(adContainer)
        if (nativeAd != null && !style.equals("4")) {
            addNativeAdView(adContainer)
        } else {
            requestNativeAd(adContainer, id)
        }
    }

    fun requestNativeAd(adContainer: FrameLayout?, id: String) {
        // When an ad is cached, it is drawn into this banner itself, replacing all its children,
        // and no new request is made. A request running for another banner does not stop this one.
        if (nativeAd != null) {
            // Show the cached ad directly in this banner.
            addNativeAdView(this)
            return
        }
        isLoading = true

        val builder = AdLoader.Builder(activity, id).forNativeAd { ad: NativeAd? ->
            nativeAd = ad
            if (adContainer != null) {
                addNativeAdView(adContainer)
                isLoading = false
            }
        }
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                isLoading = false
                // The style is read again at failure time, so it reflects the current remote
                // value, not the value from setup.
                if (!styleKey.isNullOrEmpty() && styleKey!!.length > 0) {
                    val style = getRemoteValue(
                        styleKey!!
                    )
                    // Style "3" falls back to a regular banner when the native ad fails.
                    if (style == "3") {
                        loadBannerAd()
                    }
                }
            }

            // Clearing the shared cache here makes the next loadNativeAd request a new ad. The
            // view that was shown keeps its ad.
            override fun onAdImpression() {
                super.onAdImpression()
                nativeAd = null
                isLoading = false
            }
        }).build()
        if (AdUtils.canLoadAds()) {
            adLoader.loadAd(AdConfig().buildAdRequest())
        }
    }

    /**
     * One static copy serves every CustomBanner in the process, so one banner's load or impression
     * changes what the others see.
     */
    companion object {
        private var nativeAd: NativeAd? = null
        private var isLoading = false

        // Cached banner width in dp.
        private var adWidth = 0
    }
}
