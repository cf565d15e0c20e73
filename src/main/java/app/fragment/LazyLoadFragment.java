/*
 * Base fragment that holds back loading until the page is both shown and has a view. onViewCreated
 * and setUserVisibleHint share rootView, needsLazyLoad and isVisibleToUser, and whichever of them
 * sees a view together with a true hint calls lazyLoad once and reports visibility. resetState,
 * called from onCreate and onDestroy, arms the one-time load again.
 */
package app.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class LazyLoadFragment extends Fragment {

    public boolean isVisibleToUser;
    public boolean useCachedView;
    public boolean needsLazyLoad;
    public View rootView;

    // Called once, the first time the page is shown after its view was created
    public void lazyLoad() {

    }

    /**
     * Subclass hook. True is passed on every visible hint, even if the page was already visible,
     * while false comes only after the page had been marked visible.
     */
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the first view after resetState is kept. Later calls leave rootView as it is and
        // skip the load and visibility check.
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (needsLazyLoad) {
                    lazyLoad();
                    needsLazyLoad = false;
                }
                onVisibilityChanged(true);
                isVisibleToUser = true;
            }
        }
        super.onViewCreated(useCachedView ? rootView : view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before a view exists, super only records the hint, and onViewCreated reads it later
        // through getUserVisibleHint.
        if (rootView == null) {
            return;
        }
        if (needsLazyLoad && isVisibleToUser) {
            lazyLoad();
            needsLazyLoad = false;
        }
        if (isVisibleToUser) {
            onVisibilityChanged(true);
            this.isVisibleToUser = true;
        } else if (this.isVisibleToUser) {
            this.isVisibleToUser = false;
            onVisibilityChanged(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Arms the one-time load again and forgets the view, so the next onViewCreated runs the
     * first-show path.
     */
    public final void resetState() {
        this.needsLazyLoad = true;
        this.isVisibleToUser = false;
        this.rootView = null;
        this.useCachedView = true;
    }

}
