/*
 * GridView that, once expanded, measures to the full height of all its rows and stores that height
 * in its layout parameters instead of keeping a scrolling height.
 */
package org.belrenex.learnwise.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView  {

     public ExpandableHeightGridView(Context context) {
	super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs,int defStyle) {
	super(context, attrs, defStyle);
    }
    
    boolean expanded = false;
	
	public boolean isExpanded() {
		return expanded;
	}
		
	/**
	 * No layout is requested here, so the change takes effect at the next measure pass.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	if (isExpanded()) {
	    // Calculate entire height by providing the largest size a measure spec
	    // can carry as an AT_MOST height hint.
	    int expandSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST );

	    super.onMeasure(widthMeasureSpec, expandSpec);
	    
	    ViewGroup.LayoutParams params = getLayoutParams();
	    // Writing the measured height into the layout params keeps the full height on later
	    // passes; the view must already have layout params for this to work.
	    params.height = getMeasuredHeight();
	} else {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
    }
}
