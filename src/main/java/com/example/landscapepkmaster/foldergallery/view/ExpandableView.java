/*
 * Shows a collapsible strip of the images in MyApplication.selectedImages, with a state icon or a
 * count badge as its handle. initView inflates the layout, sizes the list from the screen width
 * and dimension resources, and wires a click on the drawer area to animateToggle. The expanded
 * flag changes only when a toggle animation ends, and updateCountView, updateStateIcon and
 * updateRecyclerWidth each read it together with the shared selection list to choose which of the
 * icon, count, list or empty text is shown. Through onImageAdded and onImageRemoved, it refreshes
 * the count and the list width as the selection changes.
 */
package com.example.landscapepkmaster.foldergallery.view;

import a.s.e.c_2;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.common.app.gallery.adapter.SelectedImageAdapter;
import base.common.app.gallery.listener.OnImageChangeListener;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.pkmaster.pkfilms.R;

import java.util.ArrayList;

public class ExpandableView extends RelativeLayout implements OnImageChangeListener {
    public SelectedImageAdapter adapter;
    public MyApplication application;
    public Context context;
    /**
     * True while the strip is open; changed only through setExpanded at the end of a toggle
     * animation, so it keeps its old value while an animation runs.
     */
    public boolean expanded;
    public TextView countText;
    public LinearLayout itemsLayout;
    public TextView noResourceText;
    public RecyclerView recyclerView;
    public ImageView stateImage;
    /**
     * Widest the list may grow, in pixels; stays 0 if the real display metrics cannot be read.
     */
    public int maxWidth;
    /**
     * Pixel size from photo_select_height, counted as the width of one list item and tripled for
     * the empty-state width.
     */
    public int selectHeight;

    public ExpandableView(Context context) {
        super(context);
        new ArrayList<>();
        this.expanded = false;
        this.context = context;
        this.initView();
    }

    public ExpandableView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        new ArrayList<>();
        this.expanded = false;
        this.context = context;
        this.initView();
    }

    public ExpandableView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        new ArrayList<>();
        this.expanded = false;
        this.context = context;
        this.initView();
    }

    // Reads the full display size, including system decorations, via reflection
    public static DisplayMetrics getRealDisplayMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            // getRealMetrics is looked up and invoked by reflection; any failure is printed and
            // null is returned, so callers must check for null as initView does.
            Class.forName("android.view.Display").getMethod("getRealMetrics", new Class[]{DisplayMetrics.class}).invoke(display, new Object[]{displayMetrics});
            return displayMetrics;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Static accessors let the anonymous listeners read and write this view's state; setExpanded
     * returns the value it stored.
     */
    public static boolean isExpanded(ExpandableView expandableView) {
        return expandableView.expanded;
    }

    public static boolean setExpanded(ExpandableView expandableView, boolean expanded) {
        expandableView.expanded = expanded;
        return expanded;
    }

    public static RecyclerView getRecyclerView(ExpandableView expandableView) {
        return expandableView.recyclerView;
    }

    public static TextView getNoResourceText(ExpandableView expandableView) {
        return expandableView.noResourceText;
    }

    @Override
    public void onImageAdded() {
        this.updateCountView();
        animateStateImage();
        this.updateRecyclerWidth();
        // Scrolls to the last position of the selection, read after the listener fires.
        this.recyclerView.scrollToPosition(MyApplication.selectedImages.size() - 1);
        Log.e("imgListener", "add");
    }

    /**
     * The argument is the current state, not the target: false opens the strip and true closes it.
     * On open, the list or the empty text is chosen from the selection size before the pop-in
     * starts, and expanded becomes true only when it ends; on close, both views are hidden and
     * expanded becomes false once the pop-out ends. Either way the state icon is refreshed
     * afterwards.
     */
    public void animateToggle(boolean expanded) {
        Animation animation;
        Animation.AnimationListener animationListener;
        if (!expanded) {
            if (MyApplication.selectedImages.size() <= 0) {
                this.recyclerView.setVisibility(8);
                this.noResourceText.setVisibility(0);
            } else {
                this.recyclerView.setVisibility(0);
                this.noResourceText.setVisibility(8);
            }
            animation = AnimationUtils.loadAnimation(this.context, R.anim.pop_left_in);
            animation.setInterpolator(new LinearInterpolator());
            animationListener = new Animation.AnimationListener(){

                @Override
                public void onAnimationEnd(Animation animation) {
                    ExpandableView.setExpanded(ExpandableView.this, true);
                    ExpandableView.this.updateStateIcon();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            };
        } else {
            animation = AnimationUtils.loadAnimation(this.context, R.anim.pop_left_out);
            animation.setInterpolator(new LinearInterpolator());
            animationListener = new Animation.AnimationListener(){

                @Override
                public void onAnimationEnd(Animation animation) {
                    ExpandableView.getRecyclerView(ExpandableView.this).setVisibility(8);
                    ExpandableView.getNoResourceText(ExpandableView.this).setVisibility(8);
                    ExpandableView.setExpanded(ExpandableView.this, false);
                    ExpandableView.this.updateStateIcon();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            };
        }
        animation.setAnimationListener(animationListener);
        this.itemsLayout.startAnimation(animation);
    }

    @Override
    public void onImageRemoved() {
        this.updateCountView();
        this.updateRecyclerWidth();
        Log.e("imgListener", "remove");
    }

    public final void animateStateImage() {
        // When open, zoom_in plays on the state icon; when closed, it plays on the count badge,
        // which is what updateCountView shows while closed with images selected.
        if (this.expanded) {
            this.stateImage.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.zoom_in));
        } else {
            this.countText.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.zoom_in));
        }
    }

    public final void initView() {
        this.application = MyApplication.getInstance();
        // getDimension returns pixels, and the int cast drops any fraction.
        this.selectHeight = (int)this.context.getResources().getDimension(R.dimen.photo_select_height);
        int dimension = (int)this.context.getResources().getDimension(R.dimen.photo_draw_width);
        DisplayMetrics realDisplayMetrics = ExpandableView.getRealDisplayMetrics((Activity)this.context);
        if (realDisplayMetrics != null) {
            // The list may take two thirds of the real screen width minus photo_draw_width; for a
            // 1080 px screen and a 100 px dimension, that is 2*1080/3 - 100 = 620. With null
            // metrics, maxWidth stays 0.
            this.maxWidth = 2 * realDisplayMetrics.widthPixels / 3 - dimension;
        }
        View view = View.inflate(this.getContext(), R.layout.popup_window_select, this);
        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.popup_layout);
        this.itemsLayout = (LinearLayout)view.findViewById(R.id.items_layout);
        this.noResourceText = (TextView)view.findViewById(R.id.no_resource);
        this.countText = (TextView)view.findViewById(R.id.text_count);
        this.recyclerView = (RecyclerView)view.findViewById(R.id.recycler_select);
        RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.drawer_layout);
        this.stateImage = (ImageView)view.findViewById(R.id.image_state);
        // The recycler's params are cast to FrameLayout.LayoutParams. That same object is widened
        // to three item sizes and also given to the empty text, so both share one params instance
        // and one width.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.recyclerView.getLayoutParams();
        layoutParams.width = this.selectHeight * 3;
        this.noResourceText.setLayoutParams(layoutParams);
        this.adapter = new SelectedImageAdapter(this.context, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        linearLayoutManager.k(0);
        linearLayoutManager.b(true);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setItemAnimator(new c_2());
        this.recyclerView.setAdapter(this.adapter);
        this.updateStateIcon();
        this.updateRecyclerWidth();
        relativeLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ExpandableView.this.animateToggle(ExpandableView.isExpanded(ExpandableView.this));
            }
        });
    }

    public final void updateCountView() {
        // The count badge shows only while closed with at least one image; otherwise the state
        // icon shows. A maxImageCount of 50 shows the bare count, and any other limit shows
        // count/limit, so 3 of 20 gives "3/20".
        if (!this.expanded && MyApplication.selectedImages.size() != 0) {
            TextView textView;
            StringBuilder stringBuilder;
            if (MyApplication.maxImageCount == 50) {
                textView = this.countText;
                stringBuilder = new StringBuilder();
                stringBuilder.append(MyApplication.selectedImages.size());
                stringBuilder.append("");
            } else {
                textView = this.countText;
                stringBuilder = new StringBuilder();
                stringBuilder.append(MyApplication.selectedImages.size());
                stringBuilder.append("/");
                stringBuilder.append(MyApplication.maxImageCount);
            }
            textView.setText(stringBuilder.toString());
            this.stateImage.setVisibility(8);
            this.countText.setVisibility(0);
            return;
        }
        this.stateImage.setVisibility(0);
        this.countText.setVisibility(8);
    }

    /**
     * Three cases: with no images the icon shows in its normal or close form depending on
     * expanded; with images while closed the count shows and the icon is made invisible but keeps
     * its space; with images while open the count text is set but hidden and the close icon shows.
     */
    public void updateStateIcon() {
        int imageRes;
        ImageView imageView;
        int size = MyApplication.selectedImages.size();
        if (size <= 0) {
            this.countText.setVisibility(8);
            this.stateImage.setVisibility(0);
            if (!this.expanded) {
                imageView = this.stateImage;
                imageRes = R.drawable.album_box_state_normal;
            } else {
                imageView = this.stateImage;
                imageRes = R.drawable.album_box_state_close_normal;
            }
            imageView.setImageResource(imageRes);
            return;
        }
        if (!this.expanded) {
            TextView textView;
            StringBuilder stringBuilder;
            if (MyApplication.maxImageCount == 50) {
                textView = this.countText;
                stringBuilder = new StringBuilder();
                stringBuilder.append(MyApplication.selectedImages.size());
                stringBuilder.append("");
            } else {
                textView = this.countText;
                stringBuilder = new StringBuilder();
                stringBuilder.append(MyApplication.selectedImages.size());
                stringBuilder.append("/");
                stringBuilder.append(MyApplication.maxImageCount);
            }
            textView.setText(stringBuilder.toString());
            this.countText.setVisibility(0);
            this.stateImage.setVisibility(4);
            return;
        }
        TextView textView;
        StringBuilder stringBuilder;
        if (MyApplication.maxImageCount == 50) {
            textView = this.countText;
            stringBuilder = new StringBuilder();
            stringBuilder.append(MyApplication.selectedImages.size());
            stringBuilder.append("");
        } else {
            textView = this.countText;
            stringBuilder = new StringBuilder();
            stringBuilder.append(MyApplication.selectedImages.size());
            stringBuilder.append("/");
            stringBuilder.append(MyApplication.maxImageCount);
        }
        textView.setText(stringBuilder.toString());
        this.countText.setVisibility(8);
        this.stateImage.setVisibility(0);
        imageView = this.stateImage;
        imageRes = R.drawable.album_box_state_close_normal;
        imageView.setImageResource(imageRes);
    }

    public void updateRecyclerWidth() {
        // With no images the list is held at three item widths, and while open the empty text
        // takes the list's place.
        if (MyApplication.selectedImages.size() == 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.recyclerView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = this.selectHeight * 3;
                this.recyclerView.setLayoutParams(layoutParams);
            }
            if (this.expanded) {
                this.noResourceText.setVisibility(0);
                this.recyclerView.setVisibility(8);
            }
            return;
        }
        if (this.expanded) {
            this.noResourceText.setVisibility(8);
            this.recyclerView.setVisibility(0);
        }
        // A null params object leaves the width untouched.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.recyclerView.getLayoutParams();
        // Cap the list width once the items no longer fit; otherwise wrap content
        if (this.maxWidth <= MyApplication.selectedImages.size() * this.selectHeight) {
            if (layoutParams == null) return;
            // With maxWidth 620 and selectHeight 100, six images (600) wrap to their content while
            // seven (700) are capped at 620.
            layoutParams.width = this.maxWidth;
        } else {
            if (layoutParams == null) return;
            layoutParams.width = -2;
        }
        this.recyclerView.setLayoutParams(layoutParams);
    }

    /**
     * Returns the state icon view, not an image from the selection.
     */
    public View getImageView() {
        return this.stateImage;
    }

    public OnImageChangeListener getListener() {
        return this;
    }

}
