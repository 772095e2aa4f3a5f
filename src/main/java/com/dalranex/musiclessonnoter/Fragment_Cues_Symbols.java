package com.dalranex.musiclessonnoter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_Cues_Symbols extends Fragment {
	
	private static final int CUE = 100;
	private static final int SYMBOL = 200;
	private static final String LESSONS_DIR_PATH = "lessons_dir_path", PAGE_INDEX = "page_index", START_WITH_SYMBOLS = "start_with_symbols", LONGPRESS_X = "longpress_x", LONGPRESS_Y = "longpress_y";
	
	private ViewGroup fragmentViewContainer, cuesSymbolsTempContainer;
	private ImageView dimFilter;
	private FrameLayout cuesPanelContainer, symbolsPanelContainer, currentlySelectedImageBkg;
	private TextView actionModeLbl;
	private FrameLayout hintLabelsContainer;
	private HintLabel hintLabel;
	private Button zoomPlusBtn, saveBtn;
	
	private Timer delayTimer;
	private ArrayList<InlineNoteData> cuesDataArr, symbolsDataArr;
	private String lessonsDirPath, selectedCueLbl, selectedSymbolImgPath;
	private boolean startWithSymbols, markerHasBeenPlaced, panelIsDisplayed, selectionIsMade, hintLabels, isPhone, soundEffectsON;
	private int pageIndex = -1, selectedCueImgId, selectedSymbolIndex, noteType, screenWidth, screenHeight;
	private float pixelDensity, lastMarkerX, lastMarkerY, current_scale_factor, longPressX, longPressY;
	private Context context;
	

	
	/**
	 * Parameters travel in the arguments Bundle rather than fields, so the framework can restore
	 * them when it recreates the fragment; onCreate reads them back under the same keys.
	 */
	public static Fragment_Cues_Symbols createCuesSymbolsControls(String lessonsDirPath, int pageIndex, boolean startWithSymbols, float longPressX, float longPressY)
	{
		Fragment_Cues_Symbols frgm_cuesSymbols = new Fragment_Cues_Symbols();
		
		Bundle fragmentArgs = new Bundle();
		fragmentArgs.putString(LESSONS_DIR_PATH, lessonsDirPath);
		fragmentArgs.putInt(PAGE_INDEX, pageIndex);
		fragmentArgs.putBoolean(START_WITH_SYMBOLS, startWithSymbols);
		fragmentArgs.putFloat(LONGPRESS_X, longPressX);
		fragmentArgs.putFloat(LONGPRESS_Y, longPressY);
		frgm_cuesSymbols.setArguments(fragmentArgs);
		
		return frgm_cuesSymbols;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		lessonsDirPath = getArguments().getString(LESSONS_DIR_PATH);
		pageIndex = getArguments().getInt(PAGE_INDEX);
		startWithSymbols = getArguments().getBoolean(START_WITH_SYMBOLS);
		longPressX = getArguments().getFloat(LONGPRESS_X);
		longPressY = getArguments().getFloat(LONGPRESS_Y);
		
		context = getActivity();
		
		// Retrieve screen metrics 
		SharedPreferences settings = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
		// These defaults apply only when the screen metrics have never been stored: 600 x 976 at
		// density 1.
		screenWidth = settings.getInt("ScreenWidth", 600);
		screenHeight = settings.getInt("ScreenHeight", 976);		
		pixelDensity = settings.getFloat("PixelDensity", 1);
		isPhone = settings.getBoolean("DeviceType", false);
		
		// fetch application toggle options
		SharedPreferences prefs = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
		hintLabels = prefs.getBoolean("CuesSymbolsHintLbl", true);
		soundEffectsON = prefs.getBoolean("SoundEffects", true);
		
		cuesDataArr = new ArrayList<InlineNoteData>();
		symbolsDataArr = new ArrayList<InlineNoteData>();
		
		// noteType decides which list undo pops and which marker kind a placement creates; the
		// panel render methods overwrite it later.
		if (!startWithSymbols)
			noteType = CUE;
		else
			noteType = SYMBOL;
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		fragmentViewContainer = (ViewGroup) inflater.inflate(R.layout.frgm_cues_symbols, container, false);
		
		// Retrieve & apply current page state metrics onto this cues/symbols temp container holder
		Page_currentStateMetrics currentStateMetrics = ((Activity_Lesson_Practice) getActivity()).queryCurrentPageStateMetrics();
		cuesSymbolsTempContainer = (ViewGroup) fragmentViewContainer.findViewById(R.id.cues_symbols_temp_container);
		// Only the X scale is read and applied to both axes, so zooming here is always uniform.
		current_scale_factor = currentStateMetrics.getScaleX();
		
		// The temp container copies the page's current scale, pivot and scroll, so markers drawn
		// in it line up with the page beneath.
		cuesSymbolsTempContainer.setScaleX(currentStateMetrics.getScaleX());
		cuesSymbolsTempContainer.setScaleY(currentStateMetrics.getScaleX());
		cuesSymbolsTempContainer.setPivotX(currentStateMetrics.getPivotPointX());
		cuesSymbolsTempContainer.setPivotY(currentStateMetrics.getPivotPointY());
		cuesSymbolsTempContainer.setScrollX((int) currentStateMetrics.getScrollOffsetX());
		cuesSymbolsTempContainer.setScrollY((int) currentStateMetrics.getScrollOffsetY());
		
		
		// create custom gesture detectors
		final GestureDetector noteCreationGestureDetector = new GestureDetector(context, new NoteCreationGesturesListener());
		
		// Configure onTouch listener for this current temp container view
		cuesSymbolsTempContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return noteCreationGestureDetector.onTouchEvent(event);
			}  
		});
		
		
		// Configure grey filter
		dimFilter = (ImageView) fragmentViewContainer.findViewById(R.id.dim_filter);
		dimFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCuesSymbolsPanels();
			}
		});
		
		
		// retrieve references to panel containers
		cuesPanelContainer = (FrameLayout) fragmentViewContainer.findViewById(R.id.cues_panel_container);
		symbolsPanelContainer = (FrameLayout) fragmentViewContainer.findViewById(R.id.symbols_panel_container);
		
		
		// configure action bar & toolbar masking
		ImageView maskingActionbar = (ImageView) fragmentViewContainer.findViewById(R.id.masking_actionbar);
		// Returning true consumes every touch on the masks, so the covered action bar and toolbar
		// beneath never receive it.
		maskingActionbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		ImageView maskingToolbar = (ImageView) fragmentViewContainer.findViewById(R.id.masking_toolbar);
		maskingToolbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// retrieve references to selected cue/symbol background
		currentlySelectedImageBkg = (FrameLayout) fragmentViewContainer.findViewById(R.id.current_selection_image_bkg);
		
		// call method to render top action bar controls
		renderActionbarControls();
		
		// call method to render bottom toolbar controls
		renderToolbarControls();
		
		// create hint label
    	createHintLabel();
    	
    	// The stored flag becomes false once the hint has been shown, so the automatic hint
    	// appears only on the first entry.
    	if (hintLabels)
    		displayHintLabel(null);
    	
    	if (startWithSymbols)
    		renderSymbolsPanel();
    	else  // by default, render cues panel
    		renderCuesPanel();
		
		return fragmentViewContainer;
	}
	
	
	
	
	private void renderActionbarControls()
	{
		// configure cancel button
		Button cancelBtn = (Button) fragmentViewContainer.findViewById(R.id.cancel_cues_symbols_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if (soundEffectsON) {
	    			MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.throw_away);
	    			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
	    			mediaPlayer.start();
	    		}	
				
				// Unsaved entries in cuesDataArr and symbolsDataArr are simply dropped; the zoom
				// is reset before handing control back so the page returns at scale 1.
				if (current_scale_factor > 1)
				 	updateViewsScaleAndPosition(1, 0, 0);
				
				((Activity_Lesson_Practice) getActivity()).returnToLessonStandby();
	        }
		});
		
		
		// configure save button
		saveBtn = (Button) fragmentViewContainer.findViewById(R.id.save_cues_symbols_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{				
				// collect new symbol notes into an ArrayList of custom entities
				if (symbolsDataArr.size() > 0)
				{
					// Symbols are saved before cues, and each save reads and rewrites the same map
					// file, so the second save sees the first one's entry. A failure is only
					// printed, and the fragment still returns to standby.
					try { saveNewSymbols(); } catch (Exception e) { e.printStackTrace(); }
				}
				
				
				// collect new cue notes into an ArrayList of custom entities
				if (cuesDataArr.size() > 0) 
				{
					try { saveNewCues(); } catch (Exception e) { e.printStackTrace(); }
				}
				
				
				// return back to Activity_Lesson_Practice
				((Activity_Lesson_Practice) getActivity()).returnToLessonStandby();
			}
		});
		
		actionModeLbl = (TextView) fragmentViewContainer.findViewById(R.id.lesson_action_mode);
		actionModeLbl.setText("Cues/Symbols");
		
		Button quickHintBtn = (Button) fragmentViewContainer.findViewById(R.id.cues_symbols_quick_hint_btn);
		quickHintBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// guard block
				if (hintLabelsContainer.getVisibility() == View.VISIBLE)
					return;
				// proceed with displaying hint labels
				displayHintLabel(v);
			}
		});
	}
	
	
	
	private void renderToolbarControls()
	{
		Button zoomMinusBtn = (Button) fragmentViewContainer.findViewById(R.id.zoom_minus_btn);
		zoomPlusBtn = (Button) fragmentViewContainer.findViewById(R.id.zoom_plus_btn);
		// The zoom+ button is shown only at scale 1; at any other scale only zoom- is usable.
		if (current_scale_factor == 1)
			zoomPlusBtn.setVisibility(View.VISIBLE);
		else
			zoomPlusBtn.setVisibility(View.GONE);
		
		zoomMinusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleZoomButtons(v.getId());
			}
		});
		zoomPlusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleZoomButtons(v.getId());
			}
		});
		
		
		Button cuesPanelToggleBtn = (Button) fragmentViewContainer.findViewById(R.id.cues_panel_btn);
		cuesPanelToggleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (symbolsPanelContainer.getVisibility() == View.VISIBLE)
					symbolsPanelContainer.setVisibility(View.GONE);
				
				renderCuesPanel();
				// Clearing this flag lets a tap place one more marker after the next selection;
				// onSingleTapUp refuses while it is true.
				markerHasBeenPlaced = false;
			}
		});
		
		Button symbolsPanelToggleBtn = (Button) fragmentViewContainer.findViewById(R.id.symbols_panel_btn);
		symbolsPanelToggleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cuesPanelContainer.getVisibility() == View.VISIBLE)
					cuesPanelContainer.setVisibility(View.GONE);
				
				renderSymbolsPanel();
				markerHasBeenPlaced = false;
			}
		});
		
		
		Button undoBtn = (Button) fragmentViewContainer.findViewById(R.id.undo_cues_symbols_btn);
		undoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// This pops the last entry of the current note type's list and removes the
				// container's last marker of that type, so each undo takes back the most recent
				// marker of the type in use; markers of the other type placed later stay.
				int lastMarker = cuesSymbolsTempContainer.getChildCount() - 1;
				if (noteType == SYMBOL && symbolsDataArr.size() > 0)
				{
					// pop last entry of the data list & remove its view from the container
					symbolsDataArr.remove(symbolsDataArr.size() - 1);
					while (cuesSymbolsTempContainer.getChildAt(lastMarker) instanceof PinCueMarker) lastMarker--;
					cuesSymbolsTempContainer.removeViewAt(lastMarker);
				}
				else if (noteType == CUE && cuesDataArr.size() > 0)
				{
					cuesDataArr.remove(cuesDataArr.size() - 1);
					while (!(cuesSymbolsTempContainer.getChildAt(lastMarker) instanceof PinCueMarker)) lastMarker--;
					cuesSymbolsTempContainer.removeViewAt(lastMarker);
				}
				
				// close any cues/symbols panel if open
				hideCuesSymbolsPanels();
				
				// clear any selected cue/symbol from its current selection background view group
				currentlySelectedImageBkg.removeAllViews();
				currentlySelectedImageBkg.setAlpha(0.4f);
				
				// sound effects
				if (soundEffectsON) {
		    		MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.throw_away);
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
					mediaPlayer.start();
		    	}	
				
				// verify if save button should be disabled
				if (cuesDataArr.size() == 0 && symbolsDataArr.size() == 0)
				{
					saveBtn.setAlpha(0.4f);
					saveBtn.setEnabled(false);
				}
				
				// reset zoom back to normal scale
				if (current_scale_factor > 1)
				 	updateViewsScaleAndPosition(1, 0, 0);
				
				markerHasBeenPlaced = false;
			}
		});
	}
	
	
	
	private void renderCuesPanel()
	{
		// longPressY == 0 means the panel was not opened from a long press, so the zoom goes back
		// to 1; after a long press the zoom is kept for the placement that follows.
		if (longPressY == 0 && current_scale_factor > 1)
		 	updateViewsScaleAndPosition(1, 0, 0);
		 
		noteType = CUE;
        panelIsDisplayed = true;
        selectionIsMade = false;
        
        currentlySelectedImageBkg.removeAllViews();
		// An alpha of 0.4 marks "nothing selected"; onSingleTapUp compares against this exact
		// value to reject taps.
		currentlySelectedImageBkg.setAlpha(0.4f);
        
		// create pins cues panel & add to cues container
		PinCuesPanel pinCuesPanel = new PinCuesPanel(context, false);
		cuesPanelContainer.addView(pinCuesPanel);
		
		dimFilter.setVisibility(View.VISIBLE);
		cuesPanelContainer.setVisibility(View.VISIBLE);
	}
	
	
	
	
	
	public void hideCuesPanelOnCueSelection(int cueImgId, String cueLbl)
	{
		if (hintLabelsContainer.getVisibility() == View.VISIBLE)
			hideHintLabel();
		
		// selectionIsMade must be true and hideCuesSymbolsPanels must clear panelIsDisplayed
		// before placement, or the guard in placeCueOrSymbolAtTappedLocation returns early.
		selectionIsMade = true;
		
		selectedCueImgId = cueImgId;
		selectedCueLbl = cueLbl;
		hideCuesSymbolsPanels();
		
		// display selected pin marker in image background holder & position it
		PinCueMarker selectedCueMarker = new PinCueMarker(context, selectedCueImgId, selectedCueLbl);
		selectedCueMarker.setX(5 * pixelDensity);
		currentlySelectedImageBkg.addView(selectedCueMarker);
		currentlySelectedImageBkg.setAlpha(1.0f);
		
		
		// A long-press X of 0 means no long press; a press at exactly x = 0 is treated the same.
		// The offsets here and the footprint offsets applied at placement net to -8 dp in X and +1
		// dp in Y (+22 - 30, +26 - 25).
		if (longPressX != 0)  
		{
			// immediately place cue over screen 
			placeCueOrSymbolAtTappedLocation(longPressX + (22 * pixelDensity), longPressY + (26 * pixelDensity));
		}
	}
	
	
	
	
	private void renderSymbolsPanel()
	{
		if (longPressY == 0 && current_scale_factor > 1)
		 	updateViewsScaleAndPosition(1, 0, 0);
		
        noteType = SYMBOL;
        panelIsDisplayed = true;
        selectionIsMade = false;
        
        currentlySelectedImageBkg.removeAllViews();
		currentlySelectedImageBkg.setAlpha(0.4f);
        
		// create symbols panel & add to symbols container
		if (!isPhone)
		{
			SymbolsPanel symbolsPanel = new SymbolsPanel(context, false);
			symbolsPanelContainer.addView(symbolsPanel);
		}
		else
		{
			SymbolsPanel_phone symbolsPanel = new SymbolsPanel_phone(context, false);
			symbolsPanelContainer.addView(symbolsPanel);
		}
		
		dimFilter.setVisibility(View.VISIBLE);
		symbolsPanelContainer.setVisibility(View.VISIBLE);
	}
	
	
	
	
	
	public void hideSymbolsPanelOnSymbolSelection(int symbolIndex)
	{
		selectedSymbolIndex = symbolIndex;
		selectionIsMade = true;
		
		if (hintLabelsContainer.getVisibility() == View.VISIBLE)
			hideHintLabel();
		
		// retrieve symbol image path for bitmap display
		File symbolsDir = new File(context.getExternalFilesDir(null), "Graphic Symbols");
		String[] symbolsName = symbolsDir.list();
		Arrays.sort(symbolsName);	// the panels' tile ids are positions in the name-ordered listing
		
		selectedSymbolImgPath = symbolsDir.getAbsolutePath() + "/" + symbolsName[selectedSymbolIndex];
		hideCuesSymbolsPanels();
		
		// display selected symbol in image background holder & position it
		ImageView selectedSymbolImage = new ImageView(context);
		selectedSymbolImage.setImageBitmap(BitmapFactory.decodeFile(selectedSymbolImgPath));
		currentlySelectedImageBkg.addView(selectedSymbolImage);
		
		currentlySelectedImageBkg.setAlpha(1.0f);
		
		// Net offset after placement: tablet +22 - 35 = -13 dp in X and +22 - 15 = +7 dp in Y;
		// phone -8 dp and +9 dp.
		if (longPressX != 0)
		{
			// immediately place symbol over screen 
			placeCueOrSymbolAtTappedLocation(longPressX + (22 * pixelDensity), longPressY + (22 * pixelDensity));
		}
	}
	
	
	
	
	
	public void hideCuesSymbolsPanels()
	{
		cuesPanelContainer.setVisibility(View.GONE);
		symbolsPanelContainer.setVisibility(View.GONE);
		dimFilter.setVisibility(View.GONE);
		panelIsDisplayed = false;
		
		// While a long-press placement is pending, the zoom is kept, because placement then zooms
		// in around the new marker.
		if (current_scale_factor > 1 && longPressX == 0)
		 	updateViewsScaleAndPosition(1, 0, 0);
	}
	
	
	
	
	
	private void placeCueOrSymbolAtTappedLocation(final float posX, final float posY)
	{
		// guard block
		if (panelIsDisplayed || !selectionIsMade)
			return;
		
		// sound effects
		if (soundEffectsON) {
    		MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.place_note);
    		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
    		mediaPlayer.start();
    	}
		
		// create new custom object entity
		InlineNoteData mInlineNote = new InlineNoteData();
		int mInlineNoteIndex;
		
		float pinCueFootprintOffsetXamount;
		float pinCueFootprintOffsetYamount;
		float pinSymbolFootprintOffsetXamount;
		float pinSymbolFootprintOffsetYamount;
		
		float pinX;
		float pinY;
		
		if (noteType == CUE)
		{
			// The footprint offsets shift the marker so its visible point lands on the tap rather
			// than its top-left corner, e.g. 30 x 25 dp becomes 60 x 50 px at density 2.
			pinCueFootprintOffsetXamount = 30 * pixelDensity;
			pinCueFootprintOffsetYamount = 25 * pixelDensity;
			
			pinX = (posX) - pinCueFootprintOffsetXamount;
			pinY = (posY) - pinCueFootprintOffsetYamount;
			
			// set corresponding values 
			mInlineNote.setMrkPosX(pinX);
			mInlineNote.setMrkPosY(pinY);
			mInlineNote.setMarkerImgId(selectedCueImgId);
			mInlineNote.setMarkerLbl(selectedCueLbl);
		
			// add cue to our arraylist
			cuesDataArr.add(mInlineNote);
			// The index is taken right after add, so it is the new entry's position; the drag
			// listener uses it to write the final position back.
			mInlineNoteIndex = cuesDataArr.indexOf(mInlineNote);
			
			// create pin display on screen
			PinCueMarker pinCueMarker = new PinCueMarker(context, selectedCueImgId, selectedCueLbl);
			
			// position pin over tap
			pinCueMarker.setX(pinX);
			pinCueMarker.setY(pinY); 
			
			// add view to our temporary container
			cuesSymbolsTempContainer.addView(pinCueMarker);
			
			// activate marker move ontouch listener
			activateMarkerMoveOption(pinCueMarker, null, mInlineNoteIndex);
		}
		else  // symbol type
		{
			pinSymbolFootprintOffsetXamount = 35 * pixelDensity;
			pinSymbolFootprintOffsetYamount = 15 * pixelDensity;
			
			if (isPhone) {
				pinSymbolFootprintOffsetXamount = 30 * pixelDensity;
				pinSymbolFootprintOffsetYamount = 13 * pixelDensity;
			}

			pinX = (posX) - pinSymbolFootprintOffsetXamount;
			pinY = (posY) - pinSymbolFootprintOffsetYamount;
			
			// set values for custom object
			mInlineNote.setMrkPosX(pinX);
			mInlineNote.setMrkPosY(pinY);
			mInlineNote.setSymbolIndex(selectedSymbolIndex);
			
			// add symbol object to our symbols arraylist
			symbolsDataArr.add(mInlineNote);
			mInlineNoteIndex = symbolsDataArr.indexOf(mInlineNote);
			
			ImageView pinSymbolMarker = new ImageView(context);
			// Size in dp, converted to pixels below: 70 x 30 dp at density 2 gives 140 x 60 px.
			int markerWidth = 70;
			int markerHeight = 30;

			if (isPhone) {
				markerWidth = 60;
				markerHeight = 26;
			}

			pinSymbolMarker.setLayoutParams(new ViewGroup.LayoutParams((int) (markerWidth * pixelDensity), (int) (markerHeight * pixelDensity)));
			pinSymbolMarker.setImageBitmap(BitmapFactory.decodeFile(selectedSymbolImgPath));
			pinSymbolMarker.setX(pinX);
			pinSymbolMarker.setY(pinY);
			
			// add view to our temporary container
			cuesSymbolsTempContainer.addView(pinSymbolMarker);
			
			// activate marker move ontouch listener
			activateMarkerMoveOption(null, pinSymbolMarker, mInlineNoteIndex);
		}
		
		// clearing necessary longPress vars for additional section creations.
		longPressX = 0; longPressY = 0;
		
		// reset appropriate vars
		selectedCueImgId = -1;
		selectedCueLbl = null;
		selectedSymbolIndex = -1;
		
		// clear out image from bkg container, lower opacity & update boolean values
		currentlySelectedImageBkg.removeAllViews();
		currentlySelectedImageBkg.setAlpha(0.4f);
		// This blocks further tap placement until a panel toggle or an undo clears the flag.
		markerHasBeenPlaced = true;
		
		// zoom in around the placed marker
		if (current_scale_factor < 2.5f)
		 	updateViewsScaleAndPosition(2.5f, pinX, pinY);
		
		// enable the save button
		saveBtn.setAlpha(1.0f);
		saveBtn.setEnabled(true);
		
		// remember the last marker position as pivot point for later zooming
		lastMarkerX = pinX;
		lastMarkerY = pinY;
	}
	
	
	
	private void activateMarkerMoveOption(final PinCueMarker pinCueMarker, final ImageView pinSymbolMarker, final int mInlineNoteIndex)
	{
		// guard block for type of marker view
		View movingMarker;
		if (noteType == CUE)
			movingMarker = pinCueMarker;
		else 
			movingMarker = pinSymbolMarker;
		
		// keep the type of this marker, the current note type may change later
		final int markerType = noteType;
		
		movingMarker.setOnTouchListener(new View.OnTouchListener() 
		{
			  // Raw screen coordinates are used because the view moves under the finger, so
			  // coordinates relative to the view would shift as it moves.
			  float prevRawX = 0f, prevRawY = 0f;
			  float deltaX = 0f, deltaY = 0f;
			  float resultTrueX = 0f, resultTrueY = 0f;

			  @Override
			  public boolean onTouch(View v, MotionEvent event) 
			  {	
				 switch (event.getActionMasked()) 
				 {			          
				     case MotionEvent.ACTION_DOWN:
				    	 resultTrueX = v.getX();
				    	 resultTrueY = v.getY();
				    	 prevRawX = event.getRawX();
				    	 prevRawY = event.getRawY();
				         break;
				         
				     case MotionEvent.ACTION_MOVE:
				    	 deltaX = event.getRawX() - prevRawX;
				    	 deltaY = event.getRawY() - prevRawY;
				    	 
				    	 // Screen movement is divided by the container scale so the marker follows
				    	 // the finger: 50 px of raw movement at scale 2.5 moves it 20 units.
				    	 resultTrueX = resultTrueX + (deltaX / cuesSymbolsTempContainer.getScaleX());
				    	 resultTrueY = resultTrueY + (deltaY / cuesSymbolsTempContainer.getScaleY());
				    	
				    	 prevRawX = event.getRawX();
				    	 prevRawY = event.getRawY();
				         
				         movingMarker.setX(resultTrueX);
				         movingMarker.setY(resultTrueY);
				         break;
				           
				     case MotionEvent.ACTION_UP:
				    	 // record final coordinates of the current marker into its data entry
				    	 if (markerType == CUE)
				    	 {
				    		 // Only the final position is stored, once the finger lifts;
				    		 // intermediate moves change the view alone.
				    		 cuesDataArr.get(mInlineNoteIndex).setMrkPosX(resultTrueX);
				    		 cuesDataArr.get(mInlineNoteIndex).setMrkPosY(resultTrueY);
				    	 }
				    	 else 
				    	 {
				    		 symbolsDataArr.get(mInlineNoteIndex).setMrkPosX(resultTrueX);
				    		 symbolsDataArr.get(mInlineNoteIndex).setMrkPosY(resultTrueY);
				    	 }
				    	 break;
				     }
				
				     return true;		
			}
		});
	}
	
	
	
	
	
	private void saveNewCues() throws Exception
	{
		// reset zoom back to normal scale
		if (current_scale_factor > 1)
		 	updateViewsScaleAndPosition(1, 0, 0);
		
		// the current date names the lesson folder
		Date date = new Date();
		// Saves on the same day map to the same "Lesson on <date>" folder and merge into its map
		// file. lessonsDirPath is concatenated directly, so it must end with a separator.
		String dateString = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
		dateString = "Lesson on " + dateString;
		File lessonDate = new File(lessonsDirPath + dateString);
		// mkdir creates only the last level, so lessonsDirPath itself must already exist.
		lessonDate.mkdir();  // create lessons dir if not exists
		
		// Page folders are numbered from 1: page index 0 becomes "Page 1".
		int currentPageIndexValue = pageIndex +1;
		File currentPageDir = new File(lessonDate,"Page " + currentPageIndexValue);
		currentPageDir.mkdir();
		
		// serialize user input
		File pageNotesMapFile = new File(currentPageDir, "PageNotesMap");
		
		FileInputStream fileInputStream;
		ObjectInputStream inputStream;
		FileOutputStream fileOutputStream;
		ObjectOutputStream outputStream;
		
		ArrayList<InlineNoteData> temporaryCuesArrayList = null;
		HashMap<String, ArrayList<InlineNoteData>> pageNotesHashMap;
		
		// create a fresh one
		if (!pageNotesMapFile.exists())
		{
			pageNotesHashMap = new HashMap<String, ArrayList<InlineNoteData>>();
			temporaryCuesArrayList = new ArrayList<InlineNoteData>();
		}
		// retrieve existing one
		else
		{
			// retrieve original objects map
			fileInputStream = new FileInputStream(pageNotesMapFile);
			inputStream = new ObjectInputStream(fileInputStream);
			// The whole map is read and written back, so entries under other keys, such as
			// "GraphicSymbols", are kept.
			pageNotesHashMap = (HashMap<String, ArrayList<InlineNoteData>>) inputStream.readObject();
			inputStream.close();
			
			temporaryCuesArrayList = null;
			
			// verify whether the lesson page already contains previous Cues data
			if (pageNotesHashMap.get("CueNotes") != null)
			{	
				// configure arraylist to hold this page's notes by event type
				temporaryCuesArrayList = pageNotesHashMap.get("CueNotes");
			}
			// else create a fresh list for this map
			else 
				temporaryCuesArrayList = new ArrayList<InlineNoteData>();
		}
		
		// add the new user inputted data
		temporaryCuesArrayList.addAll(cuesDataArr);
		
		pageNotesHashMap.put("CueNotes", temporaryCuesArrayList);
		fileOutputStream = new FileOutputStream(pageNotesMapFile);
		outputStream = new ObjectOutputStream(fileOutputStream);
		outputStream.writeObject(pageNotesHashMap);
		outputStream.close();
        
		// insert current lessons path for references
        ((Activity_Lesson_Practice) getActivity()).requestUpdateInlineNotes(lessonDate.getPath());
	}
	
	
	
	
	private void saveNewSymbols() throws Exception
	{
		// reset zoom back to normal scale
		if (current_scale_factor > 1)
		 	updateViewsScaleAndPosition(1, 0, 0);
		
		// the current date names the lesson folder
		Date date = new Date();
		String dateString = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
		dateString = "Lesson on " + dateString;
		File lessonDate = new File(lessonsDirPath + dateString);
		lessonDate.mkdir();  // create lessons dir if not exists
		
		int currentPageIndexValue = pageIndex +1;
		File currentPageDir = new File(lessonDate,"Page " + currentPageIndexValue);
		currentPageDir.mkdir();
		
		// store user input
		File pageNotesMapFile = new File(currentPageDir, "PageNotesMap");
		
		FileInputStream fileInputStream;
		ObjectInputStream inputStream;
		FileOutputStream fileOutputStream;
		ObjectOutputStream outputStream;
		
		ArrayList<InlineNoteData> temporarySymbolsArrayList = null;
		HashMap<String, ArrayList<InlineNoteData>> pageNotesHashMap;
		
		// create a fresh one
		if (!pageNotesMapFile.exists())
		{
			pageNotesHashMap = new HashMap<String, ArrayList<InlineNoteData>>();
			// Symbol lists are created only when there are new symbols; otherwise
			// temporarySymbolsArrayList stays null and the map is rewritten unchanged.
			if (symbolsDataArr.size() > 0)
				temporarySymbolsArrayList = new ArrayList<InlineNoteData>();
		}
		// retrieve existing one
		else
		{
			// retrieve original objects map
			fileInputStream = new FileInputStream(pageNotesMapFile);
			inputStream = new ObjectInputStream(fileInputStream);
			pageNotesHashMap = (HashMap<String, ArrayList<InlineNoteData>>) inputStream.readObject();
			inputStream.close();
			
			temporarySymbolsArrayList = null;
			
			// verify whether the lesson page already contains previous symbols data
			if (symbolsDataArr.size() > 0)
			{
				if (pageNotesHashMap.get("GraphicSymbols") != null)
				{	
					// configure arraylist to hold this page's notes by event type
					temporarySymbolsArrayList = pageNotesHashMap.get("GraphicSymbols");
				}
				// else create a fresh list for this map
				else 
					temporarySymbolsArrayList = new ArrayList<InlineNoteData>();
			}
		}
		
		// add the new user inputted symbols data if any exist
		if (temporarySymbolsArrayList != null)
		{
			temporarySymbolsArrayList.addAll(symbolsDataArr);
			pageNotesHashMap.put("GraphicSymbols", temporarySymbolsArrayList);
		}
		
		// serialize new extended hashmap
		fileOutputStream = new FileOutputStream(pageNotesMapFile);
		outputStream = new ObjectOutputStream(fileOutputStream);
		outputStream.writeObject(pageNotesHashMap);
		outputStream.close();
        
		// insert current lessons path for references
        ((Activity_Lesson_Practice) getActivity()).requestUpdateInlineNotes(lessonDate.getPath());
	}
	
	
	
	
	class NoteCreationGesturesListener extends GestureDetector.SimpleOnGestureListener 
	{
		@Override
		public boolean onDown(MotionEvent e) 
		{
			return true;
		}
		
		
		@Override
		public boolean onSingleTapUp(MotionEvent event) 
		{
			// guard blocks
			if (panelIsDisplayed || !selectionIsMade || markerHasBeenPlaced || currentlySelectedImageBkg.getAlpha() == 0.4f)
				return false;
			
			// collect relative coordinates over lesson sheets
			float posX = event.getX() + cuesSymbolsTempContainer.getScrollX();
			float posY = event.getY() + cuesSymbolsTempContainer.getScrollY();
			
			placeCueOrSymbolAtTappedLocation(posX, posY);
			
			return true;
		}
		
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) 
		{
			// check movement over current scale factor & if both relative scrolloffsets are within set bounds respectively
			if (current_scale_factor > 1)
			{
				// The limit is a fraction of the screen: width 600 gives 600 / 3.3 ≈ 181.8 px
				// either side.
				float scrollLimit_X = screenWidth / (float) 3.3;
				float scrollLimit_Y = screenHeight / (float) 3.3;
				
				if (cuesSymbolsTempContainer.getScrollX() < scrollLimit_X && cuesSymbolsTempContainer.getScrollX() > -scrollLimit_X
						&& cuesSymbolsTempContainer.getScrollY() < scrollLimit_Y && cuesSymbolsTempContainer.getScrollY() > -scrollLimit_Y)
				{
					// then go for the scroll effect up/down
					((Activity_Lesson_Practice) getActivity()).updateCurrentPageScrollOffset((int) distanceX, (int) distanceY);
		            cuesSymbolsTempContainer.scrollBy((int) distanceX, (int) distanceY);
				}				
				// otherwise, pull the scroll offset back inside the limits
				else 
				{
					// Re-align scroll offset for horizontal movement
					float align_ScrollX;
					float align_ScrollY;
					
					// Once past a limit, the offset is pulled back to 2 px inside it: scrollX 190
					// with limit 181.8 gives -(190 - 179.8) = -10.2, cast to -10, leaving 180.
					if (cuesSymbolsTempContainer.getScrollX() >= scrollLimit_X)
						align_ScrollX = -(cuesSymbolsTempContainer.getScrollX() - (scrollLimit_X - 2));
					else if (cuesSymbolsTempContainer.getScrollX() <= -scrollLimit_X)
						align_ScrollX = -(cuesSymbolsTempContainer.getScrollX() + (scrollLimit_X - 2));
					else 
						align_ScrollX = 0;
					
					// Re-align scroll offset for vertical movement
					if (cuesSymbolsTempContainer.getScrollY() >= scrollLimit_Y)
						align_ScrollY = -(cuesSymbolsTempContainer.getScrollY() - (scrollLimit_Y - 2));
					else if (cuesSymbolsTempContainer.getScrollY() <= -scrollLimit_Y)
						align_ScrollY = -(cuesSymbolsTempContainer.getScrollY() + (scrollLimit_Y - 2));
					else 
						align_ScrollY = 0;
					
					// go for the aligning the scroll effect up/down
					((Activity_Lesson_Practice) getActivity()).updateCurrentPageScrollOffset((int) align_ScrollX, (int) align_ScrollY);
			        cuesSymbolsTempContainer.scrollBy((int) align_ScrollX, (int) align_ScrollY);
				}
			}

		    return true;
		}
	}
	
	
	
	//*** Create label upon entering this fragment view mode ***// 
	private void createHintLabel()
	{
		String lblText = getString(R.string.cues_symbols_gen_hints);
		hintLabel = new HintLabel(context, lblText, pixelDensity);
		hintLabelsContainer = (FrameLayout) fragmentViewContainer.findViewById(R.id.hint_labels_container);
		
		hintLabelsContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss the contents of this container
				hintLabelsContainer.setVisibility(View.GONE);
			}
		});
		
		hintLabelsContainer.addView(hintLabel);
	}
	
	
	
	
	private void displayHintLabel(View v)
	{
		// if a quick accessible button view has been tapped
		if (v != null)
		{
			// show the label immediately
			hintLabelsContainer.setVisibility(View.VISIBLE);
		}
		// otherwise auto display it after a delay
		else 
		{
			// The Timer runs its task on a background thread, hence the hop to the UI thread; the
			// timer is cancelled after one run.
			delayTimer = new Timer();
			
			TimerTask showHintTask = new TimerTask() {
				
				@Override
				public void run() {
					
					// null once the fragment is detached
					Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// delayTimer is only touched on the UI thread: null here means the hint was dismissed
							if (delayTimer == null) return;
							hintLabelsContainer.setVisibility(View.VISIBLE);
							delayTimer.cancel();
							delayTimer = null;
						}
					});
				}
			};
			
			delayTimer.schedule(showHintTask, 1500);
		}
		
		// record that hint labels have shown
		SharedPreferences prefs = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("CuesSymbolsHintLbl", false);
		// Recording false here, for both the automatic and the button display, keeps the hint from
		// showing automatically next time.
		editor.commit();
	}
	
	
	
	private void hideHintLabel()
	{
		// A pending delayed display is cancelled so the hint cannot appear after being dismissed.
		if (delayTimer != null)
		{
			delayTimer.cancel();
			delayTimer = null;
		}
		
		hintLabelsContainer.setVisibility(View.GONE);
	}
	
	
	
	public void dismissHintLabel()
	{
		// hintLabel is created in onCreateView, so before the view exists this does nothing.
		if (hintLabel != null)
			hideHintLabel();
	}
	
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A pending first-time hint is cancelled, as its timer needs this screen's activity
		dismissHintLabel();
	}
	
	
	
	
	private void updateViewsScaleAndPosition(float scale_factor, float pivotPointX, float pivotPointY)
	{
		// adjust scale and pivot point values in our Activity_Lesson_Practice
		((Activity_Lesson_Practice) getActivity()).updateCurrentPageScale_Position(scale_factor, pivotPointX, pivotPointY);
		
		// Only the 2.5 zoom uses the given pivot; any other scale pivots around the screen centre.
		if (scale_factor != 2.5f)
		{
			// retrieve screen center pivot point coordinates
			pivotPointX = screenWidth / (float) 2;
			pivotPointY = screenHeight / (float) 2;
		}
		
		// set the pivot point of the temp container to the coordinates given
		cuesSymbolsTempContainer.setPivotX(pivotPointX);
		cuesSymbolsTempContainer.setPivotY(pivotPointY);
		
		// animate to rescaling
		cuesSymbolsTempContainer.animate().scaleX(scale_factor).scaleY(scale_factor);
		if (scale_factor == 1)
		{
			// At scale 1 the scroll is reset to 0, since panning is allowed only while zoomed.
			cuesSymbolsTempContainer.setScrollX(0);
			cuesSymbolsTempContainer.setScrollY(0);
			// at normal scale, show the zoom+ button
			zoomPlusBtn.setVisibility(View.VISIBLE);
		}
		else 
		{
			// in zoom in mode, recover current scroll offset values
			cuesSymbolsTempContainer.setScrollX((int) ((Activity_Lesson_Practice) getActivity()).queryCurrentPageStateMetrics().getScrollOffsetX());
			cuesSymbolsTempContainer.setScrollY((int) ((Activity_Lesson_Practice) getActivity()).queryCurrentPageStateMetrics().getScrollOffsetY());
			
			// in zoom in mode, hide the zoom+ button
			zoomPlusBtn.setVisibility(View.GONE);
		}
		
		// store the current scale factor
		current_scale_factor = scale_factor;
	}
	
	
	
	
	private void toggleZoomButtons(int buttonId)
	{
		// dismiss existing hint label upon toggling of scalefactor
		hideHintLabel();
		
		float scalefactor;
		float pivotPoint_X;
		float pivotPoint_Y;
		
		if (buttonId == R.id.zoom_plus_btn)
		{
			scalefactor = 2.5f;
			// lastMarkerX keeps its default of 0 until a marker is placed, so without one the zoom
			// centres on the screen.
			if (lastMarkerX > 0) {
				pivotPoint_X = lastMarkerX;
				pivotPoint_Y = lastMarkerY;
			} else {
				// Integer division: a width of 601 gives a pivot of 300.
				pivotPoint_X = screenWidth / 2;
				pivotPoint_Y = screenHeight / 2;
			}
			zoomPlusBtn.setVisibility(View.GONE);
		}		
		// -BTN
		else 
		{
			scalefactor = 1.0f;
			// adjust pivot point to occur over center of screen 
			pivotPoint_X = screenWidth / 2;
			pivotPoint_Y = screenHeight / 2;
			zoomPlusBtn.setVisibility(View.VISIBLE);
		}
		
		updateViewsScaleAndPosition(scalefactor, pivotPoint_X, pivotPoint_Y);
	}
}
