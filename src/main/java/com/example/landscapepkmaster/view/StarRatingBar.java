/*
 * setOnRatingBarChangeListener wraps this file's listener type in the platform RatingBar listener,
 * so callers receive the StarRatingBar itself, with rating and fromUser passed through unchanged.
 */
package com.example.landscapepkmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatRatingBar;

/*
 *  StarRatingBar: a row of stars the user taps or drags to rate. The listener hears every change,
 *  fromUser false for a setRating call.
 */

public class StarRatingBar extends AppCompatRatingBar
{
    /**
     * Same shape as the platform listener, but typed with StarRatingBar.
     */
    public interface OnRatingBarChangeListener
    {
        void onRatingChanged(StarRatingBar starRatingBar, float rating, boolean fromUser);
    }

    public StarRatingBar(Context context)
    {
        super(context);
    }

    public StarRatingBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StarRatingBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRatingBarChangeListener(final OnRatingBarChangeListener listener)
    {
        // Null clears the platform listener instead of wrapping a null one, which would throw on
        // the next change.
        super.setOnRatingBarChangeListener(listener == null ? null : new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // StarRatingBar.this is the same object as ratingBar, only typed as this subclass.
                listener.onRatingChanged(StarRatingBar.this, rating, fromUser);
            }
        });
    }
}
