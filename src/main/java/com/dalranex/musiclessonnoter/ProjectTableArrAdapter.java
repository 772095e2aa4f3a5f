/*
 * Builds each row of the project list from the title at its position. The title goes into two text
 * views in a serif font. On devices whose stored DeviceType is false, which is the default, the
 * row's four task labels are also restyled in condensed italic white text with a shadow. The
 * device type is read once, when the adapter is built.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ProjectTableArrAdapter extends ArrayAdapter<String> {
    private Context context;
    private ArrayList<String> projectTitlesArr;
    /**
     * Read only in the constructor, so a DeviceType change saved later does not reach an adapter
     * that already exists.
     */
    private boolean isPhone;
    public ProjectTableArrAdapter(Context context, ArrayList<String> projectTitles) {
        super(context, R.layout.list_row_projects, projectTitles);
        this.context = context;
        // The same list is handed to the superclass, so the row count and the titles shown come
        // from one list.
        projectTitlesArr = projectTitles;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        isPhone = sharedPreferences.getBoolean("DeviceType", false);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //A new row is inflated on every call
        View rowView = layoutInflater.inflate(R.layout.list_row_projects, parent, false);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Regular.ttf");
        // The normal and selected title views get the same text and the same serif typeface.
        TextView titleNormal = (TextView) rowView.findViewById(R.id.project_title_normal);
        titleNormal.setText(projectTitlesArr.get(position));
        titleNormal.setTypeface(typeface);
        TextView titleSelected = (TextView) rowView.findViewById(R.id.project_title_selected);
        titleSelected.setText(projectTitlesArr.get(position));
        titleSelected.setTypeface(typeface);
        // Phones keep the layout's own styling for the four task labels; every other device gets
        // the same 14sp white, centred, shadowed style on all four.
        if (!isPhone) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-CondensedItalic.ttf");
            TextView lessonsLbl = (TextView) rowView.findViewById(R.id.project_tasks_lesson_lbl);
            lessonsLbl.setTypeface(typeface);
            lessonsLbl.setTextSize(14.0f);
            lessonsLbl.setTextColor(Color.WHITE);
            lessonsLbl.setGravity(Gravity.CENTER);
            lessonsLbl.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
            TextView practiceLbl = (TextView) rowView.findViewById(R.id.project_tasks_practice_lbl);
            practiceLbl.setTypeface(typeface);
            practiceLbl.setTextSize(14.0f);
            practiceLbl.setTextColor(Color.WHITE);
            practiceLbl.setGravity(Gravity.CENTER);
            practiceLbl.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
            TextView lookUpLbl = (TextView) rowView.findViewById(R.id.project_tasks_lookup_lbl);
            lookUpLbl.setTypeface(typeface);
            lookUpLbl.setTextSize(14.0f);
            lookUpLbl.setTextColor(Color.WHITE);
            lookUpLbl.setGravity(Gravity.CENTER);
            lookUpLbl.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
            TextView drawerLbl = (TextView) rowView.findViewById(R.id.project_tasks_drawer_lbl);
            drawerLbl.setTypeface(typeface);
            drawerLbl.setTextSize(14.0f);
            drawerLbl.setTextColor(Color.WHITE);
            drawerLbl.setGravity(Gravity.CENTER);
            drawerLbl.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
        }
        return rowView;
    }
}
