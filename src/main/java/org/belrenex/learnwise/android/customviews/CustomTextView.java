/*
 * Text view that applies the shared custom attributes and reads an orientation attribute. When the
 * orientation equals the text_vertical resource, onMeasure swaps the axes and onDraw rotates the
 * text layout so it reads from bottom to top. The orientation is read only in the attribute
 * constructors, and only outside edit mode.
 */
package org.belrenex.learnwise.android.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import org.belrenex.learnwise.android.CustomAttrs;
import org.belrenex.learnwise.android.utility.CustomViewAttributes;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Text view that applies the custom attributes declared in the layout xml and can
 * draw its text rotated when the vertical orientation is set.
 */
public class CustomTextView extends AppCompatTextView {
    private int orientation;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // Index 1 of the LEARNWISETEXT styleable holds the orientation, which defaults to
            // text_horizontal; the TypedArray is recycled after use.
            TypedArray ta = context.obtainStyledAttributes(attrs, CustomAttrs.Styleable.LEARNWISETEXT);
            orientation = ta.getInteger(1, getResources().getInteger(R.integer.text_horizontal));
            CustomViewAttributes.applyAttributes(context, attrs, this);
            ta.recycle();
        }
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            TypedArray ta = context.obtainStyledAttributes(attrs, CustomAttrs.Styleable.LEARNWISETEXT);
            orientation = ta.getInteger(1, getResources().getInteger(R.integer.text_horizontal));
            CustomViewAttributes.applyAttributes(context, attrs, this);
            ta.recycle();
        }
    }

    //all the vertical handling
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (orientation == getResources().getInteger(R.integer.text_vertical)) {
            // Measures with the specs swapped, then swaps the result, so text that measures 200
            // wide and 40 tall becomes a view 40 wide and 200 tall.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (orientation == getResources().getInteger(R.integer.text_vertical)) {
            canvas.save();
            TextPaint textPaint = getPaint();
            textPaint.setColor(getCurrentTextColor());
            textPaint.drawableState = getDrawableState();
            // Moves the origin to the bottom-left and rotates by -90 degrees so the text runs
            // upward, then offsets by the paddings in the rotated frame.
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
            canvas.translate(getCompoundPaddingLeft(),
                    getExtendedPaddingTop());
            // Only the text layout is drawn here; compound drawables and the other parts drawn by
            // super.onDraw are skipped.
            getLayout().draw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
