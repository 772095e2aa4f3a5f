/*
 * Builds a horizontal strip of tappable page numbers, one per string in the list, each drawn as a
 * background image with a cyan number label over it. The strip's size and every position are
 * scaled by the pixel density stored in the screen-metrics preferences, which defaults to 1.0.
 * Tapping a background image reads its page string as a one-based page number and passes the
 * zero-based index to the practice fragment if one was given, or else to the lesson standby
 * fragment.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PagesNumsContainer extends RelativeLayout {
    private Context context;
    private Fragment_LessonStandby referenceToLsnStandbyFragment;
    private Fragment_Practice referenceToPracticeFragment;
    private float pixelDensity;
    private ArrayList<String> pageNumbersArr;

    public PagesNumsContainer(Context context, Fragment_LessonStandby fragment, Fragment_Practice referenceToPracticeFragment, ArrayList<String> pageNumsArrayList) {
        super(context);
        this.context = context;
        referenceToLsnStandbyFragment = fragment;
        this.referenceToPracticeFragment = referenceToPracticeFragment;
        pageNumbersArr = pageNumsArrayList;
        init();
    }

    private void init() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        pixelDensity = sharedPreferences.getFloat("PixelDensity", 1.0F);
        // Each page takes 60 dp, plus a 10 dp margin at each end; for example, 3 pages at density
        // 2.0 give (3 * 60 + 20) * 2 = 400 px wide and 50 * 2 = 100 px high.
        int wValue = (int) ((pageNumbersArr.size() * 60 + 20) * pixelDensity);
        int hValue = (int) (50F * pixelDensity);
        LayoutParams params = new LayoutParams(wValue, hValue);
        setLayoutParams(params);
        renderPageNumberImages();
    }

    private void renderPageNumberImages() {
        float xPos = 10F * pixelDensity;
        float yPos = 2F * pixelDensity;

        for (int i = 0; i < pageNumbersArr.size(); i++) {
            ImageView bkgImg = new ImageView(context);
            bkgImg.setImageResource(R.drawable.page_num_bkg);
            bkgImg.setX(xPos);
            bkgImg.setY(yPos);
            // The id is the page's index in the list, and the click handler uses it to find this
            // image's page string again.
            bkgImg.setId(i);
            addView(bkgImg);

            TextView lbl = new TextView(context);
            int wValue = (int) (28F * pixelDensity);
            int hValue = (int) (28F * pixelDensity);
            LayoutParams params = new LayoutParams(wValue, hValue);
            lbl.setLayoutParams(params);
            lbl.setGravity(Gravity.CENTER);
            // Places the 28 dp label 9 dp right of and 8 dp below the background image's corner;
            // xPos then moves 60 dp on to the next page's slot.
            float lblX = (xPos + 9F * pixelDensity);
            float lblY = (yPos + 8F * pixelDensity);
            xPos += 60F * pixelDensity;
            lbl.setX(lblX);
            lbl.setY(lblY);
            lbl.setText(pageNumbersArr.get(i));
            lbl.setTextSize(20F);
            lbl.setTextColor(Color.CYAN);
            addView(lbl);

            bkgImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A page string of "5" gives index 4. A string that is not an integer makes
                    // parseInt throw NumberFormatException.
                    Integer pageIndex = (Integer.parseInt(pageNumbersArr.get(v.getId())) - 1);
                    callForOpeningRequestedPage(pageIndex);
                }
            });
        }
    }

    private void callForOpeningRequestedPage(int pageID) {
        // When both fragments are given, the practice fragment gets the request.
        if (referenceToPracticeFragment != null) referenceToPracticeFragment.passTheRequest(pageID);
        else referenceToLsnStandbyFragment.passTheRequest(pageID);
    }
}
