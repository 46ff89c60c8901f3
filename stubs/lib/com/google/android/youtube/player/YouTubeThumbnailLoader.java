// Stand-in for the YouTube player library (see YouTubeBaseActivity).
package com.google.android.youtube.player;

/**
 * The library's loader also has release, next and previous.
 */
public interface YouTubeThumbnailLoader {

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    void setVideo(String videoId);

    enum ErrorReason {
    }

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }
}
