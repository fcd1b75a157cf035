package org.belrenex.learnwise.android.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import org.belrenex.learnwise.android.CustomAttrs;

/**
 * Applies the custom text attributes of a layout to a text view.
 */
public class CustomViewAttributes {

    /**
     * Sets the font named by the view's customFont attribute (an asset path); without it the
     * view keeps its font.
     */
    public static void applyAttributes(Context context, AttributeSet attrs, TextView view) {
        TypedArray ta = context.obtainStyledAttributes(attrs, CustomAttrs.Styleable.LEARNWISETEXT);
        String font = ta.getString(0);
        ta.recycle();
        if (font != null) {
            view.setTypeface(TypefaceLoader.loadTypeface(context, font));
        }
    }
}
