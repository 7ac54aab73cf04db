// Stand-in for the image library's request builder (com.facebook, not served by any registry
// under this name): a request for a drawable id or a local URI; nothing is fetched.
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
    private final int drawableId;
    private final Uri uri;

    private b_2(int drawableId, Uri uri) {
        this.drawableId = drawableId;
        this.uri = uri;
    }

    public static b_2 a(int drawableId) {
        return new b_2(drawableId, null);
    }

    public static b_2 a(Uri uri) {
        return new b_2(0, uri);
    }

    public Request a() {
        return new Request(drawableId, uri);
    }

    /** The image to show: a drawable id, or a URI when one is given. */
    public static final class Request {
        public final int drawableId;
        public final Uri uri;

        Request(int drawableId, Uri uri) {
            this.drawableId = drawableId;
            this.uri = uri;
        }
    }
}
