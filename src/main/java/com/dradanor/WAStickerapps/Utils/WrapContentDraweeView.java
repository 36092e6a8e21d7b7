/*
 * Makes a Fresco drawee view take the shape of the image it loads. Every setImageURI builds a new
 * controller that carries the shared listener, and when an intermediate or final image arrives the
 * listener sets the view's aspect ratio from that image's width and height. Animated images start
 * playing on their own once loaded.
 */
package com.dradanor.WAStickerapps.Utils;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * A Fresco view that takes the aspect ratio of the image it shows, and plays animated stickers.
 */
public class WrapContentDraweeView extends SimpleDraweeView {
    /**
     * One listener shared by every controller this view builds.
     */
    private final ControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            updateViewSize(imageInfo);
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            updateViewSize(imageInfo);
        }
    };

    public WrapContentDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // Passing the old controller lets Fresco reuse it instead of building a fresh one on every
        // call.
        setController(Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setCallerContext(callerContext)
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(getController())
                .build());
    }

    private void updateViewSize(ImageInfo imageInfo) {
        // A null info or a zero height is skipped, because the height is the divisor; e.g. a 512 x
        // 256 image gives ratio 2.0, so the view's height becomes half its width.
        if (imageInfo != null && imageInfo.getHeight() > 0) {
            setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }
}
