package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Builds rows for a list that mixes lesson folder headers, page entries and media files. The row
 * kind is decided by the label text alone.
 */
public class NotesLookupArrAdapter extends ArrayAdapter
{
    private Context context;
	 private ArrayList<String> entriesLabelsArrList;

	//-------------------------------------------------------------
	// NotesLookupArrAdapter constructor
	//-------------------------------------------------------------
	public NotesLookupArrAdapter(Context context, ArrayList<String> entriesLabelsArrList)
	{		
		super( context, R.layout.list_row_all_notes, entriesLabelsArrList);  // call the superclass constructor
		this.context = context;
		this.entriesLabelsArrList = entriesLabelsArrList;
	}

	//-------------------------------------------------------------
	// getView
	//-------------------------------------------------------------
  	public View getView(int position, View convertView, ViewGroup parent)
  	{
  		// A new row is inflated for every position, and convertView is not reused.
  		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

  		// inflate layout to force xml file to instantiate into view object that displays in the list
  		View rowView = inflater.inflate( R.layout.list_row_all_notes, parent, false);

   	String entryStr = entriesLabelsArrList.get(position);

   	// process layout for lesson record folder
   	if (entryStr.startsWith("Lesson on"))  // "Lesson on <date>" folder entry
      {
   		rowView.setBackgroundColor( 0xffeeeeee);

   	// configure lesson icon
   		ImageView lsnImg = (ImageView)rowView.findViewById(R.id.lesson_header_icon);
   		lsnImg.setImageResource( R.drawable.lesson_folder_icon);
   		lsnImg.setVisibility(View.VISIBLE);

   	// configure header label
   		TextView lsnTxt = (TextView)rowView.findViewById(R.id.lesson_header_lbl);
   		lsnTxt.setText(entryStr);
   		lsnTxt.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
   		lsnTxt.setVisibility(View.VISIBLE);
      }
   	else
   	{
   	// configure content icon
      	ImageView ctentImg = (ImageView)rowView.findViewById(R.id.content_icon);
      	ctentImg.setVisibility(View.VISIBLE);

   	// configure content label
      	TextView ctentTxt = (TextView)rowView.findViewById(R.id.content_lbl);
      	ctentTxt.setVisibility(View.VISIBLE);

      //  entry is a page image
      	if (entryStr.startsWith("Page"))
      	{
      		rowView.setBackgroundColor( 0xffffffff);
      		ctentImg.setImageResource( R.drawable.page_icon);

      		ctentTxt.setText(entryStr);
      	}
      	else
      	{
      		// set media player type icon
      		if (entryStr.endsWith(".mp4"))
      				ctentImg.setImageResource( R.drawable.video_icon);  // set video player type icon
      		else
      				ctentImg.setImageResource( R.drawable.audio_icon);  // set audio player type icon

      		// label is the file name without its extension
            ctentTxt.setText(entryStr.substring(0, entryStr.lastIndexOf(".")));
     }
   }

  	return rowView;
  }

}
