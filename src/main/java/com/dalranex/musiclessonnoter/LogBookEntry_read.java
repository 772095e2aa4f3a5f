/*
 * Draws one saved entry as a fixed-size RelativeLayout: a divider line, an optional date, a
 * "Subject:" header, the entry text, and one tappable note marker per audio insert. Its size is
 * the screen width by the entry's stored height, and children are placed by absolute setX and setY
 * in dp times density. A marker tap calls the fragment's playAudioInsert unless audioPlayerIsOn is
 * set, and the fragment controls that flag through setAudioPlayerState.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LogBookEntry_read extends RelativeLayout {


    // visuals
    private Context context;
    private LogBookEntryData entryData;
    private int screenWidth;
    private int screenHeight;
    private float pixelDensity;
    private float screenSWDP;
    private int entryHeight;
    /**
     * Starts false, so markers respond to taps until the fragment reports an open player.
     */
    private boolean audioPlayerIsOn;

    // flows
    private Fragment_LogBook parentRef;


    public LogBookEntry_read(Context context, LogBookEntryData entryData, Fragment_LogBook parentRef) {
        super(context);

        this.context = context;
        this.entryData = entryData;

        this.parentRef = parentRef;


        SharedPreferences screenMetricsPrefs = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        screenWidth = screenMetricsPrefs.getInt("ScreenWidth", 600);
        screenHeight = screenMetricsPrefs.getInt("ScreenHeight", 976);
        pixelDensity = screenMetricsPrefs.getFloat("PixelDensity", 1.00f);
        // If the key is missing, the 3.55 default keeps the welcome-entry placement branch below
        // switched off.
        screenSWDP = screenMetricsPrefs.getFloat("ScreenSWDP", 3.55f);

        // The stored total height fixes the view's height in pixels; nothing here measures the
        // content.
        RelativeLayout.LayoutParams entryLayoutParams = new RelativeLayout.LayoutParams(screenWidth, entryData.getEntryTotalHeight());
        this.setLayoutParams(entryLayoutParams);

        renderDivLine();
        renderHeaders();
        renderEntryText();

        if(entryData.getEntryAudioDataArr() != null)
            renderAudioMarkers();
    }





    private void renderDivLine() {

        ImageView entryDivLine = new ImageView(context);
        entryDivLine.setImageResource(R.drawable.logbook_entries_div_line);
        entryDivLine.setY(20 * pixelDensity);
        this.addView(entryDivLine);
    }






    private void renderHeaders() {

        Typeface droidSerifBold = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Bold.ttf");

        // The date is drawn at (60, 60) dp and only when the string is non-empty.
        if(entryData.getEntryDateStr().length() > 0) {
            TextView entryDateTxtView = new TextView(context);
                entryDateTxtView.setX(60 * pixelDensity);
                entryDateTxtView.setY(60 * pixelDensity);
                entryDateTxtView.setText(entryData.getEntryDateStr());
                if(entryData.getNewDate())
                    entryDateTxtView.setTextColor(Color.RED);
                else
                    entryDateTxtView.setTextColor(Color.parseColor("#004488"));
                entryDateTxtView.setTextSize(20);
                entryDateTxtView.setTypeface(droidSerifBold);
            this.addView(entryDateTxtView);
        }

        // The header shares its Y of 100 dp and its size with the entry text, so both start on the
        // same line.
        TextView subjectHeader = new TextView(context);
            subjectHeader.setX(80 * pixelDensity);
            subjectHeader.setY(100 * pixelDensity);
            subjectHeader.setText("Subject:");
            subjectHeader.setTextColor(Color.parseColor("#004488"));
            subjectHeader.setTextSize(20);
            subjectHeader.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            subjectHeader.setTypeface(droidSerifBold);
        this.addView(subjectHeader);
    }






    /**
     * The text starts at 80 dp and is 100 dp narrower than the screen, leaving 20 dp on the right
     * plus 10 dp of padding; e.g. a width of 600 at density 1 gives a 500 px view spanning x 80 to
     * 580.
     */
    private void renderEntryText() {


        TextView entryTextTxtView = new TextView(context);
            entryTextTxtView.setLayoutParams(new ViewGroup.LayoutParams((int)(screenWidth - (100 * pixelDensity)), ViewGroup.LayoutParams.WRAP_CONTENT));
            entryTextTxtView.setPadding(0, 0, (int)(10 * pixelDensity), 0);
            entryTextTxtView.setX(80 * pixelDensity);
            entryTextTxtView.setY(100 * pixelDensity);
            // The leading spaces push the first line's words to the right of the "Subject:" header
            // drawn at the same position.
            entryTextTxtView.setText("                   " + entryData.getEntryTextStr());
            entryTextTxtView.setTextColor(Color.parseColor("#004488"));
            entryTextTxtView.setTextSize(20);
        this.addView(entryTextTxtView);
    }







    private void renderAudioMarkers() {

        final ArrayList<LogBookAudioData> audioInsertsArr = entryData.getEntryAudioDataArr();

        // render the musical symbols
        for(int x = 0; x < audioInsertsArr.size(); x++) {

            ImageView audioMarker = new ImageView(context);
                audioMarker.setImageResource(R.drawable.audio_note_symbol);
                // The id is the index into audioInsertsArr; the listener reads it back through
                // v.getId() to pick the insert.
                audioMarker.setId(x);
                audioMarker.setX(5 * pixelDensity);

            // on screens with SWDP > 602 the welcome entry's marker is placed relative to the screen height
            if(entryData.getEntryTextStr().startsWith("Welcome to the LogBook!") && screenSWDP > 602) {
                // For example, a screen height of 1920 at density 2 gives 1920 - 1360 = 560 px.
                audioMarker.setY(screenHeight - 680 * pixelDensity);

            } else {
                // Otherwise the marker uses the stored Y value directly, in pixels.
                audioMarker.setY(audioInsertsArr.get(x).getEntryAudioMrkPosY());
            }

            this.addView(audioMarker);

                audioMarker.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // While a player is open, taps are ignored; playAudioInsert has a guard of
                        // its own as well.
                        if(audioPlayerIsOn)
                            return;

                        parentRef.playAudioInsert(audioInsertsArr.get(v.getId()).getEntryAudioPath());
                    }
                });
        }
    }






    /**
     * The fragment passes true after adding a player, and false after removing it or when the
     * audio file is missing.
     */
    public void setAudioPlayerState(boolean audioPlayerIsOn) {
        this.audioPlayerIsOn = audioPlayerIsOn;
    }
}
