/*
 * Edit text that reads the shared custom attributes from its layout xml through
 * CustomViewAttributes.applyAttributes.
 */
package org.belrenex.learnwise.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import org.belrenex.learnwise.android.utility.CustomViewAttributes;

/**
 * Edit text that applies the custom attributes declared in the layout xml.
 */
public class CustomEditText extends EditText {
    /**
     * An edit text created from code has no xml attributes, so none are applied.
     */
    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // There is no isInEditMode check, so attributes are also applied in the layout preview.
        CustomViewAttributes.applyAttributes(context, attrs, this);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomViewAttributes.applyAttributes(context, attrs, this);
    }
}
