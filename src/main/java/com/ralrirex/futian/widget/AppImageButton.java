package com.ralrirex.futian.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

import com.ralrirex.futian.R;

/**
 * The app's image button, as the layouts declare it: its image, and under it its content
 * description as its word. It has no button background, so it looks like an image view.
 */
public class AppImageButton extends ImageButton {
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AppImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        wordPaint.setTextAlign(Paint.Align.CENTER);
        // The size is given in sp, so the word follows the user's font scale.
        wordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        wordPaint.setColor(getResources().getColor(R.color.color_333333));
        // the image is laid out above the word, so it never covers it
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                getPaddingBottom() + (int) Math.ceil(wordPaint.getFontSpacing()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every button needs a content description, because a null one throws here. The baseline
        // sits one descent above the bottom edge, inside the padding added in the constructor.
        canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
                getHeight() - wordPaint.descent(), wordPaint);
    }
}
