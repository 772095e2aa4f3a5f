/*
 * Shows a toolbar-sized strip that plays one audio source with a MediaPlayer and builds its
 * playback controls only once the source is prepared. The constructor sizes the strip from stored
 * screen metrics and starts asynchronous preparation. The prepared callback picks a tablet or
 * phone control layout, starts playback and starts a Timer that moves the progress slider every
 * 100 ms. Play, pause, rewind and slider handlers share the player, the timer and the pause/play
 * button pair, whose visibility doubles as the play-state flag. closeAudioPlayer stops the timer,
 * releases the player under a lock shared with timer ticks, removes the controls and notifies the
 * activity chosen by callerIndex.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class MLN_AudioPlayer extends RelativeLayout
{
   private Context context;
   private MediaPlayer audioPlayer;
   /**
    * callerIndex picks which activity method closeAudioPlayer calls: 0 and 1 expect the context to
    * be Activity_Lesson_Practice, and any other value expects Activity_MainScreen.
    */
   private int screenWidth, callerIndex = -1;
   /**
    * pixelDensity converts dp sizes to pixels; screenSWDP, the smallest screen width in dp,
    * selects the tablet layout at 600 or more.
    */
   private float pixelDensity, screenSWDP;
   // Empty until the controls are built, so a player closed before its source prepared removes none.
   private ArrayList<View> audioPlayerControlsArr = new ArrayList<View>();

	// controls
	private ImageView pauseBtn, playBtn;
	private SeekBar playbackProgressSlider;

	/**
	 * Null whenever no progress updates are scheduled; only managePlaybackTimer creates and
	 * cancels it.
	 */
	private Timer playbackTimer;

	//-------------------------------------------------------------------
	// overloaded Constructor
	//-------------------------------------------------------------------
   public MLN_AudioPlayer(Context context, String dataSourceStr, int callerIndex)
   {
      super(context);
      this.context = context;
      this.callerIndex = callerIndex;

      // Metrics come from shared preferences; when absent, the defaults are a 600 px width,
      // density 1.0 and 320 dp, which also selects the narrower phone slider.
      SharedPreferences  prefs = context.getSharedPreferences( "com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
      screenWidth = prefs.getInt("ScreenWidth", 600);
      pixelDensity = prefs.getFloat("PixelDensity", 1.0f);
      screenSWDP = prefs.getFloat("ScreenSWDP", 320);  // default = 320

      // The strip spans the stored screen width in pixels and wraps its height to the controls.
      setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
      setBackgroundResource(R.drawable.toolbar_bkg);

      // Controls are not created here; they wait for the prepared callback because the progress
      // slider needs the duration.
      initAudioPlayer(dataSourceStr);
   }

	//-------------------------------------------------------------------------------------------------------
	// initAudioPlayer
	//-------------------------------------------------------------------------------------------------------
   private void initAudioPlayer(String dataSourceStr)
   {
	   audioPlayer = new MediaPlayer();
	   // On natural end the timer stops, the slider returns to 0 and the play button shows, so
	   // tapping play starts the audio again from the beginning.
	   audioPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
	    	public void onCompletion(MediaPlayer mp)
	    	{
	    		managePlaybackTimer(false);
				playbackProgressSlider.setProgress(0);

	    		// take care of play / pause btns
				playBtn.setVisibility(View.VISIBLE);
				pauseBtn.setVisibility(View.INVISIBLE);
	    	}
	   });
	   // A source that fails to prepare or play closes the player, which tells the caller, instead
	   // of reaching the completion listener above before the controls exist.
	   audioPlayer.setOnErrorListener( new MediaPlayer.OnErrorListener() {
	    	public boolean onError(MediaPlayer mp, int what, int extra)
	    	{
	    		closeAudioPlayer();
	    		return true;
	    	}
	   });

	 // listen for source file preparation to complete so playback can be initiated
	  try
	  {
	    	audioPlayer.setDataSource(dataSourceStr);
	    	audioPlayer.prepareAsync();  // prepare player for playback asynchronously
	    	// Duration is only reliable once the player is prepared, which is why the control
	    	// layout, whose progress slider takes getDuration as its maximum, is built inside this
	    	// callback.
	    	audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

	       		@Override
	       		public void onPrepared(MediaPlayer mp)
	       		{
	       			// A starting volume of 0.8 matches the volume slider's initial progress of 80
	       			// out of 100.
	       			audioPlayer.setVolume( 0.8f, 0.8f);

	       			// add control buttons to layout
					if (screenSWDP >= 600)
						setAudioPlayerControlsForTablet();
					else
						setAudioPlayerControlsForPhone();

					mp.start();  // start playback and audio timer when the file is prepared
					managePlaybackTimer(true);
	    		}
	    	});
	  }
	  catch(IOException e)
	  {
		  e.getMessage();
		  // A source that cannot be opened closes the player once the caller has added it.
		  post(new Runnable() {
			  public void run()
			  {
				  closeAudioPlayer();
			  }
		  });
	  }
   }

	//-------------------------------------------------------------------------------------------------------
	// setAudioPlayerControlsForTablet
	//-------------------------------------------------------------------------------------------------------
   private void setAudioPlayerControlsForTablet()
   {
	   // A fresh list records every view added below, so closeAudioPlayer can remove exactly
	   // these.
	   audioPlayerControlsArr = new ArrayList<View>();

	   // compute spacing between controls
	   float controlWidthsSum = (60 + 52*2 + 220 + 120)*pixelDensity;
	   // Five control slots (exit 60, rewind 52, shared pause/play 52, progress 220, volume 120
	   // dp) leave six equal gaps. Example at 1200 px and density 1: the sum is 504, so each gap
	   // is (1200-504)/6 = 116. That gives x positions 116, 292, 460, 628 and 964, and the volume
	   // slider ends at 1084 with a last 116 px gap to the edge.
	   float xOffsetSpacing = (screenWidth - controlWidthsSum) / 6;
	   float xOffset = xOffsetSpacing;  // start point for x-offset
	   float yOffset = 8*pixelDensity;

	   ImageView exitBtn = new ImageView(context);
	   exitBtn.setBackgroundResource(R.drawable.exit_symbol);
	   exitBtn.setX(xOffset);
	   exitBtn.setY(yOffset);
	   addView(exitBtn);
	   audioPlayerControlsArr.add(exitBtn);
	   exitBtn.setOnClickListener(new View.OnClickListener(){
      	public void onClick(View v)
      	{
      		closeAudioPlayer();
      	}
	   });

	   xOffset += 60*pixelDensity + xOffsetSpacing;

	   ImageView rewindBtn = new ImageView(context);
	   rewindBtn.setBackgroundResource(R.drawable.rewind_btn_img);
	   rewindBtn.setX(xOffset);
	   rewindBtn.setY(yOffset);
	   addView(rewindBtn);
	   audioPlayerControlsArr.add(rewindBtn);
	   rewindBtn.setOnClickListener(new View.OnClickListener(){
      	public void onClick(View v)
      	{
      		// Rewind jumps to 0 ms; while playing, playback carries on from the start. Otherwise
      		// the timer is stopped and the slider is reset by hand, because no tick would move it.
      		audioPlayer.seekTo(0);  // set seek bar to start point
      		if (audioPlayer.isPlaying())
      			audioPlayer.start();
      		else
      		{
      			managePlaybackTimer(false);
      			playbackProgressSlider.setProgress(0);
      		}
      	}
	   });

	   xOffset += 52*pixelDensity + xOffsetSpacing;

	   // Pause and play sit at the same x and only one is visible at a time; a visible pause
	   // button means play mode, which the slider release handler reads.
	   pauseBtn = new ImageView(context);
	   pauseBtn.setBackgroundResource(R.drawable.pause_btn_img);
	   pauseBtn.setX(xOffset);
	   pauseBtn.setY(yOffset);
	   addView(pauseBtn);
	   audioPlayerControlsArr.add(pauseBtn);

	   playBtn = new ImageView(context);
	   playBtn.setBackgroundResource(R.drawable.play_btn_img);
	   playBtn.setX(xOffset);
	   playBtn.setY(yOffset);
	   // Play is hidden because playback starts as soon as the controls are built.
	   playBtn.setVisibility(View.INVISIBLE);  // initial state
	   addView(playBtn);
	   audioPlayerControlsArr.add(playBtn);

	   // Each button swaps visibility with the other and pauses or resumes the player and the
	   // timer together, so the slider stops and moves with the audio.
	   pauseBtn.setOnClickListener(new View.OnClickListener(){
      	public void onClick(View v)
      	{
      		pauseBtn.setVisibility(View.INVISIBLE);
      		playBtn.setVisibility(View.VISIBLE);
      		audioPlayer.pause();
      		managePlaybackTimer(false);
      	}
	   });
	   playBtn.setOnClickListener(new View.OnClickListener(){
      	public void onClick(View v)
      	{
      		pauseBtn.setVisibility(View.VISIBLE);
      		playBtn.setVisibility(View.INVISIBLE);
      		audioPlayer.start();
      		managePlaybackTimer(true);
      	}
	   });

	   xOffset += 52*pixelDensity + xOffsetSpacing;

   // playback progress slider
		Drawable sliderBkgDrwb = context.getResources().getDrawable( R.drawable.drawing_settings_slider);
		Drawable clippedDrawable = context.getResources().getDrawable( R.drawable.slider_track_active);
		ClipDrawable sliderFillDrwb = new ClipDrawable(clippedDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		if (playbackProgressSlider != null)
			playbackProgressSlider = null;
		playbackProgressSlider = new SeekBar(context);
		playbackProgressSlider.setLayoutParams(new android.widget.RelativeLayout.LayoutParams( (int)(220*pixelDensity), RelativeLayout.LayoutParams.WRAP_CONTENT)); // 220dp
   	playbackProgressSlider.setBackground(sliderBkgDrwb);
		playbackProgressSlider.setProgressDrawable(sliderFillDrwb);
		playbackProgressSlider.setX(xOffset);
		// Tablets wider than 602 dp place the sliders 13 dp down, while widths from 600 to 602 dp
		// place them 18 dp down.
		if (screenSWDP > 602)
			playbackProgressSlider.setY(13*pixelDensity);  // 13dp
		else
			playbackProgressSlider.setY(18*pixelDensity);  // 18dp
		// The maximum is the duration in milliseconds, so slider progress, getCurrentPosition and
		// seekTo all share one scale.
		playbackProgressSlider.setMax(audioPlayer.getDuration());  // set length of progress indicated by slider
		addView(playbackProgressSlider);
		audioPlayerControlsArr.add(playbackProgressSlider);
		playbackProgressSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
			}
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				// Dragging pauses playback and the timer so that ticks do not overwrite the
				// position under the finger.
				audioPlayer.pause();
				managePlaybackTimer(false);
			}
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				audioPlayer.seekTo( seekBar.getProgress());
				
				if (pauseBtn.getVisibility() == View.VISIBLE)
				{
					// resume playback if in play mode
					audioPlayer.start();
					managePlaybackTimer(true);
				}
			}
		});
		xOffset += 220*pixelDensity + xOffsetSpacing;

   // volume control slider
		sliderBkgDrwb = context.getResources().getDrawable( R.drawable.drawing_settings_slider);
		clippedDrawable = context.getResources().getDrawable( R.drawable.slider_track_active);
		sliderFillDrwb = new ClipDrawable(clippedDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		SeekBar volumeCtrlSlider = new SeekBar(context);
		volumeCtrlSlider.setLayoutParams(new android.widget.RelativeLayout.LayoutParams( (int)(120*pixelDensity), RelativeLayout.LayoutParams.WRAP_CONTENT)); // 120dp
		volumeCtrlSlider.setBackground(sliderBkgDrwb);
		volumeCtrlSlider.setProgressDrawable(sliderFillDrwb);
		volumeCtrlSlider.setX(xOffset);
		if (screenSWDP > 602)
			volumeCtrlSlider.setY(13*pixelDensity);  // 13dp
		else
			volumeCtrlSlider.setY(18*pixelDensity);  // 18dp
		volumeCtrlSlider.setMax(100);
		volumeCtrlSlider.setProgress(80);  // initial volume 80% of maximum
		addView(volumeCtrlSlider);
		audioPlayerControlsArr.add(volumeCtrlSlider);
		volumeCtrlSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				// Example: progress 45 gives 0.45 for both channels, whereas integer division
				// would give 0 for every value below 100.
				float p = progress/100f;  // prevent integer division
            audioPlayer.setVolume(p, p);
			}
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
			}
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				
			}
		});
   }

	//-------------------------------------------------------------------------------------------------------
	// setAudioPlayerControlsForPhone
	//-------------------------------------------------------------------------------------------------------
   private void setAudioPlayerControlsForPhone()
   {
	   // The phone layout has no rewind button or volume slider, and its controls use fixed dp
	   // offsets rather than computed gaps.
	   audioPlayerControlsArr = new ArrayList<View>();

	   float xOffset = 10*pixelDensity;  // start point for x-offset
	   float yOffset = 8*pixelDensity;

	   ImageView exitBtn = new ImageView(context);
	   exitBtn.setBackgroundResource(R.drawable.exit_symbol);
	   exitBtn.setX(xOffset);
	   exitBtn.setY(yOffset);
	   addView(exitBtn);
	   audioPlayerControlsArr.add(exitBtn);
	   exitBtn.setOnClickListener(new View.OnClickListener(){
      	public void onClick(View v)
      	{
      		closeAudioPlayer();
      	}
	   });

	   // Pause/play sits 80 dp right of the exit button, at 90 dp.
	   xOffset += 80*pixelDensity;

	   pauseBtn = new ImageView(context);
	   pauseBtn.setBackgroundResource(R.drawable.pause_btn_img);
	   pauseBtn.setX(xOffset);
	   pauseBtn.setY(yOffset);
	   addView(pauseBtn);
	   audioPlayerControlsArr.add(pauseBtn);

	   playBtn = new ImageView(context);
	   playBtn.setBackgroundResource(R.drawable.play_btn_img);
	   playBtn.setX(xOffset);
	   playBtn.setY(yOffset);
	   playBtn.setVisibility(View.INVISIBLE);  // initial state
	   addView(playBtn);
	   audioPlayerControlsArr.add(playBtn);

	   pauseBtn.setOnClickListener(new View.OnClickListener(){
      	public void onClick(View v)
      	{
      		pauseBtn.setVisibility(View.INVISIBLE);
      		playBtn.setVisibility(View.VISIBLE);
      		audioPlayer.pause();
      		managePlaybackTimer(false);
      	}
	   });
	   playBtn.setOnClickListener(new View.OnClickListener(){
      	public void onClick(View v)
      	{
      		pauseBtn.setVisibility(View.VISIBLE);
      		playBtn.setVisibility(View.INVISIBLE);
      		audioPlayer.start();
      		managePlaybackTimer(true);
      	}
	   });

	   // The slider starts at an absolute 150 dp, not relative to the buttons.
	   xOffset = 150*pixelDensity; // start side
   // playback progress slider
		Drawable sliderBkgDrwb = context.getResources().getDrawable( R.drawable.drawing_settings_slider);
		Drawable clippedDrawable = context.getResources().getDrawable( R.drawable.slider_track_active);
		ClipDrawable sliderFillDrwb = new ClipDrawable(clippedDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		if (playbackProgressSlider != null)
			playbackProgressSlider = null;
		playbackProgressSlider = new SeekBar(context);
		int slider_layout_width = (int) (190 * pixelDensity);
		// This is an exact match only: 320 dp, which is also the default when no metric is stored,
		// gets 165 dp, and every other phone width gets 190 dp.
		if (screenSWDP == 320) // narrower slider on 320dp screens
   		slider_layout_width = (int) (165 * pixelDensity);
		playbackProgressSlider.setLayoutParams(new android.widget.RelativeLayout.LayoutParams( slider_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
   	playbackProgressSlider.setBackground(sliderBkgDrwb);
		playbackProgressSlider.setProgressDrawable(sliderFillDrwb);
		playbackProgressSlider.setX(xOffset);
		playbackProgressSlider.setY(16*pixelDensity);
		playbackProgressSlider.setMax(audioPlayer.getDuration());  // set length of progress indicated by slider
		addView(playbackProgressSlider);
		audioPlayerControlsArr.add(playbackProgressSlider);
		playbackProgressSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
			}
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				audioPlayer.pause();
				managePlaybackTimer(false);
			}
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				audioPlayer.seekTo( seekBar.getProgress());
				
				if (pauseBtn.getVisibility() == View.VISIBLE)
				{
					// resume playback if in play mode
					audioPlayer.start();
					managePlaybackTimer(true);
				}
			}
		});
   }

	//-------------------------------------------------------------------------------------------------------
	// managePlaybackTimer
	//-------------------------------------------------------------------------------------------------------
	private void managePlaybackTimer(boolean start)
	{
		// Starting builds a new Timer whose task runs at once and then every 100 ms; stopping
		// cancels it and clears the field, so stopping twice does nothing.
		if (start)
		{
	    	// configure audio position update task
		   TimerTask progressIndicatorUpdateTask = new TimerTask()
		   {
		        public void run()
		        {
		        	// The slider advances only while audio is playing, so a paused or finished
		        	// player leaves it where it is. The lock keeps closeAudioPlayer from releasing
		        	// the player during a tick, and a tick after it finds no player.
		        	synchronized (MLN_AudioPlayer.this)
		        	{
		        		if (audioPlayer != null && audioPlayer.isPlaying())
		        			playbackProgressSlider.setProgress( audioPlayer.getCurrentPosition());
		        	}
		        }
			};

			playbackTimer = new Timer();
			// java.util.Timer runs the task on its own background thread, not the UI thread, which
			// is why the tick and closeAudioPlayer share the lock.
			playbackTimer.schedule( progressIndicatorUpdateTask, 0, 100); // interval = 0.10 sec
		}
		else
		{
			if (playbackTimer != null)
			{
				playbackTimer.cancel();
				playbackTimer = null;
			}
		}	
	}

   //--------------------------------------------------------
   // closeAudioPlayer
   //--------------------------------------------------------
	public void closeAudioPlayer()
	{
		// Order matters: stop, cancel the timer so no tick queries the player, then release. After
		// this the player field is null. A tick already running is waited for through the lock.
		if (audioPlayer.isPlaying())
			audioPlayer.stop();
		
		managePlaybackTimer(false);
		synchronized (this)
		{
			audioPlayer.release();
			audioPlayer = null;
		}

		// remove controls from layout
   	Iterator<View> iterator = audioPlayerControlsArr.iterator();
      View curControl;
      // This loop removes only the recorded controls, not this layout itself.
      while (iterator.hasNext())
      {
          curControl = iterator.next();
          removeView( curControl);
      }
   	audioPlayerControlsArr.clear();
      // The activity is notified last, once the player and the controls are gone; the cast fails
      // unless the context is the activity type matching callerIndex.
      audioPlayerControlsArr = null;

      // let the calling activity know that audio playback has closed
      if (callerIndex == 0)  //  Activity_Lesson_Practice
			((Activity_Lesson_Practice)context).requestAudioPlaybackCompletion();
	   else if (callerIndex == 1)  //  Activity_Lesson_Practice, extracted page
			((Activity_Lesson_Practice)context).stopAudioFromExtractedPage();
      else
      	((Activity_MainScreen)context).stopAudioInLogbook();  // if opened via Logbook button
	}
}
