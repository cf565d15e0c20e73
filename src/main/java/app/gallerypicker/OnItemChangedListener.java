package app.gallerypicker;

import android.view.View;

/**
 * The interface definition for a callback to be invoked
 * on an image item changed.
 */
public interface OnItemChangedListener {
    /**
     * Called when an image item changed.
     *
     * @param view The view that was clicked
     * @param item The changed image item
     */
    void onItemChanged(View view, Object item);
}
