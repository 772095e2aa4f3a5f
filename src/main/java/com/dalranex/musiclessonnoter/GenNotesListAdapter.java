/*
 * Supplies one list row per recording file name. A name ending in "mp4" gets the video icon and
 * every other name gets the audio icon, and the label shows the name without its last extension.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GenNotesListAdapter extends ArrayAdapter {

    private Context context;
    private ArrayList<String> recordingsNamesArr;




    public GenNotesListAdapter(Context context, ArrayList<String> recordingsNamesArr) {
        super(context, R.layout.list_row_gen_notes, recordingsNamesArr);
        this.context = context;
        this.recordingsNamesArr = recordingsNamesArr;
    }







    /**
     * Inflates a new row on every call, with no reuse of convertView. The label is the text before
     * the last dot, e.g. "Lesson 1.mp4" shows "Lesson 1" with the video icon; a name with no dot
     * makes lastIndexOf return -1, and substring then throws.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View singleRow = layoutInflater.inflate(R.layout.list_row_gen_notes, parent, false);

        ImageView recordIconView = (ImageView) singleRow.findViewById(R.id.record_icon);
        if(recordingsNamesArr.get(position).endsWith("mp4"))
            recordIconView.setImageResource(R.drawable.video_icon);
        else
            recordIconView.setImageResource(R.drawable.audio_icon);


        TextView recordLblView = (TextView) singleRow.findViewById(R.id.record_lbl);
        String recordLbl = recordingsNamesArr.get(position).substring(0, recordingsNamesArr.get(position).lastIndexOf("."));
        recordLblView.setText(recordLbl);

        return singleRow;
    }
}
