package com.dalranex.musiclessonnoter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** Fragment that handles the display and tap events on the custom Cue Labels panel.
 * 
 * The Fragment includes various text instructions and Hint label.
 */
public class Fragment_EditingCueLabels extends Fragment{
	
	private Context context;
	private ViewGroup fragmentViewContainer;
	
	// Screen metric parameters
	private boolean isPhone;
	private int screenWidth;
	private float pixelDensity;
	private float screenSWDP;
	
	private FrameLayout cuesPanelContainer;
	private boolean isEditing;

	private EditText cueLabelInput;
	
	private int editedCueImgID;			// ID image used by the selected button
	private String originalLblStr;		// label prior to editing
	private String newLabelStr;			// new desired label
	
	private Button acceptNewLblBtn;
	private Button cancelNewLblBtn;
	
	//------------------------------------------------------------------------------------------------------------------
	// Used for "quick Hint(s)"
	private boolean hintLabelsON;
	private TextView promptLabel;
	
	// Tip tutorial
	private FrameLayout hintLabelsContainer;
	private HintLabel hintLabel;
	private Timer delayTimer;
	
	//------------------------------------------------------------------------------------------------------------------
	private boolean soundEffectsON;
	
	//------------------------------------------------------------------------------------------------------------------
	public static Fragment_EditingCueLabels createCustomCueLabelsControls() {
		return new Fragment_EditingCueLabels();
	}
	
	//------------------------------------------------------------------------------------------------------------------
	@Override        
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = getActivity();

		// Load Screen dimensions
		SharedPreferences metricsPrefs = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
	    screenWidth = metricsPrefs.getInt("ScreenWidth", 600);
	    pixelDensity = metricsPrefs.getFloat("PixelDensity", 1.0f);
	    // Defaults used when the metrics were never stored: 600 px width, density 1.0, tablet
	    // layout, 320 dp smallest width.
	    isPhone = metricsPrefs.getBoolean("DeviceType", false);
	    screenSWDP = metricsPrefs.getFloat("ScreenSWDP", 320.000f);
	    
	    //--------------------------
	    // Get preferences on app's functionality options
		SharedPreferences togglePrefs = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
		soundEffectsON = togglePrefs.getBoolean("SoundEffects", true);
		hintLabelsON = togglePrefs.getBoolean("EditingCuesHintLbl", true);
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override          
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentViewContainer = (ViewGroup)inflater.inflate(R.layout.frgm_editing_cue_labels, container, false); 

		//---------------------------------------------------------------------------
		cuesPanelContainer = fragmentViewContainer.findViewById(R.id.cues_panel_container);
		
		// promptLabel is assigned only on phones. launchCueLabelInput updates it only under the
		// same isPhone check.
		if(isPhone){
			// Display prompt for selecting the Cue Label to edit
			promptLabel = fragmentViewContainer.findViewById(R.id.editing_remarks_prompt_lbl);
			promptLabel.setText("Tap the Cue you wish to edit");
		}
		
		// Create and add the Cues panel
		renderCuesPanel();
		
		// Close hands back to the settings' general controls
		Button closeBtn = fragmentViewContainer.findViewById(R.id.close_fragment_from_list_btn);
		closeBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				((Activity_CustomSettings)context).returnToSettingsStandby(Fragment_EditingCueLabels.this);
			}});
		
		// The hint label and its container exist only on tablets, so every hint call elsewhere is
		// guarded by a null check on hintLabel.
		if(!isPhone){
			// for the 'smart Tablet' option
			
			// Handle quick-Hint button
			Button quickHintBtn = fragmentViewContainer.findViewById(R.id.cust_cue_labels_quick_hint);
			quickHintBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view){
					
					// Taps are ignored while the hints are already shown. hintLabelsContainer is
					// assigned by createHintLabel just below, before any tap can arrive.
					if(hintLabelsContainer.getVisibility()==View.VISIBLE){
						return;
					}
					
					displayHintLabel(view);
				}});
			
			//--------------------------------------------------------------------------------------------------------------
			createHintLabel();
			
			// Auto-display passes null to take the delayed path. displayHintLabel also clears the
			// toggle, so this happens only on the first visit.
			if(hintLabelsON){
				displayHintLabel(null);
			}
		}
		
		return fragmentViewContainer;
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private void renderCuesPanel(){
		PinCuesPanel cuesPanel = new PinCuesPanel(context, true);
		cuesPanelContainer.addView(cuesPanel);
	}
	
	//------------------------------------------------------------------------------------------------------------------
	public void launchCueLabelInput(int selectedCueImgID, String originalLabelStr, float xPosition, float yPosition){
		isEditing = true;
		
		editedCueImgID = selectedCueImgID;
		originalLblStr = originalLabelStr;
		
		if(isPhone){
			// For 'smart Phone' designs, update the prompt message
			promptLabel.setText("Type-in the New Label");
		}
		
		// Typeface for input field
		Typeface inputData_TF = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-CondensedItalic.ttf"); 
		
		cueLabelInput = new EditText(context);
		
		// The field is 58 x 20 dp, placed 18 dp below the tapped cue position. The LengthFilter
		// below caps labels at 8 characters.
		cueLabelInput.setLayoutParams(new FrameLayout.LayoutParams((int)(58*pixelDensity),(int)(20*pixelDensity)));
		cueLabelInput.setX(xPosition);
		cueLabelInput.setY(yPosition+ 18*pixelDensity);
		
		cueLabelInput.setMaxLines(1);
		cueLabelInput.setPadding(0, 0, 0, 0);
		cueLabelInput.setGravity(Gravity.CENTER);
		cueLabelInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		cueLabelInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		cueLabelInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		cueLabelInput.setBackgroundColor(Color.TRANSPARENT);
		cueLabelInput.setTypeface(inputData_TF);
		cueLabelInput.setTextSize(16f);
		cueLabelInput.setTextColor(Color.WHITE);
		cueLabelInput.setShadowLayer(1f, 1f, 1f, Color.BLACK);
		cueLabelInput.requestFocusFromTouch();
		
		// Watch for when there is text in the Input box
		cueLabelInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable editable) {
				// the user has just entered the Label text
				
				newLabelStr = editable.toString();
				
				// Apply appears only once the label has text. acceptNewLblBtn is created by
				// displayOptionButtons later in this method, before any typing can happen.
				if(newLabelStr.length()>0){
					acceptNewLblBtn.setVisibility(View.VISIBLE);		// then, show 'accept' button
				}else{
					// no text was entered 
					acceptNewLblBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}});
		
		//--------------------------------------------------------------------------------------------------------
		// Add the Label's input field to the screen layout
		fragmentViewContainer.addView(cueLabelInput);
		
		// Show keyboard
		InputMethodManager iMManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		iMManager.showSoftInput(cueLabelInput, InputMethodManager.SHOW_IMPLICIT);
		
		//--------------------------------------------------------------------------------------------------------
		// Add option buttons
		displayOptionButtons();
		
		//--------------------------------------------------------------------------------------------------------
		// Hide the Hint label
		if(hintLabel!=null){
			// hintLabel is null on phones, where no hint container exists.
			hideHintLabel();
		}
		
		//------------------------------------------------------------------------------------------------------
		if(soundEffectsON){
			// Sound feedback
			MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.click);
			
			// Each sound gets its own player, released when playback ends.
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mP) {
					mP.release();
				}
			});
			mPlayer.start();
		}
		//------------------------------------------------------------------------------------------------------
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private void displayOptionButtons(){
		
		float buttonsYCoord;
		// Exact float comparison. A stored smallest width of 320 dp, which is also the default,
		// puts the buttons 10 dp above the panel's bottom edge; anything else puts them 10 dp
		// below.
		if(screenSWDP==320.000f){
			buttonsYCoord = -10f;
		}else{
			buttonsYCoord = 10f;
		}
		
		// add [Cancel] button
		cancelNewLblBtn = new Button(context);
		
		cancelNewLblBtn.setBackgroundResource(R.drawable.btn_gray_bkg);
		// Cancel sits 30 dp right of screen centre and Apply 120 dp left of it. With a width of
		// 600 px and density 2.0, Cancel x = 360 and Apply x = 60.
		cancelNewLblBtn.setX(screenWidth/2 +30*pixelDensity);
		cancelNewLblBtn.setY(cuesPanelContainer.getBottom() + buttonsYCoord*pixelDensity);
		cancelNewLblBtn.setText("Cancel");
		cancelNewLblBtn.setGravity(Gravity.CENTER);
		
		cancelNewLblBtn.setTextSize(19f);
		cancelNewLblBtn.setTextColor(Color.WHITE);
		cancelNewLblBtn.setShadowLayer(1f, 1f, 1f, Color.BLACK);
		
		fragmentViewContainer.addView(cancelNewLblBtn);
		
		cancelNewLblBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				
				fragmentViewContainer.removeView(cancelNewLblBtn);
				fragmentViewContainer.removeView(acceptNewLblBtn);
				
				// Remove Label input field
				removeLabelInput();
				
				// restore the original Label to the Cue
				restoreOriginalLabel();
				
				if(soundEffectsON){
					// Sound feedback
					MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.throw_away);
					
					mPlayer.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mP) {
							mP.release();
						}
					});
					mPlayer.start();
				}
			}});
		
		//----------------------------------------------------------------
		// add [Apply] button
		acceptNewLblBtn = new Button(context);
		
		acceptNewLblBtn.setBackgroundResource(R.drawable.btn_beige_bkg);
		acceptNewLblBtn.setX(screenWidth/2 -120*pixelDensity);
		acceptNewLblBtn.setY(cuesPanelContainer.getBottom() + buttonsYCoord*pixelDensity);
		acceptNewLblBtn.setText("Apply");
		acceptNewLblBtn.setGravity(Gravity.CENTER);
		acceptNewLblBtn.setTextSize(19f);
		acceptNewLblBtn.setTextColor(Color.WHITE);
		acceptNewLblBtn.setShadowLayer(1f, 1f, 1f, Color.BLACK);
		// Hidden until the text watcher sees at least one character.
		acceptNewLblBtn.setVisibility(View.GONE);
		
		fragmentViewContainer.addView(acceptNewLblBtn);
		
		acceptNewLblBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				
				// Before accepting the new Label, verify that it does not already exist
				checkForDuplicateLabel();
			}});
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private void checkForDuplicateLabel(){
		SharedPreferences cueTemplatesPrefs = context.getSharedPreferences("com.dalranex.musiclessonnoter.CUE_TEMPLATES", Context.MODE_PRIVATE);
		
		boolean isDuplicate = false;
		
		// Template keys are the cue labels and values are the image IDs, so a duplicate is an
		// exact, case-sensitive key match.
		for(Map.Entry<String, ?> entry : cueTemplatesPrefs.getAll().entrySet()){
			
			String key = entry.getKey();
			
			if(newLabelStr.equals(key)){
				// there is a duplicate
				isDuplicate = true;
				break;
			}
		}
		
		if(!isDuplicate){
			// since there is no duplicate, update the Cue Templates
			
			// update the Cue Templates file with new saved label
			updateLabelsSet();
			
		}else{
			// there is a duplicate
			
			// alert the user
			duplicateLabelAlert();
			
			// restore the original Label to the Cue
			restoreOriginalLabel();
		}
		
		// remove option buttons
		fragmentViewContainer.removeView(cancelNewLblBtn);
		fragmentViewContainer.removeView(acceptNewLblBtn);
		
		// removed Label input field
		removeLabelInput();
		
		// Both outcomes end editing and tear down the input field and option buttons.
		isEditing = false;
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private void removeLabelInput(){
		
		fragmentViewContainer.removeView(cueLabelInput);
		
		// Hide keyboard (the removed field has no window token any more; the screen's root has)
		InputMethodManager iMManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		iMManager.hideSoftInputFromWindow(fragmentViewContainer.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private void updateLabelsSet(){
		
		SharedPreferences cueTemplatesPrefs = context.getSharedPreferences("com.dalranex.musiclessonnoter.CUE_TEMPLATES", Context.MODE_PRIVATE);
		// The remove and putInt below are applied together by one commit. The cue keeps its image
		// ID under the new label.
		SharedPreferences.Editor preEditor = cueTemplatesPrefs.edit();
		
		// remove the old template
		preEditor.remove(originalLblStr);
		
		// add new entry into the Cue Templates
		preEditor.putInt(newLabelStr, editedCueImgID);
		// commit() writes synchronously and updates the in-memory preferences before returning, so
		// the panel refresh below reads the new set.
		preEditor.commit();
		
		// Update the panel's set
		PinCuesPanel cuesPanel = (PinCuesPanel)cuesPanelContainer.getChildAt(0);
		// The panel is the container's only child, added by renderCuesPanel.
		cuesPanel.updateTemplatesSet();
		
		//-------------------------------------------------------------------------------------------------
		if(soundEffectsON){
			// Sound feedback
			MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.save_new);
			
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mP) {
					mP.release();
				}
			});
			mPlayer.start();
		}
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private void restoreOriginalLabel(){
		PinCuesPanel cuesPanel = (PinCuesPanel)cuesPanelContainer.getChildAt(0);
		cuesPanel.restoreOriginal();
		
		isEditing = false;
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private void duplicateLabelAlert(){
		
		Typeface labelsFont = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Regular.ttf");

		TextView mainLabelTxt = new TextView(context);
		mainLabelTxt.setText("Duplicate Cue Label");
		mainLabelTxt.setTypeface(labelsFont);
		mainLabelTxt.setTextSize(22f);
		mainLabelTxt.setTextColor(Color.WHITE);
		mainLabelTxt.setGravity(Gravity.CENTER);
		mainLabelTxt.setPadding(0, (int)(20f*pixelDensity), 0, (int)(20f*pixelDensity));

		TextView noticeLabeltxt = new TextView(context);
		noticeLabeltxt.setText("Dear User,\nThe label you have typed-in - '"+newLabelStr+"' - already exists.\nThere can NOT be duplicate labels.\nPlease try again." );
		noticeLabeltxt.setLines(4);
		noticeLabeltxt.setLineSpacing(5f*pixelDensity, 1.0f);
		noticeLabeltxt.setTextSize(18f);
		noticeLabeltxt.setTextColor(Color.WHITE);
		noticeLabeltxt.setGravity(Gravity.CENTER);
		noticeLabeltxt.setPadding(0, (int)(20f*pixelDensity), 0, (int)(20f*pixelDensity));
		
		// Alert Dialog
		AlertDialog.Builder alertPrompt = new AlertDialog.Builder(context);

		alertPrompt.setCustomTitle(mainLabelTxt);
		alertPrompt.setView(noticeLabeltxt);
		alertPrompt.setNegativeButton("OK", null);
		alertPrompt.show();
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private void createHintLabel(){
		
		// Get the explanatory labels in a string 
		String hintLabels = getString(R.string.edit_cue_label_hints);
		
		// Create an instance of the Hint label
		hintLabel = new HintLabel(context, hintLabels, pixelDensity);
		
		//-----------------------------------------------------------------------------------
		// Container for the Hint label; tapping it hides the hints
		hintLabelsContainer = fragmentViewContainer.findViewById(R.id.hint_labels_container);
		hintLabelsContainer.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				// Tapping anywhere on the container hides the hints.
				hintLabelsContainer.setVisibility(View.GONE);
			}});

		// Add Hint label
		hintLabelsContainer.addView(hintLabel);
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private void displayHintLabel(View btnView){
		
		// Display a set of hints for this activity
		if(btnView!=null){			// by normal tap
			hintLabelsContainer.setVisibility(View.VISIBLE);
		}
		else{						// by initial timer (for novel users)
			
			delayTimer = new Timer();
			
			// TimerTask runs on a background thread, so the visibility change is posted to the UI
			// thread.
			TimerTask timerTask = new TimerTask(){
				@Override
				public void run() {
					
					// null once the fragment is detached
					Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// delayTimer is only touched on the UI thread: null here means the hint was dismissed
							if (delayTimer == null) return;
							hintLabelsContainer.setVisibility(View.VISIBLE);
							// One-shot timer: it is cancelled and the field cleared so that hideHintLabel
							// sees no pending timer.
							delayTimer.cancel();
							delayTimer = null;
						}});
				}};

			// Show the Hint label after 1.5 seconds
			delayTimer.schedule(timerTask, 1500);
		}
		
		// Switch this Hint label toggle to OFF (don't show it again after the first time)
		SharedPreferences togglePrefs = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
		// Cleared on either path, manual tap included, so the automatic display never repeats.
		SharedPreferences.Editor preEditor = togglePrefs.edit();
		preEditor.putBoolean("EditingCuesHintLbl", false);
		preEditor.commit();
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private void hideHintLabel(){
		
		// Cancel a pending delayed show so the hints do not appear over the label input.
		if(delayTimer!=null){
			delayTimer.cancel();
			delayTimer = null;
		}
		
		hintLabelsContainer.setVisibility(View.GONE);
	}
	
	//------------------------------------------------------------------------------------------------------------------
	public void dismissHintLabel(){
		if(hintLabel!=null){
			hideHintLabel();
		}
	}
	
	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void onDestroy(){
		super.onDestroy();
		// A pending first-time hint is cancelled, as its timer needs this screen's activity
		dismissHintLabel();
	}
	
	//------------------------------------------------------------------------------------------------------------------
}
