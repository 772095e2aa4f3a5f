package com.dalranex.musiclessonnoter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

/** Activity Screen for entering a new Project Title.
 */
public class Activity_NewProject extends Activity{
	
	public final static String PROJECT_TITLE = "com.dalranex.musiclessonnoter.PROJTITLE";
	public final static String HELP_FILE = "com.dalranex.musiclessonnoter.HELPFILE";

	private String projectTitleStr;
	
	private Button acceptProjectTitleBtn;
	
	//------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newproject);

		// Get the Device type ( smart Phone/Tablet )
	    SharedPreferences metricsPrefs = getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS",0);
	    // A missing preference defaults to false, so the phone-only prompt font is skipped.
	    boolean isPhone = metricsPrefs.getBoolean("DeviceType", false);
		
		//-------------------------------------------------------------------------
		// Apply custom font for Title
		TextView screenTitleTxt = (TextView)findViewById(R.id.new_project_screen_title);
		Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/AppTitleFont.ttf");
		screenTitleTxt.setTypeface(titleFont);
		
		// Sub-lbl typeface
		Typeface serifFont = Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Regular.ttf");
		
		if(isPhone){
			// Only for the 'smart Phone' design: apply DroidSerif Regular font to the 'Type the Project Title' label
			TextView typePromptLbl = (TextView)findViewById(R.id.type_prompt_label);
			typePromptLbl.setTypeface(serifFont);
		}
		
		// Add the screen frame
		ScreenFrame screenFrame = new ScreenFrame(this, -1);
		// Added on top of the content layout already set above.
		addContentView(screenFrame, screenFrame.getLayoutParams());
		
		//--------------------------------------------------------------------------------------
		// EditText for entering the new Title
		EditText projTitleInput = (EditText)findViewById(R.id.proj_title_input);
		
		projTitleInput.setTypeface(serifFont);		// apply custom font
		
		// Input text will be plain-text, capitalizing sentences
		projTitleInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		
		// Watch for when there is text in the Input box
		projTitleInput.addTextChangedListener(new TextWatcher(){
			
			@Override
			public void afterTextChanged(Editable editable) { 
				// the user has just entered the project's title
				
				projectTitleStr = editable.toString();
				// Runs on every edit, so the accept button tracks the text: visible with one or
				// more characters, gone when emptied. The button field is assigned later in
				// onCreate, before any edit can arrive.
				if(projectTitleStr.length()>0){
					acceptProjectTitleBtn.setVisibility(View.VISIBLE);		// then, show 'accept' button
				}else{
					// no text was entered 
					
					acceptProjectTitleBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}});
		
		// Handle the keyboard [Done/Enter] action
		projTitleInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent){
				// Acts only on non-empty text. IME_NULL and the Enter key cover hardware
				// keyboards. keyEvent is null for soft-keyboard actions, hence the null check
				// before reading its key code.
				if(textView.getText().length()>0 && (actionId==EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_NULL
						|| (keyEvent!=null && keyEvent.getKeyCode()==KeyEvent.KEYCODE_ENTER))){
					
					// A hardware Enter comes here on key-down and again on key-up; only the
					// key-down checks the title, the key-up is just consumed.
					if(keyEvent!=null && keyEvent.getAction()!=KeyEvent.ACTION_DOWN){
						return true;
					}
					
					// the user has just entered the Project's title
					projectTitleStr = textView.getText().toString();
					
					// Replace any '/' or '\' (slash) in the text string
					String titleStr = projectTitleStr;
					// Titles become directory names under the app's external files directory, so
					// path separators are swapped for hyphens before the duplicate check. For
					// example, "Bach/Suite 1" is checked and passed on as "Bach-Suite 1".
					if(titleStr.contains("/")){
						titleStr = titleStr.replace("/", "-");
					}
					if(titleStr.contains("\\")){
						titleStr = titleStr.replace("\\", "-");
					}
					
					// check that this title doesn't already exist
					checkForDuplicateTitle(titleStr);
					
					// Returning true consumes the action. Returning false, as with empty text,
					// lets the default editor handling run.
					return true;
				}
				
				return false;
			}});
		
		//-----------------------------------------------------------------------------------------------------
		acceptProjectTitleBtn = (Button)findViewById(R.id.project_title_accept_btn);
		
		// Handle the tap by the user to accept the entered Title for the new Project
		acceptProjectTitleBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				// Replace any '/' or '\' (slash) in the text string
				String titleStr = projectTitleStr;
				// Same sanitising as the editor-action path. Both entry points must stay in step,
				// or one title could be checked under two different names.
				if(titleStr.contains("/")){
					titleStr = titleStr.replace("/", "-");
				}
				if(titleStr.contains("\\")){
					titleStr = titleStr.replace("\\", "-");
				}
				
				// check that this title doesn't already exist
				checkForDuplicateTitle(titleStr);
			}
		});
	}

	//------------------------------------------------------------------------------------------------------------------
	public void returnToMain(View v){
		NavUtils.navigateUpFromSameTask(Activity_NewProject.this);
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private void checkForDuplicateTitle(String titleToCheck){
		// The duplicate check is an exact, case-sensitive match against every entry in this
		// directory, files included. "Etude" and "etude" count as different titles.
		File mlnRootDirectory = this.getExternalFilesDir(null); 
		
		// Get items in the root directory
		String[] mlnRootDirContents = mlnRootDirectory.list();
		
		System.out.println("mlnRootDirectory.list(): "+mlnRootDirContents.toString());
		
		// Go through the list
		for(int dir=0;dir<mlnRootDirContents.length;dir++){
			System.out.println("dirName: "+mlnRootDirContents[dir]);
			
			// compare the selected project title with the title of the directory
			if(titleToCheck.equals(mlnRootDirContents[dir])){
				// if there is a match, THEN alert the user and return to the Type-in screen
				displayDuplicateTitleAlert(titleToCheck);
				
				// On a match the import screen is not started, and the user stays here to change
				// the title.
				return;
			}
		}
		
		// Since there is no duplicate Title,
		// start Activity to import music pages
		startImportActivity(titleToCheck);
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private void displayDuplicateTitleAlert(String titleToCheck){
		// Get PixelDensity
		SharedPreferences metricsPrefs = getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS",0);
		float pixelDensity = metricsPrefs.getFloat("PixelDensity", 1.0f);
		
		Typeface labelsFont = Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Regular.ttf");
		
		// Create main title string for the alert
		TextView mainLabelTxt = new TextView(this);
		
		mainLabelTxt.setText("Duplicate Project Title");
		mainLabelTxt.setTypeface(labelsFont);
		mainLabelTxt.setTextSize(22f);
		mainLabelTxt.setTextColor(Color.WHITE);
		mainLabelTxt.setGravity(Gravity.CENTER);
		// Padding is given in dp and scaled by the stored density. At density 2.0, 20 dp becomes
		// 40 px.
		int labelPadding = (int)(20f*pixelDensity);
		mainLabelTxt.setPadding(0, labelPadding, 0, labelPadding);

		// Create notice and instructions string for the alert
		TextView noticeLabeltxt = new TextView(this);
		
		noticeLabeltxt.setText("Dear User,\nThis title - \'"+ titleToCheck +"\' - \nalready exists.\nThere can NOT be duplicate project titles." );
		noticeLabeltxt.setLineSpacing(5f*pixelDensity, 1.0f);
		noticeLabeltxt.setTextSize(18f);
		noticeLabeltxt.setTextColor(Color.WHITE);
		noticeLabeltxt.setGravity(Gravity.CENTER);
		noticeLabeltxt.setPadding(0, labelPadding, 0, labelPadding);
		
		// Put together the contents of the Alert fragment
		AlertDialog.Builder alertPrompt = new AlertDialog.Builder(this);
		alertPrompt.setCustomTitle(mainLabelTxt);
		alertPrompt.setView(noticeLabeltxt);
		// A null listener means OK only dismisses the dialog.
		alertPrompt.setNegativeButton("OK", null);
		
		// Display the Alert fragment
		alertPrompt.show();
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private void startImportActivity(String projectTitle){
		// Start Activity to import music pages 
		Intent importPagesIntent = new Intent(Activity_NewProject.this, Activity_ImportMusicPages.class);
		// The extra key is the literal "PROJECT_TITLE", not the value of the PROJECT_TITLE
		// constant, so the receiving screen must read it under that literal.
		importPagesIntent.putExtra("PROJECT_TITLE", projectTitle);
    	startActivity(importPagesIntent);
	}
	//------------------------------------------------------------------------------------------------------------------
}
