/*
 * Builds a fixed 80 by 60 dp marker that stacks a background image, a white shadowed time stamp
 * label and an audio or video icon. The constructor reads pixel density from stored screen metrics
 * before init lays out the children, since every size and offset is a dp value multiplied by it.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NotesPlaybackMarker extends RelativeLayout
{
   private float pixelDensity;

	 public NotesPlaybackMarker( Context context, int mediaType, int markerImageResId, String timeStamp)
	 {
	    super(context);
       
		  // Density defaults to 1.0 when no metric is stored, which makes dp sizes equal to
		  // pixels.
		  SharedPreferences  prefs = context.getSharedPreferences( "com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
		  pixelDensity = prefs.getFloat("PixelDensity", 1.0f);
		 
		 RelativeLayout.LayoutParams layoutParams =
		 				new RelativeLayout.LayoutParams( (int)(80*pixelDensity), (int)(60*pixelDensity));

		 setLayoutParams(layoutParams);

		 init(context, mediaType, markerImageResId, timeStamp);
	}

	//-------------------------------------------------------------------------------------------------------------------------
	// init
	//-------------------------------------------------------------------------------------------------------------------------
	private void init(Context context, int mediaType, int markerImageResId, String timeStamp)
	{
	// marker background image
		ImageView markerBkgr = new ImageView(context);
		// The background fills the right 60 dp of the box, starting 20 dp in, which leaves the
		// left edge for the media icon.
		markerBkgr.setLayoutParams(new RelativeLayout.LayoutParams( (int)(60*pixelDensity), (int)(48*pixelDensity)));
		markerBkgr.setX(20*pixelDensity);
		markerBkgr.setImageResource(markerImageResId);
		addView(markerBkgr);

		// load italic font from assets directory 'fonts' folder
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-CondensedItalic.ttf");

		// time stamp
		TextView timeStampLbl = new TextView(context);
		// The label sits inside the background, 21 dp in and 14 dp down, sized 58 by 20 dp with
		// its text centred.
		timeStampLbl.setLayoutParams(new RelativeLayout.LayoutParams( (int)(58*pixelDensity), (int)(20*pixelDensity)));
		timeStampLbl.setX(21*pixelDensity);
		timeStampLbl.setY(14*pixelDensity);
		timeStampLbl.setText(timeStamp);
		timeStampLbl.setTypeface( font);
		// Text size 16 is in sp, the TextView default unit.
		timeStampLbl.setTextSize( 16);
		
		timeStampLbl.setGravity( Gravity.CENTER);
		timeStampLbl.setTextColor(0xffffffff);
		timeStampLbl.setShadowLayer( 1, 1, 1, 0xff000000);  // radius 1, offset 1, 1, shadow color
		addView( timeStampLbl);

		// media type icon
		ImageView mediaTypeIcon = new ImageView(context);
		mediaTypeIcon.setLayoutParams(new RelativeLayout.LayoutParams( (int)(40*pixelDensity), (int)(32*pixelDensity)));
		mediaTypeIcon.setX(0);
		// The icon overlaps the lower-left of the background, starting at x 0 and y 22 dp.
		mediaTypeIcon.setY(22*pixelDensity);

		// Only 0 means audio; every other value shows the video symbol.
		if (mediaType == 0)  // audio
			mediaTypeIcon.setImageResource(R.drawable.audio_note_symbol);
		else  // video
			mediaTypeIcon.setImageResource(R.drawable.video_note_symbol);

		addView(mediaTypeIcon);
	}
}
