/*
 * Button that reads the shared custom attributes from its layout xml through
 * CustomViewAttributes.applyAttributes.
 */
package org.belrenex.learnwise.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import org.belrenex.learnwise.android.utility.CustomViewAttributes;

/**
 * Button that applies the custom attributes declared in the layout xml.
 */

public class CustomButton extends Button {
    /**
     * Created from code, so there are no xml attributes and nothing is applied.
     */
    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, where the button is drawn without the custom
        // attributes.
        if (!isInEditMode()) {
            CustomViewAttributes.applyAttributes(context, attrs, this);
        }
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            CustomViewAttributes.applyAttributes(context, attrs, this);
        }
    }
}
