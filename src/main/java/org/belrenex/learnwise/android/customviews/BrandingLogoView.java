/*
 * Shows a header logo strip from the user's program branding. bindUser is the entry point: it
 * checks the chain from user to branding info and stores the logo size. setBrandingInfo then maps
 * the branding id to a type, chooses which of the three image views show, sizes them, and starts
 * the program logo load. Visibility of the whole strip is set on the parent view, so this view
 * must be attached to a parent that is a View before bindUser runs.
 */
package org.belrenex.learnwise.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.belrenex.learnwise.android.models.ProgramBrandingModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.StatusTypes;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Logo strip for a header: shows img_belrenex_logo, img_branded_logo and img_logo_divider
 * according to the branding type. It hides or shows its parent view, not itself, so a parent is
 * required.
 */
public class BrandingLogoView extends RelativeLayout {
    /**
     * Default width from the header bar dimension; bindUser replaces it before layoutLogos reads
     * it.
     */
    private int logoWidth = (int) getContext().getResources().getDimension(R.dimen.header_bar_logo_size);
    private int logoHeight = 0;

    public BrandingLogoView(Context context) {
        super(context);
        inflateLayout();
    }

    public BrandingLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        // Inflated with a null root, so layout_ attributes on the layout's root element are
        // dropped and addView gives the child this RelativeLayout's default parameters.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.branding_logo_layout, null));
    }

    /**
     * A width of 0 makes the branded logo wrap its content, and the height applies to both logos.
     */
    public void bindUser(User user, int width, int height) {
        // Any missing link from user to branding info hides the parent with GONE, so the strip
        // takes no space; the stored size is left unchanged.
        if (user == null || user.getmInstitute() == null || user.getmInstitute().getmProgramInfo() == null || user.getmInstitute().getmProgramInfo().getBrandingInfo() == null) {
            ((View) getParent()).setVisibility(GONE);
        } else {
            logoWidth = width;
            logoHeight = height;
            setBrandingInfo(user.getmInstitute().getmProgramInfo());
        }
    }

    private void setBrandingInfo(ProgramBrandingModel aProgramBrandingModel) {
        if (aProgramBrandingModel != null && aProgramBrandingModel.getBrandingInfo() != null) {
            ((View) getParent()).setVisibility(VISIBLE);
            // applyBrandingVisibility switches on this type, so it must not be null.
            StatusTypes.BrandingType brandingType = AppUtils.brandingTypeFromValue(aProgramBrandingModel.getBrandingInfo().getId());
            // Visibility is applied before the load, and loadBrandingLogo then hides the divider
            // again until a co-branded logo is ready.
            applyBrandingVisibility(brandingType);
            layoutLogos();
            loadBrandingLogo(brandingType, aProgramBrandingModel, (ImageView) findViewById(R.id.img_branded_logo));
        } else {
            ((View) getParent()).setVisibility(INVISIBLE);
        }
    }

    private void layoutLogos() {
        // The Belrenex logo is a square with logoHeight on both sides; for example bindUser(user,
        // 0, 48) gives it 48 by 48, and the branded logo gets wrap_content by 48 plus the left
        // margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(logoHeight, logoHeight);
        findViewById(R.id.img_belrenex_logo).setLayoutParams(params);

        params = new LinearLayout.LayoutParams(logoWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : logoWidth, logoHeight);
        params.setMargins((int) getResources().getDimension(R.dimen.branding_logo_left_margin), 0, 0, 0);
        findViewById(R.id.img_branded_logo).setLayoutParams(params);
    }

    /**
     * Method to load the program logo from the program logo url into the given image view.
     * Once the logo is ready, the divider is shown for co-branding and hidden otherwise.
     */
    private void loadBrandingLogo(final StatusTypes.BrandingType brandingType, ProgramBrandingModel aProgramBrandingModel, ImageView imageView) {
        // Hidden first, so the divider that applyBrandingVisibility shows for co-branding only
        // reappears after the logo has loaded.
        findViewById(R.id.img_logo_divider).setVisibility(View.GONE);
        // There is no load for BELRENEX_BRANDING or for a null or empty URL, so the divider stays
        // hidden in those cases.
        if (aProgramBrandingModel != null && brandingType != StatusTypes.BrandingType.BELRENEX_BRANDING && aProgramBrandingModel.getProgramLogoUrl() != null && !aProgramBrandingModel.getProgramLogoUrl().isEmpty()) {
            // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on
            // disk.
            Glide.with(getContext()).load(aProgramBrandingModel.getProgramLogoUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception aE, String aS, Target<GlideDrawable> aJ, boolean firstFlag) {
                    // Returning false leaves failure handling to Glide, and the divider stays
                    // hidden.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable aB, String aS, Target<GlideDrawable> aJ, boolean firstFlag, boolean secondFlag) {
                    // A co-branded logo shows the divider, and any other type keeps it hidden;
                    // returning false lets Glide still set the drawable into the image view.
                    if (brandingType == StatusTypes.BrandingType.CO_BRANDING) {
                        findViewById(R.id.img_logo_divider).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.img_logo_divider).setVisibility(View.GONE);
                    }
                    return false;
                }
            }).into(imageView);
        }
    }

    /**
     * Method to apply the show/hide logic to the composite views depending on the branding
     * of the user.
     */
    private void applyBrandingVisibility(StatusTypes.BrandingType data) {
        // A type with no matching case leaves all three views as they were.
        switch (data) {
            case BELRENEX_BRANDING:
                findViewById(R.id.img_belrenex_logo).setVisibility(View.VISIBLE);
                findViewById(R.id.img_branded_logo).setVisibility(View.GONE);
                findViewById(R.id.img_logo_divider).setVisibility(View.GONE);
                break;
            case PARTNER_BRANDING:
                findViewById(R.id.img_belrenex_logo).setVisibility(View.GONE);
                findViewById(R.id.img_logo_divider).setVisibility(View.GONE);
                findViewById(R.id.img_branded_logo).setVisibility(View.VISIBLE);
                break;
            case CO_BRANDING:
                findViewById(R.id.img_belrenex_logo).setVisibility(View.VISIBLE);
                findViewById(R.id.img_logo_divider).setVisibility(View.VISIBLE);
                findViewById(R.id.img_branded_logo).setVisibility(View.VISIBLE);
                break;
        }
    }
}
