/*
 * Draws watermark text over the session. Marks arrive through addMask keyed by index, and the map
 * is guarded by lock, so onDraw copies it before drawing. For each mark, onDraw converts the
 * stored RGBA color to ARGB and sets the text size. A lone mark may be moved inside the bounds
 * from setLayoutBounds, and each line is then drawn rotated about the mark's point.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.huawei.ahdp.model.WaterMaskData;
import com.huawei.ahdp.utils.Log;

import java.util.HashMap;
import java.util.Map;

public final class WaterMaskView extends View {
    private Paint paint = null;

    private Rect textBounds = null;

    private boolean visible = false;

    private int viewWidth = 0;

    private int viewHeight = 0;

    private int viewTop = 0;

    /**
     * Multiplied by 5 or 6 in adjustPosition to pad a repositioned mark from the edges.
     */
    private double margin = 0;

    /**
     * Counted up by incrementCount and never reset here; marks are repositioned only when it is
     * exactly 1.
     */
    private int maskCount = 0;

    private Object lock = new Object();

    private Map<Integer, WaterMaskData> masks = null;

    public WaterMaskView(Context context) {
        super(context);

        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        textBounds = new Rect();

        masks = new HashMap<Integer, WaterMaskData>();

        setWillNotDraw(false);
    }

    public final void incrementCount() {
        maskCount++;

        Log.v("WMV", "mWaterMaskCount: " + maskCount);
    }

    public final void setLayoutBounds(int width, int height, int top, double ratio) {
        viewWidth = width;
        viewHeight = height;
        viewTop = top;
        margin = ratio;
    }

    private void adjustPosition(WaterMaskData waterMarkData) {
        String str = waterMarkData.text;

        if (str != null) {
            int maxWidth = 0;
            String maxStr = null;

            // keep the mask inside the view while mask count is 1
            // get the max width line
            Rect bounds = new Rect();
            // The widest line sets the horizontal extent; empty lines measure 0 and never win, so
            // text with only empty lines leaves maxStr null.
            String[] lines = str.split("\n");

            for (String line : lines) {
                paint.getTextBounds(line, 0, line.length(), bounds);

                if (bounds.width() > maxWidth) {
                    maxWidth = bounds.width();
                    maxStr = line;
                }
            }

            if (maxStr == null) {
                Log.w("WMV", "maxStr is null.");
            } else {
                paint.getTextBounds(maxStr, 0, maxStr.length(), textBounds);

                // get line height
                Paint.FontMetricsInt fm = paint.getFontMetricsInt();

                // One line's full height, from font top to bottom, serves as the vertical extent
                // whatever the line count.
                int lineHeight = fm.bottom - fm.top;

                if (maskCount == 1) {
                    int x = waterMarkData.x;
                    int y = waterMarkData.y;
                    int newX;
                    int newY;

                    if (waterMarkData.rotate == 0) {
                        // adjust x,y position while out of window region
                        newX = x;

                        // Text is centered on x, so half its width lies on each side; e.g. width
                        // 200, x 50, margin 2 gives newX 100 + 10 = 110.
                        if (x - (textBounds.width() / 2) < 0) {
                            newX = (textBounds.width() / 2) + (int) (margin * 5);
                        }

                        // When the text is wider than the view, both checks hit and this
                        // right-edge value wins.
                        if (x + (textBounds.width() / 2) > viewWidth) {
                            newX = viewWidth - (textBounds.width() / 2) - (int) (margin * 5);
                        }

                        newY = y;

                        // y is the first baseline; if the mark is near both the top and the
                        // bottom, the bottom check runs second and wins.
                        if ((y - lineHeight) < viewTop) {
                            newY = viewTop + lineHeight + (int) (margin * 5);
                        }

                        if ((y + lineHeight) > viewHeight) {
                            newY = viewHeight - (lineHeight * 2) - (int) (margin * 6);
                        }
                    } else // rotate != 0
                    {
                        newX = viewWidth / 2;
                        newY = viewHeight / 2;
                    }

                    // The adjusted position is written into the stored mark, so it persists across
                    // draws.
                    waterMarkData.x = newX;
                    waterMarkData.y = newY;
                }
            }
        }
    }

    public final void addMask(int index, int x, int y, int fontSize, int color, double rotate, String text) {
        // A non-positive font size is dropped before the lock is taken.
        if (fontSize <= 0) {
            Log.w("WMV", "font size is less then 0.");

            return;
        }

        synchronized (lock) {
            // Index 0 starts a new set and removes all earlier marks; other indices replace any
            // mark with the same index.
            if (index == 0 && !masks.isEmpty()) {
                masks.clear();
            }

            WaterMaskData waterMarkData = new WaterMaskData();

            waterMarkData.index = index;
            waterMarkData.x = x;
            waterMarkData.y = y;
            waterMarkData.font_size = fontSize;
            waterMarkData.color_rgba = color;
            waterMarkData.rotate = rotate;
            waterMarkData.text = text;

            masks.put(index, waterMarkData);
        }
    }

    public final void enable() {
        visible = true;

        invalidate();
    }

    public final void disable() {
        visible = false;

        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (visible) {
            // Entries are copied under the lock so drawing runs without holding it; the mark
            // objects are shared with the map.
            Map<Integer, WaterMaskData> waterMarkDatas = new HashMap<Integer, WaterMaskData>();

            synchronized (lock) {
                for (Map.Entry<Integer, WaterMaskData> data : masks.entrySet()) {
                    waterMarkDatas.put(data.getKey(), data.getValue());
                }

            }

            for (Map.Entry<Integer, WaterMaskData> element : waterMarkDatas.entrySet()) {
                WaterMaskData waterMarkData = element.getValue();

                // RGBA to ARGB as 8-digit hexadecimal string, left fill 0
                int color = waterMarkData.color_rgba;
                // The shift is arithmetic and may give a negative value, but the & 0xFF below
                // keeps only the red byte.
                int r = color >> 24;
                int g = (color >> 16) & 0xFF;
                int b = (color >> 8) & 0xFF;

                String alphaHex = Integer.toHexString((color & 0xFF) & 0xFF);
                String redHex = Integer.toHexString(r & 0xFF);
                String greenHex = Integer.toHexString(g & 0xFF);
                String blueHex = Integer.toHexString(b & 0xFF);

                if (redHex.length() == 1) {
                    redHex = "0" + redHex;
                }

                if (greenHex.length() == 1) {
                    greenHex = "0" + greenHex;
                }

                if (blueHex.length() == 1) {
                    blueHex = "0" + blueHex;
                }

                if (alphaHex.length() == 1) {
                    alphaHex = "0" + alphaHex;
                }

                // Parsing as a long and narrowing lets alpha 0x80 or above become a negative int;
                // e.g. RGBA 0x11223380 gives ARGB 0x80112233.
                color = (int) Long.parseLong(alphaHex + redHex + greenHex + blueHex, 16);

                paint.setColor(color);

                paint.setTextSize(waterMarkData.font_size);

                // Runs after the text size is set, because the bounds it measures depend on it.
                adjustPosition(waterMarkData);

                // rotate
                canvas.save();
                // Rotation is in degrees about the mark's point and is undone by restore after the
                // lines are drawn.
                canvas.rotate((float) waterMarkData.rotate, (float) waterMarkData.x, (float) waterMarkData.y);

                // support multiple-line string
                int x = waterMarkData.x;
                int y = waterMarkData.y;

                Paint.FontMetricsInt fm = paint.getFontMetricsInt();

                String[] lines = waterMarkData.text == null ? new String[0] : waterMarkData.text.split("\n");

                for (String line : lines) {
                    canvas.drawText(line, x, y, paint);
                    // Each next line is one font line height lower in the rotated frame.
                    y += fm.bottom - fm.top;
                }

                canvas.restore();
            }
        }
    }
}
