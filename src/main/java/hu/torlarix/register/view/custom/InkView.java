package hu.torlarix.register.view.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The simplify ink view, which also tells whether a stroke has been drawn on it since it was
 * created or last cleared.
 */
public class InkView extends com.simplify.ink.InkView implements com.simplify.ink.InkView.InkListener {

    boolean viewEmpty = true;

    public InkView(Context context) {
        super(context);
        addListener(this);
    }

    public InkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addListener(this);
    }

    /**
     * Only strokes count: a bitmap put back with drawBitmap leaves the view empty.
     */
    public boolean isViewEmpty() {
        return viewEmpty;
    }

    @Override
    public void onInkDraw() {
        viewEmpty = false;
    }

    @Override
    public void onInkClear() {
        viewEmpty = true;
    }
}
