/*
 * Fills each lesson row with the string at its position, from the list that is also handed to the
 * superclass as its data, so the row count and the text come from one list.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class StringsListArrAdapter extends ArrayAdapter<String> {
    private Context context;
    private ArrayList<String> stringArrayList;
    public StringsListArrAdapter(Context context, ArrayList<String> lessonsArr) {
        super(context, R.layout.list_row_lessons, lessonsArr);
        this.context = context;
        // The caller's list is kept by reference, not copied.
        stringArrayList = lessonsArr;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //A new row is inflated on every call
        View rowView = layoutInflater.inflate(R.layout.list_row_lessons, parent, false);
        ((TextView) rowView.findViewById(R.id.lesson_title)).setText(stringArrayList.get(position));
        return rowView;
    }
}
