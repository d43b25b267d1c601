/*
 * Stand-in for Play services' com.google.android.gms.cast.MediaInfo, written from its callers
 * (CastUtils.buildMediaInfo, CastTask, MainActivity, the cast stand-ins): the media sent to a cast
 * device. Its Builder's field a is the MediaInfo it builds.
 */
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private int streamType;
    private String contentType;
    private MediaMetadata metadata;

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getContentType() {
        return contentType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public static class Builder {
        public final MediaInfo a;

        public Builder(String contentId) {
            a = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            a.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            a.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            a.metadata = metadata;
            return this;
        }
    }
}
