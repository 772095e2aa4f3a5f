/*
 * Lets the user rename the remark labels shown in a RemarksPanel and saves each rename to a
 * serialized list on external storage. onCreate reads screen metrics from shared preferences, and
 * onCreateView builds the panel inside the fragment layout. launchRemarkLabelInput lays a one-line
 * text box over the tapped point, with Accept and Cancel buttons beside the panel. That launch
 * shares isEditInProgress, the saved scroll offset, the original label and the typed text with the
 * listeners that end the edit. Confirming runs applyNewRemark, which reads the list, swaps the old
 * label for the prefixed new one, sorts, rewrites the file and refreshes the panel.
 */
package com.dalranex.musiclessonnoter;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;

public class Fragment_EditingRemarkLabels extends Fragment {

	private Context context;
	/**
	 * Multiplier from layout units to pixels; it is 1.0 when the preference is missing.
	 */
	private float pixelDensity;
	/**
	 * Read from the "DeviceType" key, false by default; it picks the control sizes and positions
	 * below.
	 */
	private boolean isPhone;
	private boolean isEditInProgress;
	private ViewGroup fragmentViewContainer;
	private FrameLayout remarksPanelContainer;
	private RemarksPanel remarksPanel;
	private EditText remarkLabelInput;
	/**
	 * Full stored label. It is used both to find the entry to remove and to supply the kept
	 * three-character prefix.
	 */
	private String originalLabel;
	private Button remarkLabelCancelBtn;
	private Button remarkLabelAcceptBtn;
	/**
	 * Set by the text watcher on every non-empty change and by the keyboard action. Empty text
	 * does not clear it, but Accept is hidden while the box is empty.
	 */
	private String newLabelStr;
	/**
	 * Captured when an edit starts and passed to updateRemarksList once the new list is saved.
	 */
	private int scrollOffset;
	
	
	
	/**
	 * Takes no arguments. All setup happens in onCreate and onCreateView.
	 */
	public static Fragment_EditingRemarkLabels createRemarkEditingControls() {
		
		return new Fragment_EditingRemarkLabels();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		context = getActivity();

        // These keys must match whatever wrote the preferences; if they are absent, the tablet
        // layout at density 1.0 is used.
        SharedPreferences sp = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
    	pixelDensity = sp.getFloat("PixelDensity", 1.0f);
    	isPhone = sp.getBoolean("DeviceType", false);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		fragmentViewContainer = (ViewGroup)inflater.inflate(R.layout.frgm_editing_remark_labels, container, false);
		
		remarksPanelContainer = fragmentViewContainer.findViewById(R.id.remarks_panel_container);
		
		renderRemarksPanel();
		
		TextView promptLbl = fragmentViewContainer.findViewById(R.id.editing_remarks_prompt_lbl);
		promptLbl.setText("Tap the Remark You Want to Edit");
		
		// Close hands back to the settings' general controls
		Button closeBtn = fragmentViewContainer.findViewById(R.id.close_fragment_from_list_btn);
		// The cast requires the host activity to be an Activity_CustomSettings, or the tap throws
		// ClassCastException.
		closeBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				((Activity_CustomSettings)context).returnToSettingsStandby(Fragment_EditingRemarkLabels.this);
			}
		});
		
		return fragmentViewContainer;
	}
	
	private void renderRemarksPanel() {
		
		remarksPanel = new RemarksPanel(context, Color.rgb(250, 5, 26), true);
		remarksPanelContainer.addView(remarksPanel);	
	}
	
	public void launchRemarkLabelInput(String originalLabel, int x, int y) {
		
		// Taps on other remarks are ignored while an edit is open. The flag is cleared only by
		// Cancel or by applyNewRemark, which clears it on its read-failure return too.
		if (isEditInProgress) {
			
			return;
		}
		
		isEditInProgress = true;
		
		// The offset is read before handleScrolling(true) so the later refresh can restore the
		// panel to where the user was.
		scrollOffset = remarksPanel.getScrollOffset();
		remarksPanel.handleScrolling(true);
		isEditInProgress = true;
		
		this.originalLabel = originalLabel;
		
		// The font is loaded from assets again on each launch.
		Typeface droidSerifItalic = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Italic.ttf");

    	remarkLabelInput = new EditText(context);
    	
    	int inputControlLength;
    	// With density 2.0 the box is 500 px wide on a tablet and 420 px on a phone.
    	if (!isPhone) {
    		
    		inputControlLength = (int)(250*pixelDensity);
    	} else {
    		
    		inputControlLength = (int)(210*pixelDensity);
    	}
    	
    	remarkLabelInput.setLayoutParams(new FrameLayout.LayoutParams(inputControlLength, LayoutParams.WRAP_CONTENT));
    	// Shifting left by 5 units cancels the 5-unit left padding below, so typed text starts at
    	// the tapped x.
    	remarkLabelInput.setX(x - 5*pixelDensity);
    	remarkLabelInput.setY(y - 5*pixelDensity);
    	remarkLabelInput.setPadding((int)(5*pixelDensity), (int)(2*pixelDensity), (int)(5*pixelDensity), (int)(2*pixelDensity));
    	remarkLabelInput.setMaxLines(1);
    	// Limits typed text to 30 characters; with the kept prefix a stored label can reach 33.
    	remarkLabelInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
    	remarkLabelInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    	remarkLabelInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    	remarkLabelInput.setBackgroundColor(Color.WHITE);
    	remarkLabelInput.setTypeface(droidSerifItalic);
    	
    	if (!isPhone) {
    		
    		remarkLabelInput.setTextSize(17);
    	} else {
    		
    		remarkLabelInput.setTextSize(15);
    	}
    	
    	remarkLabelInput.setTextColor(Color.rgb(204, 0, 0));
    	remarkLabelInput.requestFocusFromTouch();
    	
    	// Vertical midpoint of the panel container. On a tablet at density 2.0 with a centre of
    	// 400, Accept sits at y 280 and Cancel at y 460.
    	int remarksPanelCenter = (remarksPanelContainer.getTop() + remarksPanelContainer.getBottom())/2;
    	
    	remarkLabelAcceptBtn = new Button(context);
    	
    	if (!isPhone) {
    		
    		remarkLabelAcceptBtn.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        	remarkLabelAcceptBtn.setX(remarksPanelContainer.getRight() + 40*pixelDensity);
        	remarkLabelAcceptBtn.setY(remarksPanelCenter - 60*pixelDensity);
    		remarkLabelAcceptBtn.setBackgroundResource(R.drawable.btn_beige_bkg);
    		remarkLabelAcceptBtn.setText("Accept");
	    	remarkLabelAcceptBtn.setGravity(Gravity.CENTER);
	    	remarkLabelAcceptBtn.setTextSize(19);
	    	remarkLabelAcceptBtn.setTextColor(Color.WHITE);
	    	remarkLabelAcceptBtn.setShadowLayer(1, 1, 1, Color.BLACK);
    	} else {
    		
    		remarkLabelAcceptBtn.setLayoutParams(new FrameLayout.LayoutParams((int)(44*pixelDensity), (int)(44*pixelDensity)));
        	remarkLabelAcceptBtn.setX(remarksPanelContainer.getRight() + 10*pixelDensity);
        	remarkLabelAcceptBtn.setY(remarksPanelCenter - 70*pixelDensity);
    		remarkLabelAcceptBtn.setBackgroundResource(R.drawable.checkmark_btn_img_nfr_ph);
    	}
    	
		// Accept is hidden until the text watcher sees at least one character.
		remarkLabelAcceptBtn.setVisibility(View.INVISIBLE);
    	fragmentViewContainer.addView(remarkLabelAcceptBtn);
    	
    	remarkLabelAcceptBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				try {
					// Removing the controls first is possible here because newLabelStr was already
					// stored by the text watcher when Accept became visible.
					removeRemarkLabelInputControls();
					applyNewRemark();
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
    	});
    	
    	remarkLabelCancelBtn = new Button(context);
    	if (!isPhone) {
    		
    		remarkLabelCancelBtn.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        	remarkLabelCancelBtn.setX(remarksPanelContainer.getRight() + 40*pixelDensity);
        	remarkLabelCancelBtn.setY(remarksPanelCenter + 30*pixelDensity);
    		remarkLabelCancelBtn.setBackgroundResource(R.drawable.btn_gray_bkg);
    		remarkLabelCancelBtn.setText("Cancel");
	    	remarkLabelCancelBtn.setGravity(Gravity.CENTER);
	    	remarkLabelCancelBtn.setTextSize(19);
	    	remarkLabelCancelBtn.setTextColor(Color.WHITE);
	    	remarkLabelCancelBtn.setShadowLayer(1, 1, 1, Color.BLACK);
    	} else {
    		
    		remarkLabelCancelBtn.setLayoutParams(new FrameLayout.LayoutParams((int)(40*pixelDensity), (int)(40*pixelDensity)));
        	remarkLabelCancelBtn.setX(remarksPanelContainer.getRight() + 10*pixelDensity);
        	remarkLabelCancelBtn.setY(remarksPanelCenter + 20*pixelDensity);
    		remarkLabelCancelBtn.setBackgroundResource(R.drawable.cancel_btn_img_nfr_ph);
    	}
    			
    	fragmentViewContainer.addView(remarkLabelCancelBtn);
    	
    	remarkLabelCancelBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				removeRemarkLabelInputControls();
				
				// Cancel leaves the file untouched and only lets the panel respond to taps and
				// scrolling again.
				remarksPanel.handleScrolling(false);
				isEditInProgress = false;
			}
    	});
		
    	remarkLabelInput.addTextChangedListener(new TextWatcher() {
			
    		public void afterTextChanged(Editable s) {
				
    			if (s.toString().length() > 0) {
    				
    				//Let the user confirm the remark label only if its length is greater than 0 characters long.
    				
    				remarkLabelAcceptBtn.setVisibility(View.VISIBLE);
    				newLabelStr = s.toString();
    			} else {
    				
    				remarkLabelAcceptBtn.setVisibility(View.INVISIBLE);
    			}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
    	});
    	
    	remarkLabelInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				boolean processed = false;
				
				// Short-circuit evaluation means the key-code check is reached only when the
				// action is neither DONE nor IME_NULL.
				if ((v.getText().length() > 0) && ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					
					//Let the user confirm the remark label entry by tapping the keypad enter key,
					//but only if the label is greater than 0 characters long.
					
					try {
						
						// The text is copied before the controls are removed, because removal sets
						// remarkLabelInput to null.
						newLabelStr = remarkLabelInput.getText().toString();
						applyNewRemark();
						removeRemarkLabelInputControls();
					} catch (Exception e) {
						
						e.printStackTrace();
					}
					processed = true;
				}
				
				return processed;
			}
    		
    	});
    	
		// The box is added after both buttons, so it is drawn above them in the container.
		fragmentViewContainer.addView(remarkLabelInput);
		
		InputMethodManager keybrdMan = (InputMethodManager)(context.getSystemService(Context.INPUT_METHOD_SERVICE));
		keybrdMan.showSoftInput(remarkLabelInput, InputMethodManager.SHOW_IMPLICIT);
	}
	
	private void removeRemarkLabelInputControls() {
		
		//Hide the soft keyboard before removing the text box and both the check mark and cancel buttons.
		
		InputMethodManager keybrdMan = (InputMethodManager)(context.getSystemService(Context.INPUT_METHOD_SERVICE));
		// The window token is taken from the box, so the keyboard must be hidden before the box is
		// removed and its field set to null.
		keybrdMan.hideSoftInputFromWindow(remarkLabelInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		fragmentViewContainer.removeView(remarkLabelInput);
		remarkLabelInput = null;
		
		fragmentViewContainer.removeView(remarkLabelCancelBtn);
		remarkLabelCancelBtn = null;
		
		fragmentViewContainer.removeView(remarkLabelAcceptBtn);
		remarkLabelAcceptBtn = null;
	}
	
	@SuppressWarnings("unchecked")
	private void applyNewRemark() {
		
		// The list lives in the app's external files directory, under "Remarks
		// List/RemarksArrayList".
		File editablesDir = new File(context.getExternalFilesDir(null), "Remarks List");
		File remarksArrayListFile = new File(editablesDir, "RemarksArrayList");
		
    	ArrayList<String> remarksList = new ArrayList<String>();
    	
    	try (FileInputStream inStream = new FileInputStream(remarksArrayListFile)) {
    		
    		ObjectInputStream objInStream = new ObjectInputStream(inStream) {

    			@Override
    			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
    				
    				String name = desc.getName();
    				// Deserialization accepts only ArrayList and String. Any other class in the
    				// stream throws, and that exception ends the edit through the catch below.
    				if (!name.equals(ArrayList.class.getName()) && !name.equals(String.class.getName())) {
    					
    					throw new InvalidClassException(name, "Unexpected class in remarks list");
    				}
    				return super.resolveClass(desc);
    			}
    		};
    		// The try-with-resources block closes inStream even if readObject throws.
    		remarksList = (ArrayList<String>)objInStream.readObject();
    		
    		objInStream.close();
    	} catch (Exception e) {
    		
    		e.printStackTrace();
    		// The other remarks could not be read: nothing is written over them, and the edit ends
    		// as Cancel ends it.
    		remarksPanel.handleScrolling(false);
    		isEditInProgress = false;
    		return;
        }

    	// The first three characters of the old label are kept: "03 Scales" edited to "Arpeggios"
    	// becomes "03 Arpeggios". originalLabel must be at least three characters long, or
    	// substring throws.
    	String prefix = originalLabel.substring(0, 3);
    	String newRemarkLabel = prefix.concat(newLabelStr);
    	
    	// remove drops only the first equal entry. If originalLabel is not found, nothing is
    	// removed and the list grows by one.
    	remarksList.remove(originalLabel);
    	remarksList.add(newRemarkLabel);
    	
		// Strings sort in natural order, so the kept prefixes decide where each label ends up.
		Collections.sort(remarksList);
    	
    	try {
    		
    		// The file is overwritten with the whole list. If writing fails, the trace is printed
    		// and the panel is still refreshed and unlocked below.
    		FileOutputStream outStream = new FileOutputStream(remarksArrayListFile);
    		ObjectOutputStream objOutStream = new ObjectOutputStream(outStream);
    		
    		objOutStream.writeObject(remarksList);
    		
    		objOutStream.close();
    	} catch (Exception e) {
    		
    		e.printStackTrace();
        }
    	
    	// Scrolling is re-enabled before the refresh, which is given the offset saved when the
    	// edit began.
    	remarksPanel.handleScrolling(false);
    	remarksPanel.updateRemarksList(scrollOffset);
    	
    	isEditInProgress = false;
	}
}
