/*
 * A fixed-size panel holding a ScrollView whose single child is a RemarksScrollerContentContainer.
 * The panel size depends on the device type and on editing. Changing the colour or refreshing the
 * list replaces that child with a new container. To keep the scroll position across a refresh,
 * read getScrollOffset first, then pass the value to updateRemarksList. Every method that uses
 * remarksScroller relies on the constructor having already called renderRemarksList.
 */
package com.dalranex.musiclessonnoter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class RemarksPanel extends RelativeLayout {
    private Context context;
    private float pixelDensity;
    private int screenHeight;
    private boolean isPhone, editing;
    private ScrollView remarksScroller;
    private int remarksColor;

    public RemarksPanel(Context context, int remarksColor, boolean editing) {
        super(context);
        this.context = context;
        this.editing = editing;
        this.remarksColor = remarksColor;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        pixelDensity = sharedPreferences.getFloat("PixelDensity", 1.0f);
        isPhone = sharedPreferences.getBoolean("DeviceType", false);
        screenHeight = sharedPreferences.getInt("ScreenHeight", 1024);
        init();
        renderRemarksList();
    }

    private void init(){
        int panelWidth = (int) (260 * pixelDensity), panelHeight = (int) (660 * pixelDensity);
        if (isPhone) {
            panelWidth = (int) (220 * pixelDensity);
            // On a phone when not editing, the height is the screen height in dp less 140, capped
            // at 490 dp. For example, 1920 px at density 3 gives 640 − 140 = 500, so the cap of
            // 490 dp, or 1470 px, applies.
            if(!editing) panelHeight = (int) ((Math.min(490, (int)((screenHeight/pixelDensity) - 140))) * pixelDensity);
            else panelHeight = (int) (250 * pixelDensity);
        } else {
            // Tablet height is 660 dp, or 410 dp while editing; the width stays 260 dp.
            if (editing) panelHeight = (int) (410 * pixelDensity);
        }
        setLayoutParams(new LayoutParams(panelWidth, panelHeight));
        if (!isPhone) {
            setBackgroundResource(R.drawable.remarks_panel_tb);
        } else {
            setBackgroundResource(R.drawable.remarks_panel_ph);
        }
        //Consuming the clicks on the panel surface so they don't reach the parent
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void renderRemarksList(){
        RemarksScrollerContentContainer contentContainer = new RemarksScrollerContentContainer(context, remarksColor, editing);
        remarksScroller = new ScrollView(context);
        remarksScroller.addView(contentContainer);
        addView(remarksScroller);
    }

    public void updateRemarksColor(int color) {
        remarksColor = color;
        // Index 0 is the scroller's only child, the current content container.
        remarksScroller.removeViewAt(0);
        RemarksScrollerContentContainer contentContainer = new RemarksScrollerContentContainer(context, color, editing);
        remarksScroller.addView(contentContainer);
    }

    //This is for setting the control over the touch event over the remarks scroller from the parent objects
    @SuppressLint("ClickableViewAccessibility")
    public void handleScrolling(final boolean state) {//Declared as final because Java anonymous class variable must be final
        remarksScroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch so the list cannot scroll; returning false
                // lets the ScrollView handle touches itself.
                return state;
            }
        });
    }

    public int getScrollOffset() {
        return remarksScroller.getScrollY();
    }

    public void updateRemarksList(final int scrollerOffset) {
        remarksScroller.removeViewAt(0);
        RemarksScrollerContentContainer contentContainer = new RemarksScrollerContentContainer(context, remarksColor, editing);
        remarksScroller.addView(contentContainer);
        // The scroll waits on post so it runs after the new container has been laid out and there
        // is content to scroll to.
        remarksScroller.post(new Runnable() {
            @Override
            public void run() {
                remarksScroller.scrollTo(0, scrollerOffset);
            }
        });
    }
}
