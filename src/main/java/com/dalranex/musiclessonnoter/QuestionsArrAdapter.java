/*
 * Fills each question row with the text at its position, from the list that is also given to the
 * superclass as its data.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class QuestionsArrAdapter extends ArrayAdapter {
    private Context context;
    private ArrayList<String> questionsTextsArr;
    public QuestionsArrAdapter(Context context, ArrayList<String> questionsTextsArr) {
        super(context, R.layout.list_row_questions, questionsTextsArr);
        this.context = context;
        // The adapter keeps a reference to the caller's list, so rows show that list's current
        // contents.
        this.questionsTextsArr = questionsTextsArr;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //A new row is inflated on every call
        View rowView = layoutInflater.inflate(R.layout.list_row_questions, parent, false);
        ((TextView) rowView.findViewById(R.id.active_question_text)).setText(questionsTextsArr.get(position));
        return rowView;
    }
}
