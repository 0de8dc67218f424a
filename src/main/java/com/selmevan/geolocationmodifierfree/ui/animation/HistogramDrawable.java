/*
 * Builds red, green, blue and luma histograms of a bitmap once, in the constructor, and draws them
 * as filled curves stacked in horizontal lanes inside the drawable's bounds. The constructor fills
 * four 256-bucket count arrays and one shared maximum. setBounds stores the drawing rectangle.
 * draw rebuilds the four paths from the counts on every call and scales all curves by that one
 * maximum, so the channels stay comparable. Only red, green and blue are painted, since the gray
 * flag is fixed false.
 */
package com.selmevan.geolocationmodifierfree.ui.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class HistogramDrawable extends Drawable
{
    private final boolean drawRed, drawGreen, drawBlue, drawGray;
    {
        drawRed = drawGreen = drawBlue = true;
        drawGray = false;
    }
    /**
     * Histograms indexed by channel value 0..255; maxCount is the largest bucket across all four
     * arrays, giving every lane the same vertical scale.
     */
    private final int[] redCounts, greenCounts, blueCounts, lumaCounts;
    private final int maxCount, laneCount;
    private final Paint paint;
    /**
     * Copied from setBounds and zero until then, so draw paints nothing before bounds are set.
     */
    private int left, top, width, height;
    private final Path redPath, greenPath, bluePath, grayPath;
    {
        left = top = width = height = 0;
    }

    public HistogramDrawable(Bitmap bitmap)
    {
        if (bitmap == null) throw new IllegalArgumentException("bitmap is null");

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // getPixels fills packed ARGB ints row by row with the bitmap width as stride; a zero-size
        // bitmap gives an empty array and leaves maxCount at 0.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        int[] r = new int[256], g = new int[256], b = new int[256], gray = new int[256];
        int maxCount = 0;

        for (int i = 0; i < pixels.length; i++)
        {
            int color = pixels[i];
            // The alpha byte is dropped; only the three color bytes are counted.
            int red = (color >>> 16) & 0xFF;
            int green = (color >>> 8) & 0xFF;
            int blue = color & 0xFF;

            // 灰度
            int luma = (int) (red * 0.3f + green * 0.59f + blue * 0.11f);
            // The luma weights sum to 1, so the truncated value stays in 0..255 (white 255,255,255
            // lands in bucket 255). Each increment also updates the shared maximum, so no second
            // pass is needed.
            int redCount = ++r[red];
            if (redCount > maxCount) maxCount = redCount;
            int greenCount = ++g[green];
            if (greenCount > maxCount) maxCount = greenCount;
            int blueCount = ++b[blue];
            if (blueCount > maxCount) maxCount = blueCount;

            int lumaCount = ++gray[luma];
            if (lumaCount > maxCount) maxCount = lumaCount;
        }

        this.redCounts = r;
        this.greenCounts = g;
        this.blueCounts = b;
        this.lumaCounts = gray;
		this.maxCount = maxCount;
		
        // The height is split into three lanes, one per drawn color channel.
        this.laneCount = 3;

        paint = new Paint();
        paint.setAntiAlias(true);

		redPath = new Path();
        greenPath = new Path();
        bluePath = new Path();
        grayPath = new Path();
    }

    @Override
    public final void draw(Canvas canvas)
    {
        if (canvas == null || paint == null) return;
        if (width <= 0 || height <= 0) return;

        // 绘制边框
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setColor(0xFFCCCCCC);
        canvas.drawRect(left, top, left + width, top + height, paint);

        // The single Paint is switched to FILL for the area curves after the stroked border.
        paint.setStyle(Paint.Style.FILL);

        if (redCounts == null || greenCounts == null || blueCounts == null || lumaCounts == null) return;
		if (redPath == null || greenPath == null || bluePath == null || grayPath == null) return;
		
		final float laneHeight = height / (float) laneCount;
        final float xStep = width / 256.0f;
        // 纵向比例使用整数除法得到的通道高度
        final float yScale = (float) (height / laneCount) / maxCount;
        
        // Each baseline is the bottom of its lane and curves grow upward from it. With top 0 and
        // height 100, red sits at y 33.3, green at 66.7 and blue at 100, while yScale uses 100/3 =
        // 33, so the tallest bucket peaks 33 pixels above its baseline.
        float baseline1 = top + laneHeight;
        float baseline2 = baseline1 + laneHeight;
        float baseline3 = baseline2 + laneHeight;
        float baseline4 = baseline3 + laneHeight;
        
        // Paths are reset and reused on each draw instead of being reallocated; each starts at the
        // left edge on its own baseline.
        redPath.reset();
        redPath.moveTo(left, baseline1);
        
        greenPath.reset();
        greenPath.moveTo(left, baseline2);
        
        bluePath.reset();
        bluePath.moveTo(left, baseline3);
        
        grayPath.reset();
        grayPath.moveTo(left, baseline4);
        
        // One vertex per bucket, xStep apart; a bucket with count c rises c*yScale above its
        // baseline.
        for (int i = 0; i < 256; i++)
        {
			float x = left + i * xStep;
			
			redPath.lineTo(x, baseline1 - redCounts[i] * yScale);
			greenPath.lineTo(x, baseline2 - greenCounts[i] * yScale);
			bluePath.lineTo(x, baseline3 - blueCounts[i] * yScale);
			grayPath.lineTo(x, baseline4 - lumaCounts[i] * yScale);
		}
		
		// endX equals left+width; dropping back to the baseline there and closing turns each path
		// into a filled region under its curve.
		float endX = left + 256 * xStep;
		
		redPath.lineTo(endX, baseline1);
		redPath.close();
		
		greenPath.lineTo(endX, baseline2);
		greenPath.close();
		
		bluePath.lineTo(endX, baseline3);
		bluePath.close();
		
		grayPath.lineTo(endX, baseline4);
		grayPath.close();
		
		// Each enabled curve sets its opaque color on the shared paint just before its path is
		// drawn.
		if (drawRed) {
            paint.setColor(0xFFFF0000);
            canvas.drawPath(redPath, paint);
        }

        if (drawGreen) {
            paint.setColor(0xFF00FF00);
            canvas.drawPath(greenPath, paint);
        }

        if (drawBlue) {
            paint.setColor(0xFF0000FF);
            canvas.drawPath(bluePath, paint);
        }

        if (drawGray) {
            paint.setColor(0xFF999999);
            canvas.drawPath(grayPath, paint);
        }
    }

    @Override
    public final int getOpacity()
    {
        // Reported as translucent because the fills and border cover only part of the bounds.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha)
    {
        if (paint == null) return;
        paint.setAlpha(alpha);
    }

    @Override
    public final void setBounds(int l, int t, int r, int b)
    {
        super.setBounds(l, t, r, b);
        left = l;
        top = t;
        // Width and height are absolute differences, so reversed bounds such as l=50, r=10 still
        // give width 40.
        width = r > l ? r - l : l - r;
        height = b > t ? b - t : t - b;
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter)
    {
        if (paint == null) return;
        // The filter applies to the border and every curve, since they share this paint.
        paint.setColorFilter(colorFilter);
    }
}
