// Stand-in for the image library's image view (com.facebook, not served by any registry under
// this name): shows a controller's drawable id, or its local URI through setImageURI.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

public class SimpleDraweeView extends ImageView {
    private c_2.Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2.Controller getController() {
        return controller;
    }

    public void setController(c_2.Controller controller) {
        this.controller = controller;
        // Sets the image at once, unlike Fresco, which loads it later through its pipeline.
        if (controller.request.uri != null) {
            setImageURI(controller.request.uri);
        } else {
            setImageResource(controller.request.drawableId);
        }
    }
}
