// Stand-in for the image library's controller builder (com.facebook, not served by any registry
// under this name): c() builds a controller for the request given to a(request).
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class c_2 {
    private b_2.Request request;
    private boolean flag;

    public c_2 a(b_2.Request request) {
        this.request = request;
        return this;
    }

    public c_2 a(boolean flag) {
        this.flag = flag;
        return this;
    }

    /** The old controller is replaced whole, so nothing of it is kept. */
    public c_2 a(Controller oldController) {
        return this;
    }

    public Controller c() {
        return new Controller(request);
    }

    /** Shows its request's image in a SimpleDraweeView. */
    public static final class Controller {
        public final b_2.Request request;

        Controller(b_2.Request request) {
            this.request = request;
        }
    }
}
