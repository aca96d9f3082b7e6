/*
 * Maps shared-element names to thumbnail views when the gallery is the exiting side of a scene
 * transition. Each name is looked up through the ThumbnailFragment given to the builder, and the
 * builder only stores that fragment and passes it to the constructor on build.
 */
package com.velvoro.filter.soda.ui.gallery.selection;

import android.support.v4.app.SharedElementCallback;
import android.view.View;

import com.velvoro.filter.soda.ui.gallery.thumbnail.ThumbnailFragment;

import java.util.List;
import java.util.Map;

/**
 * 갤러리에서 나갈 때 공유 요소 이름을 썸네일 화면의 사진 뷰와 연결하는 콜백.
 *
 */
public class ExitSharedTransition extends SharedElementCallback {
    private static final String TAG = "ExitSharedTransition";

    private ThumbnailFragment transitionRoleFragment;

    ExitSharedTransition(ThumbnailFragment transitionRoleFragment) {
        this.transitionRoleFragment = transitionRoleFragment;
    }

    public static ExitSharedTransitionBuilder createBuilder() {
        return new ExitSharedTransitionBuilder();
    }

    /**
     * The fragment resolves each requested name. Names for which it returns null are not added,
     * and any entries already in the map are kept or overwritten rather than removed.
     */
    @Override
    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {

        for (String name : names) {
            View view = transitionRoleFragment.getPictureView(name);

            if (view != null) {
                sharedElements.put(name, view);
            }
        }
    }

    public static class ExitSharedTransitionBuilder {
        private ThumbnailFragment transitionRoleFragment;

        ExitSharedTransitionBuilder() {}

        public ExitSharedTransitionBuilder withThumbnailFragment(ThumbnailFragment transitionRoleFragment) {
            this.transitionRoleFragment = transitionRoleFragment;
            return this;
        }

        /**
         * withThumbnailFragment must be called first; otherwise the callback holds a null fragment
         * and onMapSharedElements throws on first use.
         */
        public ExitSharedTransition build() {
            return new ExitSharedTransition(transitionRoleFragment);
        }

        @Override
        public String toString() {
            return "ExitSharedTransition.ExitSharedTransitionBuilder(transitionRoleFragment=" + transitionRoleFragment + ")";
        }
  }
}
