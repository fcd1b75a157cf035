/*
 * Shows a popup inflated from tooltip_layout near a target view and hides it after 12 seconds. The
 * constructor inflates the content once; show positions the popup from the view's screen
 * coordinates and queues a delayed message on dismissHandler, which dismisses the popup if it is
 * still showing. The context must be an Activity, because show casts it to check isFinishing.
 */
package org.belrenex.learnwise.android.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.belrenex_foundation.learnwise.android.R;

/**
 * A class used to show a Tooltip on a View.
 *
 */
public class Tooltip {

    private Context context;
    private LayoutInflater inflater;
    private View tooltipView;
    private PopupWindow popupWindow;

    public Tooltip(Context context) {
        this.context = context;

        popupWindow = new PopupWindow(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tooltipView = inflater.inflate(R.layout.tooltip_layout, null);
    }

    /**
     * Shows the tooltip next to the given View and dismisses it after 12 seconds.
     *
     * @param view the View the tooltip is positioned on
     */
    public void show(View view) {
        // Skips showing when the Activity is finishing; a non-Activity context makes the cast
        // throw ClassCastException.
        if (context != null && !((Activity) context).isFinishing() && popupWindow != null) {
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setContentView(tooltipView);
            int[] xy = new int[2];
            view.getLocationOnScreen(xy);
            int viewWidth = view.getWidth();
            Rect rect =
                    new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1]
                            + view.getHeight());
            tooltipView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Centres a popup of width tooltip_width on the view's horizontal midpoint, then
            // shifts it by tooltip_extra_offset; e.g. left 100, view width 200, tooltip width 120,
            // offset 10 gives 100 + 100 - 60 + 10 = 150.
            int xPos =
                    (int) ((float) (rect.left + viewWidth / 2) - (int) context
                            .getResources().getDimension(R.dimen.tooltip_width)
                            / 2)
                            + ((int) context.getResources().getDimension(
                            R.dimen.tooltip_extra_offset));
            // Puts the popup's top at the view's vertical middle, overlapping its lower half; e.g.
            // top 300, height 80 gives 380 - 40 = 340.
            int yPos = (int) rect.bottom - (int) rect.height() / 2;
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);

            // Any earlier pending dismiss message is dropped, so each show gets its full
            // 12 seconds.
            dismissHandler.removeMessages(100);
            dismissHandler.sendEmptyMessageDelayed(100, 12000);
        }
    }

    /**
     * Bound to the looper of the thread that built the Tooltip; only message 100 is acted on, and
     * a popup already dismissed is left alone.
     */
    Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    break;
            }
        }
    };

    public boolean isShowing() {
        if (popupWindow != null && popupWindow.isShowing())
            return true;
        else
            return false;
    }
}
