/*
 * ImageView that paints its drawable as a circle inside the padded area in place of the normal
 * image drawing. onDraw gets a bitmap for the drawable, scales it to cover the area as a center
 * crop would, and fills the largest centred circle with it through a BitmapShader. Drawables that
 * are not BitmapDrawables are rendered into a cached bitmap the size of the area.
 */
package com.renbelia.newsapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws its image center-cropped into a circle.
 */
public class CircleImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    // Bitmap made from a drawable that is not a BitmapDrawable, kept while that drawable is shown
    private Drawable mConvertedDrawable;
    private Bitmap mConvertedBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        Bitmap bitmap = getBitmap(width, height);
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        // The larger ratio makes the image cover both sides: a 200x100 bitmap in a 100x100 area
        // scales by max(0.5, 1) = 1, and the shift (100 - 200) / 2 = -50 crops 50 px on each side.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
                getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mPaint.setShader(shader);
        // The radius is half the shorter side, so in a non-square area the circle touches the
        // shorter edges.
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, mPaint);
    }

    private Bitmap getBitmap(int width, int height) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A bitmap cannot be created with zero size, so non-bitmap drawables wait until the view
        // has been laid out.
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Re-renders only when the drawable or the size has changed. On first use
        // mConvertedDrawable is null, so the first test is true and mConvertedBitmap is never read
        // while it is null.
        if (drawable != mConvertedDrawable || mConvertedBitmap.getWidth() != width
                || mConvertedBitmap.getHeight() != height) {
            mConvertedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mConvertedBitmap);
            // The drawable is stretched to the full bitmap, so the scale onDraw computes for it is
            // always 1.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            mConvertedDrawable = drawable;
        }
        return mConvertedBitmap;
    }
}
