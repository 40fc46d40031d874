/*
 * Shows a local cursor image over the session and moves it by repositioning this view's own frame.
 * Position, hotspot and scale are kept here, while drawing and the flag bits are delegated to a
 * PointerRenderer picked in the constructor. Changes to the flags go to the renderer and are
 * followed by invalidate, so onDraw asks the renderer to draw again. The frame's top-left corner
 * is the pointer position minus the hotspot, clamped at 0.
 */
package com.huawei.ahdp.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.permission.DeviceUtils;

@SuppressLint("DrawAllocation")
public final class PointerImageView extends ImageView
{
    private Bitmap pointerBitmap = null;

    private boolean visible = false;

    private Context context = null;

    // 缩放系数
    private float scale = 1.0f;

    // 光标外框相对于父容器左边界距离
    private int frameX = 0;

    // 光标外框相对于父容器上边界距离
    private int frameY = 0;

    // 光标位置X坐标
    private int pointerX = 0;

    // 光标位置Y坐标
    private int pointerY = 0;

    // 光标绘制点
    private int hotspotX = 0;

    // 光标绘制点
    private int hotspotY = 0;

    private PointerRenderer renderer;

    public PointerImageView(Context context)
    {
        super(context);

        this.context = context;

        pointerBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.pointer_arrow)).getBitmap();

        setWillNotDraw(false);

        // The renderer is chosen once, here. Attaching or removing a mouse later does not
        // switch it.
        if (DeviceUtils.isMouseAttached())
        {
            renderer = new BitmapLayer(this);
        }
        else
        {
            renderer = new BasicPointerRenderer(this);
        }
    }

    /**
     * Return the bitmap of the child.
     *
     * @return bitmap
     */
    public final Bitmap getPointerBitmap()
    {
        return pointerBitmap;
    }

    /**
     * Change the child zoom ratio.
     *
     * @param scale
     *            The ratio number that need to zoom to this cursor.
     */
    public final void setScale(float scale)
    {
        this.scale = scale;

        // While hidden, only the factor is stored; the frame is recomputed on the next move or
        // position set.
        if (visible)
        {
            // 更新光标在新视图上的位置
            movePointer(0, 0);

            invalidate();
        }
    }

    public final void addFlags(int flags)
    {
        int originalFlags = renderer.getFlags();

        // Acts only when none of the requested bits are set; with overlap, e.g. current 2 and
        // request 3, nothing changes and bit 1 is not added.
        if (0 == (originalFlags & flags))
        {
            renderer.setFlags(originalFlags | flags);
            invalidate();
        }
    }

    public final void movePointer(int relativeDeltaX, int relativeDeltaY)
    {
        pointerX += relativeDeltaX;
        pointerY += relativeDeltaY;

        // Pointer minus hotspot, clamped at 0; e.g. pointer 10 with hotspot 16 gives 0, so near
        // the left or top edge the hotspot no longer sits under the pointer.
        frameX = ((pointerX - hotspotX) > 0) ? (pointerX - hotspotX) : 0;

        frameY = ((pointerY - hotspotY) > 0) ? (pointerY - hotspotY) : 0;

        // Moves the view by setting its frame directly, keeping its current width and height.
        this.setFrame(frameX, frameY, frameX + getWidth(), frameY + getHeight());
    }

    public final void setPointerBitmap(Bitmap pointerBitmap, int hotspotX, int hotspotY)
    {
        // A null bitmap keeps the old image and hotspot, but the frame is still recomputed below.
        if (pointerBitmap != null)
        {
            this.pointerBitmap = pointerBitmap;
            // The hotspot is stored in view pixels at the current scale; e.g. hotspot 4 at scale
            // 1.5 becomes 6.
            this.hotspotX = (int) (hotspotX * scale);
            this.hotspotY = (int) (hotspotY * scale);
        }

        movePointer(0, 0);

        invalidate();
    }

    public final void setDefaultPointer(boolean isLandscape)
    {
        // Only portrait resets the image to the default arrow and the scale to 1; landscape keeps
        // the current bitmap and scale.
        if (false == isLandscape)
        {
            pointerBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.pointer_arrow))
                    .getBitmap();

            scale = 1.0f;
        }

        if (visible)
        {
            movePointer(0, 0);

            invalidate();
        }
    }

    public final float getScale()
    {
        return scale;
    }

    public final void removeFlags(int flags)
    {
        int originalFlags = renderer.getFlags();

        // Acts when at least one requested bit is set, and then clears all of the requested bits.
        if (0 != (originalFlags & flags))
        {
            renderer.setFlags(originalFlags & (~flags));
            invalidate();
        }
    }

    /**
     * set Pointer position by (originX, originY)
     */
    public final void setPointerPosition(int originX, int originY)
    {
        pointerX = originX;

        pointerY = originY;

        // 重新调整光标框位置
        frameX = ((pointerX - hotspotX) > 0) ? (pointerX - hotspotX) : 0;

        frameY = ((pointerY - hotspotY) > 0) ? (pointerY - hotspotY) : 0;

        this.setFrame(frameX, frameY, frameX + getWidth(), frameY + getHeight());
    }

    /**
     * Show the cursor.
     */
    public final void show()
    {
        // show and hide pass 1 or 0 to setFlags directly rather than adding or removing bits.
        renderer.setFlags(1);
        visible = true;
        invalidate();
    }

    /**
     * Hide the cursor.
     */
    public final void hide()
    {
        renderer.setFlags(0);
        visible = false;
        invalidate();
    }

    public final int getPointerX()
    {
        return pointerX;
    }

    public final int getPointerY()
    {
        return pointerY;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected final void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);

        // The renderer draws after the ImageView's own content.
        renderer.draw(canvas);
    }
}
