/*
 * Shows each File in the given list as a row containing just its name, without the folder path.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ImportingFilesArrAdapter extends ArrayAdapter {

    private Context context;
    private ArrayList<File> filesArr;


    public ImportingFilesArrAdapter(Context context, ArrayList<File> filesArr) {
        super(context, R.layout.list_row_lessons, filesArr);
        this.context = context;
        this.filesArr = filesArr;
    }






    /**
     * Each row is inflated fresh from list_row_collections, which is the layout that appears; the
     * layout given to the super constructor plays no part in this override.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View singleRow = layoutInflater.inflate(R.layout.list_row_collections, parent, false);

        TextView fileNameView = (TextView) singleRow.findViewById(R.id.directory_file_name);
        fileNameView.setText(filesArr.get(position).getName());

        return singleRow;
    }
}
