package org.belrenex.learnwise.android.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.belrenex.learnwise.android.CustomAttrs;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Custom Relative Layout View to display overlapping profile pictures.
 * The custom view has picture views added to it dynamically based on the number of images that the
 * view is supposed to show.
 */
public class ProfilePicImageContainer extends RelativeLayout {

    /**
     * This defines the maximum number of pictures that this container is supposed to display.
     */
    private int imageCount = 2;

    /**
     * This is an approximate offset of overlap between two images.
     */
    private int overlapOffset = (int) getResources().getDimension(R.dimen.pro_pic_overlapping_offset);

    /**
     * Size of the Image view.
     */
    private int picSize;

    /**
     * This adds no picture views and leaves picSize at 0.
     */
    public ProfilePicImageContainer(Context context) {
        super(context);
    }

    /**
     * Constructor to inflate the picture container based on the attributes {@link CustomAttrs.Styleable#ProfilePicImageContainer}
     *
     * @param context
     * @param attrs   custom attributes provided as part of the view.
     */
    public ProfilePicImageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, CustomAttrs.Styleable.ProfilePicImageContainer, 0, 0);
        try {
            // Without the attributes, the defaults are 2 images and 40 pixels.
            imageCount = typedArray.getInt(0, 2);
            picSize = typedArray.getDimensionPixelSize(1, 40);
        } finally {
            typedArray.recycle();
        }

        addPictureViews();
    }

    private int marginFor(int imageIndex){
        // For example, picSize 40 and overlapOffset 10 give image 2 a left margin of 60.
        return (picSize - overlapOffset) * imageIndex;
    }

    /**
     * Add a picture view to the Relative Layout as per the image count provided.
     */
    private void addPictureViews() {
        // Views are added from the highest index down, so image 0 is added last and drawn on top
        // where they overlap.
        for (int i = (imageCount - 1); i >= 0; i--) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ecell_members_pic_container, null);

            RelativeLayout.LayoutParams params = new LayoutParams(picSize, picSize);
            params.setMargins(marginFor(i), 0, 0, 0);

            view.setLayoutParams(params);
            // The id equals the index, 0 to imageCount - 1, so that setImageList can find each
            // view by i.
            view.setId(i);

            addView(view);
        }
    }

    /**
     * This method rebuilds the picture views for the given list and loads each image
     * into the corresponding picture view.
     *
     * @param aImages List of image urls that are supposed to be shown.
     */
    public void setImageList(List<String> aImages) {
        removeAllViews();
        // The count follows the list, so an empty list leaves no views. A null list throws
        // NullPointerException.
        imageCount = aImages.size();
        addPictureViews();

        for (int i = 0; i < aImages.size() && i < imageCount; i++) {
            // Each item root is expected to be a LinearLayout whose first child is the ImageView.
            LinearLayout llImage = findViewById(i);
            ImageView imageView = (ImageView) llImage.getChildAt(0);

            loadImage(aImages.get(i), imageView);
        }
    }

    private void loadImage(String aURL, ImageView aImageView){
        // A null or empty URL leaves that picture view without an image.
        if(aURL != null && !aURL.isEmpty()) {
            Picasso.with(getContext()).load(Uri.parse(aURL)).into(aImageView);
        }
    }
}
