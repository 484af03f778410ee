/*
 * resetCropRect derives imageRect and a starting cropRect from the bitmap and the view size, and
 * runs again on each new bitmap or size change. A gesture works in three steps: ACTION_DOWN
 * decides which edges it holds by setting the four drag flags, ACTION_MOVE moves those edges by
 * the finger's delta within clamps, and ACTION_UP or ACTION_CANCEL clears them. onDraw only paints
 * the current rectangles. getCroppedImage maps cropRect back to bitmap pixels by the ratio of
 * bitmap width to imageRect width.
 */
package hu.torlarix.register.lib.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop frame over it. Dragging near an edge or a
 * corner of the frame moves that edge or corner; dragging inside it moves the whole frame.
 */
public class CropImageView extends View {

    /**
     * ON draws the rule-of-thirds lines inside the frame.
     */
    public enum Guidelines {OFF, ON}

    Bitmap bitmap;
    Guidelines guidelines = Guidelines.OFF;

    /**
     * Where the bitmap is drawn and where the crop frame is, both in view coordinates. The frame
     * always stays inside the image.
     */
    RectF imageRect = new RectF();
    RectF cropRect = new RectF();

    /**
     * Colors and stroke widths are set in init.
     */
    Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint dimPaint = new Paint();
    /**
     * Smooths the bitmap while it is scaled into imageRect.
     */
    Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * How near to an edge a touch grabs it. The frame's minimum size is larger than twice this,
     * so a touch never grabs two opposite edges.
     */
    float touchSlop;
    /**
     * In pixels; a dragged edge cannot come closer than this to its opposite edge.
     */
    float minCropSize;

    /**
     * Set on ACTION_DOWN for the whole gesture; all four true means the frame moves without
     * resizing.
     */
    boolean dragLeft, dragTop, dragRight, dragBottom;
    /**
     * Each ACTION_MOVE applies only the delta since the previous event.
     */
    float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // At density 2, the slop is 48 px and the minimum size 128 px.
        touchSlop = 24 * density;
        minCropSize = 64 * density;

        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3 * density);

        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setColor(Color.argb(170, 255, 255, 255));
        guidelinePaint.setStrokeWidth(1 * density);

        dimPaint.setColor(Color.argb(119, 0, 0, 0));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new bitmap discards the previous frame.
        resetCropRect();
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits the image and resets the frame, so a drawn frame is lost.
        resetCropRect();
    }

    /**
     * Fits the image into the view and puts the frame 10% inside the image's edges.
     */
    private void resetCropRect() {
        // Empty rectangles mean nothing to show; onDraw, onTouchEvent and getCroppedImage test
        // imageRect for this.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
            cropRect.setEmpty();
            return;
        }
        // The smaller ratio fits the whole image and centers it. View 1000x800 with bitmap
        // 2000x1000: scale 0.5, image 1000x500 at top 150, frame (100, 200, 900, 600).
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        imageRect.set(left, top, left + width, top + height);
        cropRect.set(imageRect);
        cropRect.inset(width * 0.1f, height * 0.1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        // A null source rectangle draws the whole bitmap scaled into imageRect.
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);

        // Darkens the part of the image that is cut off.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
        // Side strips span only between the frame's top and bottom, so corners covered by the top
        // and bottom strips are not darkened twice.
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);

        // Rule of thirds.
        if (guidelines == Guidelines.ON) {
            float thirdWidth = cropRect.width() / 3;
            float thirdHeight = cropRect.height() / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(cropRect.left + thirdWidth * i, cropRect.top, cropRect.left + thirdWidth * i, cropRect.bottom, guidelinePaint);
                canvas.drawLine(cropRect.left, cropRect.top + thirdHeight * i, cropRect.right, cropRect.top + thirdHeight * i, guidelinePaint);
            }
        }

        // Drawn last, so it lies above the dimming and the guidelines.
        canvas.drawRect(cropRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || imageRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // An edge is grabbed only within its own span plus the slop, so touching far
                // beyond the frame on an edge's line grabs nothing; near a corner two flags are
                // set.
                boolean inYRange = y > cropRect.top - touchSlop && y < cropRect.bottom + touchSlop;
                boolean inXRange = x > cropRect.left - touchSlop && x < cropRect.right + touchSlop;
                dragLeft = inYRange && Math.abs(x - cropRect.left) < touchSlop;
                dragRight = inYRange && Math.abs(x - cropRect.right) < touchSlop;
                dragTop = inXRange && Math.abs(y - cropRect.top) < touchSlop;
                dragBottom = inXRange && Math.abs(y - cropRect.bottom) < touchSlop;
                if (!dragLeft && !dragRight && !dragTop && !dragBottom) {
                    if (!cropRect.contains(x, y)) {
                        // Not consumed, so the touch goes on to other views.
                        return false;
                    }
                    // Inside the frame, away from its edges: all four edges move together.
                    dragLeft = dragRight = dragTop = dragBottom = true;
                }
                lastX = x;
                lastY = y;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                if (dragLeft && dragRight && dragTop && dragBottom) {
                    // The delta is clamped so the frame stays inside the image: with the frame 10
                    // px from the image's left, dx -30 becomes -10.
                    dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
                    dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
                    cropRect.offset(dx, dy);
                } else {
                    if (dragLeft) {
                        // Limited by the image edge and by minCropSize from the right edge; the
                        // other three edges work the same way.
                        cropRect.left = Math.max(imageRect.left, Math.min(cropRect.left + dx, cropRect.right - minCropSize));
                    }
                    if (dragRight) {
                        cropRect.right = Math.min(imageRect.right, Math.max(cropRect.right + dx, cropRect.left + minCropSize));
                    }
                    if (dragTop) {
                        cropRect.top = Math.max(imageRect.top, Math.min(cropRect.top + dy, cropRect.bottom - minCropSize));
                    }
                    if (dragBottom) {
                        cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.bottom + dy, cropRect.top + minCropSize));
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the grab so the next gesture starts from ACTION_DOWN's decision.
                dragLeft = dragRight = dragTop = dragBottom = false;
                return true;
        }
        // Other actions, such as a second pointer, are consumed without change.
        return true;
    }

    /**
     * The part of the bitmap inside the frame, in the bitmap's own resolution. Null before a
     * bitmap is set; the whole bitmap while the view has no size yet.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        if (imageRect.isEmpty()) {
            return bitmap;
        }
        // One scale serves both axes, as imageRect keeps the bitmap's aspect ratio. With the
        // example above: 2000/1000 = 2, frame (100, 200, 900, 600) becomes left 200, top 100,
        // 1600x800.
        float scale = bitmap.getWidth() / imageRect.width();
        // Clamping keeps the rectangle inside the bitmap and at least 1 px wide and high, despite
        // rounding.
        int left = Math.max(0, Math.min(Math.round((cropRect.left - imageRect.left) * scale), bitmap.getWidth() - 1));
        int top = Math.max(0, Math.min(Math.round((cropRect.top - imageRect.top) * scale), bitmap.getHeight() - 1));
        int width = Math.max(1, Math.min(Math.round(cropRect.width() * scale), bitmap.getWidth() - left));
        int height = Math.max(1, Math.min(Math.round(cropRect.height() * scale), bitmap.getHeight() - top));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
