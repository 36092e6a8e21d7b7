/*
 * Stand-in for the showcase-view library (not served by Maven Central): a plain overlay on the
 * activity's content, in the overlay colour, that shows the custom view and is removed on hide.
 * The target view, ring and margin are kept only for the calls' sake; no ring is drawn.
 */
package outlander.showcaseview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ShowcaseViewBuilder {
    private final Activity activity;
    private final FrameLayout overlay;

    private ShowcaseViewBuilder(Activity activity) {
        this.activity = activity;
        this.overlay = new FrameLayout(activity);
        overlay.setClickable(true);
    }

    public static ShowcaseViewBuilder init(Activity activity) {
        return new ShowcaseViewBuilder(activity);
    }

    public ShowcaseViewBuilder setTargetView(View view) {
        return this;
    }

    public ShowcaseViewBuilder setBackgroundOverlayColor(int color) {
        overlay.setBackgroundColor(color);
        return this;
    }

    public ShowcaseViewBuilder setRingColor(int color) {
        return this;
    }

    public ShowcaseViewBuilder setRingWidth(float width) {
        return this;
    }

    public ShowcaseViewBuilder setCustomViewMargin(int margin) {
        return this;
    }

    public ShowcaseViewBuilder addCustomView(View view) {
        overlay.addView(view);
        return this;
    }

    public void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
    }

    public void setClickListenerOnView(int id, View.OnClickListener listener) {
        overlay.findViewById(id).setOnClickListener(listener);
    }
}
