// Stand-in for the YouTube player library (see YouTubeBaseActivity): the thumbnail shows the id
// of the video it was loaded with.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Unlike the library's ImageView, this TextView always initializes successfully, and its loader's
 * setVideo just shows text and reports the thumbnail loaded at once instead of fetching an image.
 */
public class YouTubeThumbnailView extends TextView {

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, final OnInitializedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubeThumbnailView.this, new YouTubeThumbnailLoader() {
                    private OnThumbnailLoadedListener loaded;

                    @Override
                    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
                        loaded = listener;
                    }

                    @Override
                    public void setVideo(String videoId) {
                        setText("Thumbnail " + videoId);
                        if (loaded != null) loaded.onThumbnailLoaded(YouTubeThumbnailView.this, videoId);
                    }
                });
            }
        });
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }
}
