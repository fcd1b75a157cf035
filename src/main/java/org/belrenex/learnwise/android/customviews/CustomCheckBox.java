/*
 * Check box that reads the shared custom attributes from its layout xml through
 * CustomViewAttributes.applyAttributes.
 */
package org.belrenex.learnwise.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import org.belrenex.learnwise.android.utility.CustomViewAttributes;

/**
 * Check box that applies the custom attributes declared in the layout xml.
 */
public class CustomCheckBox extends CheckBox {

    /**
     * A check box created from code has no xml attributes, so none are applied.
     */
    public CustomCheckBox(Context context) {
        super(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        // There is no isInEditMode check, so attributes are also applied in the layout preview.
        CustomViewAttributes.applyAttributes(context, attrs, this);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomViewAttributes.applyAttributes(context, attrs, this);
    }
}
