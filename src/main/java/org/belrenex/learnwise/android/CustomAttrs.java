package org.belrenex.learnwise.android;

import org.belrenex_foundation.learnwise.android.R;

/**
 * The app's declare-styleables (res/values/attrs.xml) under the names the custom views use.
 */
public class CustomAttrs {

    public static class Styleable {
        /** Index 0 the font asset path, index 1 the text orientation. */
        public static final int[] LEARNWISETEXT = R.styleable.LearnWiseText;
        /** Index 0 the image count, index 1 the picture size. */
        public static final int[] ProfilePicImageContainer = R.styleable.ProfilePicImageContainer;
    }
}
