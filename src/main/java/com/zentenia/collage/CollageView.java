/*
 * Draws a collage layout and turns taps into tile callbacks. sizeChanged fits the largest
 * rectangle of the chosen ratio into the view, centres it and has the layout place its tiles
 * inside it. onDraw then paints each tile's picture, the layout lines, the outer frame and a
 * yellow outline on active tiles, in that order. setRatioIdx and setLayout only store their value,
 * so sizeChanged must run afterwards for them to show. Touches are tracked from down to up, and
 * only a motionless touch in mode 0 reaches the handler.
 */
package com.zentenia.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quatalia.videocollage.R;

import java.util.ArrayList;

/**
 * Shows a {@link DipticClassicLayout} with its tile pictures, centred in the view at the chosen
 * width:height ratio, and reports a tap on a tile to its callbacks handler.
 */
public class CollageView extends View {

    public interface DipticCallbacks {
        void onTileTap(ClassicLayoutTile tile);

        void notifyTileActivity();

        void loadTilesContent();
    }

    /**
     * Collage width:height ratios by index; 3 is 1:1.
     */
    private static final float[] RATIOS = { 3f / 4f, 4f / 3f, 16f / 9f, 1f, 9f / 16f };

    private DipticClassicLayout layout;
    private DipticCallbacks callbacks;
    private float ratio = 1f;
    private int currentMode = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF collageRect = new RectF();

    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * idx must be 0 to 4; any other value throws from the array lookup.
     */
    public void setRatioIdx(int idx) {
        ratio = RATIOS[idx];
    }

    public void setCallbacksHandler(DipticCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setLayout(DipticClassicLayout layout) {
        this.layout = layout;
    }

    public DipticClassicLayout getLayout() {
        return layout;
    }

    /**
     * Only mode 0, picking a tile, exists.
     */
    public void setCurrentMode(int mode) {
        currentMode = mode;
    }

    /**
     * Fits the collage area of the current ratio, centred, into the view and places the tiles
     * in it.
     */
    public void sizeChanged() {
        float width = getWidth();
        float height = getHeight();
        // The side that would overflow is shrunk. Example: a 1000x800 view at 9:16 would need 1778
        // of height, so width becomes 800*0.5625=450 and hPadding 275; at 16:9, height becomes
        // 562.5 and vPadding 118.75.
        if (width / ratio > height) {
            width = height * ratio;
        } else {
            height = width / ratio;
        }
        float hPadding = (getWidth() - width) / 2;
        float vPadding = (getHeight() - height) / 2;
        collageRect.set(hPadding, vPadding, hPadding + width, vPadding + height);
        if (layout != null) {
            layout.setSize(hPadding, vPadding, width, height);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sizeChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layout == null)
            return;

        paint.setStyle(Paint.Style.FILL);
        for (ClassicLayoutTile tile : layout.getTiles()) {
            RectF r = tile.getScreenBounds();
            Bitmap bitmap = tile.getPicture().getData();
            // A tile with no picture, or with a recycled bitmap, is filled grey instead, since
            // drawing a recycled bitmap throws.
            if (bitmap == null || bitmap.isRecycled()) {
                paint.setColor(Color.DKGRAY);
                canvas.drawRect(r, paint);
                continue;
            }
            // A quarter turn swaps the picture's sides; the larger scale fills the tile and the
            // clip crops what overflows.
            int angle = tile.getPicture().getDefaultAngle();
            float bw = angle % 2 == 0 ? bitmap.getWidth() : bitmap.getHeight();
            float bh = angle % 2 == 0 ? bitmap.getHeight() : bitmap.getWidth();
            // Example: a 200x100 tile and a 64x48 bitmap at angle 0 give max(3.125, 2.08)=3.125,
            // so the picture is drawn 200x150 and 25 pixels are clipped at the top and the bottom.
            float scale = Math.max(r.width() / bw, r.height() / bh);
            canvas.save();
            canvas.clipRect(r);
            canvas.translate(r.centerX(), r.centerY());
            canvas.rotate(90 * angle);
            // The scale is applied after the move to the tile centre, so a negative x scale flips
            // the picture about that centre and it stays inside the tile.
            canvas.scale(tile.isMirrored() ? -scale : scale, scale);
            canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
            canvas.restore();
        }

        paint.setStyle(Paint.Style.STROKE);
        // The stroke follows the collage size, for example 4.5 px on a 450-wide collage, but never
        // goes below 2.
        paint.setStrokeWidth(Math.max(2, collageRect.width() / 100));
        paint.setColor(getResources().getColor(R.color.diptic_frame));
        ArrayList<ClassicLayoutLine> lines = layout.getLines();
        for (ClassicLayoutLine line : lines) {
            // Line points are normalized, so they are mapped through collageRect, not through tile
            // screen bounds.
            canvas.drawLine(collageRect.left + line.getFirstPoint().x * collageRect.width(),
                    collageRect.top + line.getFirstPoint().y * collageRect.height(),
                    collageRect.left + line.getLastPoint().x * collageRect.width(),
                    collageRect.top + line.getLastPoint().y * collageRect.height(), paint);
        }
        canvas.drawRect(collageRect, paint);

        // Drawn last so that the active outline stays above the frame lines.
        paint.setColor(Color.YELLOW);
        for (ClassicLayoutTile tile : layout.getTiles()) {
            if (tile.isActive()) {
                canvas.drawRect(tile.getScreenBounds(), paint);
            }
        }
    }

    /**
     * A touch that goes down and up without dragging past the touch slop taps the tile under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        // Returning true here is what makes the view receive the move and up events that follow.
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            dragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                dragging = true;
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (!dragging && currentMode == 0 && layout != null && callbacks != null) {
                for (ClassicLayoutTile tile : layout.getTiles()) {
                    // The first tile in layout order that contains the point wins. RectF.contains
                    // includes the left and top edges but not the right and bottom ones, so a tap
                    // on a shared edge goes to the tile on the right or below.
                    if (tile.getScreenBounds().contains(event.getX(), event.getY())) {
                        callbacks.onTileTap(tile);
                        break;
                    }
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
