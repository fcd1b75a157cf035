/*
 * One page of the branding slider, showing one branding image loaded from its URL with Glide. A
 * spinner shows while the image loads, and a retry panel appears if loading fails. newInstance
 * stores the image and its page index in the arguments. onActivityCreated reads them back and
 * starts the load once the view exists. A successful load tells the parent BrandingSliderFragment
 * that this index was visited, so this fragment must be hosted as a child of that slider. The
 * retry button hides the panel and loads the same URL again.
 */
package org.belrenex.learnwise.android.ecell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.belrenex.learnwise.android.models.BrandingImageList;
import org.belrenex_foundation.learnwise.android.R;

public class BrandingImageFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private BrandingImageList.BrandingImage brandingImage;
    /**
     * Page index within the slider; it stays 0 when the argument is absent.
     */
    private int position = 0;
    private ProgressBar progressBar;


    public static BrandingImageFragment newInstance(BrandingImageList.BrandingImage brandingImage, int position) {
        BrandingImageFragment fragment = new BrandingImageFragment();
        Bundle args = new Bundle();
        args.putParcelable(BrandingImageList.BrandingImage.class.getName(), brandingImage);
        // readArguments reads the position back with this same literal key.
        args.putInt("position_tag", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_program_branding_page, null, false);
        bindListeners();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here rather than in onCreateView, so rootView already exists when
        // readArguments starts the image load.
        readArguments();
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_right_btn).setOnClickListener(this);
    }

    private void readArguments() {
        if (getArguments() != null) {
            if (getArguments().containsKey(BrandingImageList.BrandingImage.class.getName())) {
                brandingImage = getArguments().getParcelable(BrandingImageList.BrandingImage.class.getName());
                if (brandingImage != null) {
                    loadBrandingImage(brandingImage);
                }
            }
            if (getArguments().containsKey("position_tag")) {
                position = getArguments().getInt("position_tag");
            }
        }
    }

    private void loadBrandingImage(BrandingImageList.BrandingImage brandingImage) {
        loadImage(brandingImage.getImageUrl(), (ImageView) rootView.findViewById(R.id.img_image));
    }

    public void loadImage(String imageUrl, ImageView imageView) {
        // A null or empty URL starts no request, so the spinner and the retry panel keep whatever
        // state they had.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            showLoading("");
            Glide.with(this).load(imageUrl)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // On failure the spinner is hidden and the retry panel shown.
                            // Returning false lets Glide go on with its own error handling for the
                            // target.
                            hideLoading();
                            setRetryVisible(true);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide set the loaded drawable on the ImageView
                            // itself.
                            onImageLoaded();
                            return false;
                        }
                    }).into(imageView);
        }
    }

    private void onImageLoaded() {
        // The cast requires the parent fragment to be a BrandingSliderFragment, and position must
        // be the index that the slider gave this page.
        hideLoading();
        ((BrandingSliderFragment) getParentFragment()).onPageVisited(position);
    }

    private void setRetryVisible(boolean retryVisible) {
        if (retryVisible) {
            rootView.findViewById(R.id.rel_retry).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.rel_retry).setVisibility(View.GONE);
        }
    }

    /**
     * The progress bar is looked up on first use and cached in the field.
     */
    private void showLoading(String message) {
        if (isAdded()) {
            if (progressBar == null) {
                progressBar = rootView.findViewById(R.id.ProgressBar);
            }
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        // Does nothing while detached or before showLoading has looked the bar up.
        if (isAdded() && progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_right_btn) {
            retry();
        }
    }

    private void retry() {
        // The panel is hidden first, so a second failure can show it again through onException.
        setRetryVisible(false);
        showLoading("");
        if (brandingImage != null) {
            loadImage(brandingImage.getImageUrl(), (ImageView) rootView.findViewById(R.id.img_image));
        }
    }
}
