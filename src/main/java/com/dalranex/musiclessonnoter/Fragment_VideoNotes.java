package com.dalranex.musiclessonnoter;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that records a video note for a lesson page, either as an inline note placed at a point
 * on the page or as a named general note of the lesson. The recording is made into a temp file and
 * then moved into the lesson folder.
 */
public class Fragment_VideoNotes extends Fragment {

	
	private static final int INLINE_NOTE = 100;
	private static final int GENERAL_NOTE = 200;
	
	private static final String LESSONS_DIR_PATH = "lessons_dir_path";
	private static final String PAGE_INDEX = "page_index";
	private static final String INSTANT_GEN_NOTE = "instant_gen_note";
	private static final String LONGPRESS_X = "longpress_x";
	private static final String LONGPRESS_Y = "longpress_y";
	
	/** Following "<FIELDS>" are essentially universal variables; they are constructed or initialized once and accessed
	 * by all methods that need them throughout the lifetime of the calling host. */
	/* <FIELDS> ************************************************************************************************************************************/
	private ViewGroup fragmentViewContainer, videoNotesTempContainer;
	private Context context;
	private SharedPreferences videoQualityFormat;
	
	private int noteType, pageIndex = -1;
	private boolean instantGenNote, isPhone, hintLabels, soundEffectsON;
	private float longPressX, longPressY, pixelDensity;
	private String lessonsDirPath;
	private HintLabel hintLabel;
	private FrameLayout hintLabelsContainer;
	private Timer delayTimer;
	
	private int screenWidth, screenHeight, counter;
	/* </FIELDS> ***********************************************************************************************************************************/

		
		public static Fragment_VideoNotes createVideoNotesControls(String lessonsDirPath,
				int pageIndex, boolean instantGeneralNote, float longPressX, float longPressY){
			
			Fragment_VideoNotes videoNotesCtrlsFragment = new Fragment_VideoNotes();
			Bundle backpack = new Bundle();
			
			/* Packing palet parameters */
			backpack.putString(LESSONS_DIR_PATH, lessonsDirPath);
			backpack.putInt(PAGE_INDEX, pageIndex);
			backpack.putBoolean(INSTANT_GEN_NOTE, instantGeneralNote);
			backpack.putFloat(LONGPRESS_X, longPressX);
			backpack.putFloat(LONGPRESS_Y, longPressY);
			
			videoNotesCtrlsFragment.setArguments(backpack);
			
			return videoNotesCtrlsFragment;
		}
		
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			/* Initializing <FIELDS> ***********************************************************************************************************************/
			lessonsDirPath = getArguments().getString(LESSONS_DIR_PATH);
			pageIndex = getArguments().getInt(PAGE_INDEX);
			instantGenNote = getArguments().getBoolean(INSTANT_GEN_NOTE);
			longPressX = getArguments().getFloat(LONGPRESS_X);
			longPressY = getArguments().getFloat(LONGPRESS_Y);

			context = getActivity();
			
			
			/* Obtaining screen metrics */
			SharedPreferences screenMetrics = context.getSharedPreferences("com.dalranex.musiclessonnoter"
					.concat(".SCREEN_METRICS"), Context.MODE_PRIVATE);
			// Defaults of 600x976 at density 1.0 apply when the screen metrics were never stored.
			screenWidth = screenMetrics.getInt("ScreenWidth", 600);
			screenHeight = screenMetrics.getInt("ScreenHeight", 976);
			pixelDensity = screenMetrics.getFloat("PixelDensity", 1.0f);
			isPhone = screenMetrics.getBoolean("DeviceType", false);
			
			
			SharedPreferences toggleOptions = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
			hintLabels = toggleOptions.getBoolean("VideoNotesHintLbl", true);
			soundEffectsON = toggleOptions.getBoolean("SoundEffects", true);
			
			
			if(!instantGenNote){
				noteType = INLINE_NOTE;
			}
			else{
				noteType = GENERAL_NOTE;
			}
			
			/* Initializing video recording options */
			videoQualityFormat = context.getSharedPreferences(getString(R.string.video_rec_preferences), Context.MODE_PRIVATE);
			noteType = INLINE_NOTE;
			
			camcorderProfileIndex = videoQualityFormat.getInt("ScreenFormat", 1);
			
			/* </FIELDS> ********************************************************************************************************************************/

		}
		
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			fragmentViewContainer = (ViewGroup) inflater.inflate(R.layout.frgm_videonotes, container, false);

			dimmingFilter = (ImageView) fragmentViewContainer.findViewById(R.id.dim_filter);
			
			if(noteType == GENERAL_NOTE)
				fadeDimFilter(true);
			
			setVideoNotesTempContainer();
			
			renderActionBarControls();
			renderToolBarControls();
			instantiateTheCamera();
			createHintLabel();
			
			initRecordingWithOptions();
				
			return fragmentViewContainer;
		}
		
		private void initRecordingWithOptions(){
			
			// The automatic hint appears only when enabled, for an inline note that was not
			// started by a long press.
			if(hintLabels && !instantGenNote && longPressX == 0)
				displayHintLabel(null);
			
			if(instantGenNote)
				activateGeneralNoteType();
			else if(longPressX > 0){/* Then start-initiating the 'recording' immediately by lenses placement */
				
				noteType = INLINE_NOTE;
				if(hintLabel != null)
					hideHintLabel();
				
				// The long-press point is shifted by (24dp, 20dp) before being used as the drop
				// point.
				placeLensesImage(longPressX + 24*pixelDensity, longPressY + 20*pixelDensity);
			}
		}


		private void setVideoNotesTempContainer(){
			
			// The container copies the page's zoom, pivot and scroll so that touch points line up
			// with the page content underneath.
			Activity_Lesson_Practice host = ((Activity_Lesson_Practice)getActivity());
			
			/* Inheriting the Page's position metrics */
			Page_currentStateMetrics pageStateFeatures = host.queryCurrentPageStateMetrics();
			
			videoNotesTempContainer = (ViewGroup) fragmentViewContainer.findViewById(R.id.video_notes_temp_container);
			
			videoNotesTempContainer.setScaleX(pageStateFeatures.getScaleX());
			videoNotesTempContainer.setScaleY(pageStateFeatures.getScaleX());
			
			videoNotesTempContainer.setPivotX(pageStateFeatures.getPivotPointX());
			videoNotesTempContainer.setPivotY(pageStateFeatures.getPivotPointY());
			
			videoNotesTempContainer.setScrollX((int)pageStateFeatures.getScrollOffsetX());
			videoNotesTempContainer.setScrollY((int)pageStateFeatures.getScrollOffsetY());

			
			videoNotesTempContainer.setOnTouchListener(new OnTouchListener() {		
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// Touches are ignored in general-note mode, once a lens is placed, while
					// recording or saving, and outside the 60dp to 870dp vertical band.
					if(noteType == GENERAL_NOTE || lensesIsPlaced || isRecording || isSaving || event.getY() < 60*pixelDensity
							|| event.getY() > 870*pixelDensity)
						return false;
					
					if(!cameraIsReady){
						
						initCameraProblemAlert("setVideoNotesTempContainer !cameraIsReady");
						
						return false;
					}
					
					switch(event.getActionMasked()){
						
						// ACTION_DOWN must be consumed or ACTION_UP would not be delivered to this
						// listener.
						case MotionEvent.ACTION_DOWN: return true;
							
						case MotionEvent.ACTION_UP:{
							
							if(hintLabel != null)
								hideHintLabel();
							
							
							float lensesMinWidth = 40*pixelDensity;
							float lensesMaxWidth = screenWidth - 60*pixelDensity;
							
							float lensesPosX, lensesPosY;
							// Clamps the drop point to between 40dp and screenWidth - 60dp
							// horizontally, and to between 35dp and screenHeight - 170dp
							// vertically.
							if(event.getX() < lensesMinWidth)
								lensesPosX = lensesMinWidth;
							else if(event.getX() > lensesMaxWidth)
								lensesPosX = lensesMaxWidth;
							else
								lensesPosX = event.getX();
							
							
							float lensesMinHeight = 35*pixelDensity;
							float lensesMaxHeight = screenHeight - 170*pixelDensity;
							
							if(event.getY() < lensesMinHeight)
								lensesPosY = lensesMinHeight;
							else if(event.getY() > lensesMaxHeight)
								lensesPosY = lensesMaxHeight;
							else
								lensesPosY = event.getY();
								
								
							/* Offsetting the position by the container's current scroll */
							lensesPosX += videoNotesTempContainer.getScrollX();
							lensesPosY += videoNotesTempContainer.getScrollY();
						
							
							placeLensesImage(lensesPosX, lensesPosY);
							noteType = INLINE_NOTE;
											
						}
						return true;
	
						default:
						return true;
					}				
			}});
		}
		
		
		private void renderActionBarControls(){
			
			final Button cancelRecordingBtn = (Button) fragmentViewContainer.findViewById(R.id.cancel_video_recording_btn);
			cancelRecordingBtn.bringToFront();
			cancelRecordingBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					releaseResourcesOnCancellation();
					
					try {
						exitVideoNotesFragment();
					} 
					catch (Exception e) {
						e.printStackTrace();
					}					
				}
			});
			
			
			TextView actionBarLabel = (TextView) fragmentViewContainer.findViewById(R.id.video_creation_label);
			actionBarLabel.setText("Creating Video Note ...");
			
			
			Button quickHintsBtn = (Button) fragmentViewContainer.findViewById(R.id.video_notes_quick_hint_btn);
			quickHintsBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					/* Guarding concurrent hint activations */
					if(hintLabelsContainer.getVisibility() == View.VISIBLE)
						return;
					
					displayHintLabel(v);
				}
			});
			
		}
		
		
		/* Using variables pertaining to functional editor options for possible alternative initiations of other compatible features */
		private ImageView inlineNoteOptionSelectedImg, genNoteOptionSelectedImg;
		private Button genNoteOptionBtn;
		private void renderToolBarControls(){
			
			inlineNoteOptionSelectedImg = (ImageView) fragmentViewContainer.findViewById(R.id.inline_vnote_selected_img);
			inlineNoteOptionSelectedImg.setVisibility(View.VISIBLE);
			
			
			genNoteOptionBtn = (Button) fragmentViewContainer.findViewById(R.id.gen_vnote_option_btn);
			genNoteOptionBtn.setVisibility(View.VISIBLE);
			
			genNoteOptionSelectedImg = (ImageView) fragmentViewContainer.findViewById(R.id.gen_vnote_selected_img);
			genNoteOptionSelectedImg.setVisibility(View.GONE);
			
			genNoteOptionBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activateGeneralNoteType();					
				}
			});
			
			/* Checking the device type: possible video format options are shown only for Tablets */
			if(!isPhone)
				settingVideoFormat();
		}
		
		
		private void settingVideoFormat(){
			
			final Button wideScreenOptionBtn = (Button) fragmentViewContainer.findViewById(R.id.widescreen_option_btn);
			final ImageView wideScreenSelectedImg = (ImageView) fragmentViewContainer.findViewById(R.id.widescreen_selected_img);
			
			
			final Button standardScreenOptionBtn = (Button) fragmentViewContainer.findViewById(R.id.standardscreen_option_btn);
			final ImageView standardScreenSelectedImg = (ImageView) fragmentViewContainer.findViewById(R.id.standardscreen_selected_img);
			
			wideScreenOptionBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					wideScreenOptionBtn.setVisibility(View.GONE);
					wideScreenSelectedImg.setVisibility(View.VISIBLE);
					standardScreenOptionBtn.setVisibility(View.VISIBLE);
					standardScreenSelectedImg.setVisibility(View.GONE);
					
					SharedPreferences.Editor editor = videoQualityFormat.edit();
					/* Record wide screen format */
					camcorderProfileIndex = CamcorderProfile.QUALITY_HIGH;
					// The chosen profile is persisted under "ScreenFormat" and the camera
					// reopened, so preview sizes are recomputed for it.
					editor.putInt("ScreenFormat", camcorderProfileIndex);
					editor.commit();
					
					instantiateTheCamera();
					
					if(soundEffectsON){
						MediaPlayer click_sfx = MediaPlayer.create(context, R.raw.click);
						click_sfx.setOnCompletionListener(new OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();				
							}
						});
						
						click_sfx.start();
					}
				}
			});			
			
			standardScreenOptionBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					wideScreenOptionBtn.setVisibility(View.VISIBLE);
					wideScreenSelectedImg.setVisibility(View.GONE);
					standardScreenOptionBtn.setVisibility(View.GONE);
					standardScreenSelectedImg.setVisibility(View.VISIBLE);
					
					SharedPreferences.Editor editor = videoQualityFormat.edit();
					/* Record standard screen format */
					
					if(CamcorderProfile.hasProfile(CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_720P))
						camcorderProfileIndex = CamcorderProfile.QUALITY_720P;
					else if(CamcorderProfile.hasProfile(CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_480P))
						camcorderProfileIndex = CamcorderProfile.QUALITY_480P;
					else
						camcorderProfileIndex = CamcorderProfile.QUALITY_LOW;
					
					editor.putInt("ScreenFormat", camcorderProfileIndex);
					editor.commit();
					
					instantiateTheCamera();
					
					if(soundEffectsON){
						MediaPlayer click_sfx = MediaPlayer.create(context, R.raw.click);
						click_sfx.setOnCompletionListener(new OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();				
							}
						});
						
						click_sfx.start();
					}					
				}
			});
			
			
			/* Loading the appropriate screen format setting from memory */
			if(camcorderProfileIndex == CamcorderProfile.QUALITY_HIGH){
				
				wideScreenOptionBtn.setVisibility(View.GONE);
				wideScreenSelectedImg.setVisibility(View.VISIBLE);
				standardScreenOptionBtn.setVisibility(View.VISIBLE);
				standardScreenSelectedImg.setVisibility(View.GONE);
			}
			else{
				wideScreenOptionBtn.setVisibility(View.VISIBLE);
				wideScreenSelectedImg.setVisibility(View.GONE);
				standardScreenOptionBtn.setVisibility(View.GONE);
				standardScreenSelectedImg.setVisibility(View.VISIBLE);
			}
		}
		
		
		private void activateInlineNoteType(){
			
			inlineNoteOptionSelectedImg.setVisibility(View.VISIBLE);
			genNoteOptionBtn.setVisibility(View.VISIBLE);
			
			genNoteOptionSelectedImg.setVisibility(View.INVISIBLE);
			noteType = INLINE_NOTE;
			fadeDimFilter(false);
			
			videoNotesTempContainer.setBackgroundColor(Color.TRANSPARENT);
			
			if(hintLabel != null)
				hideHintLabel();
			

			if(soundEffectsON){
				MediaPlayer click_sfx = MediaPlayer.create(context, R.raw.click);
				click_sfx.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();				
					}
				});
				
				click_sfx.start();
			}
		}
		
		
		private void activateGeneralNoteType(){
			
			inlineNoteOptionSelectedImg.setVisibility(View.GONE);
			genNoteOptionBtn.setVisibility(View.GONE);
			
			genNoteOptionSelectedImg.setVisibility(View.VISIBLE);
			noteType = GENERAL_NOTE;
			fadeDimFilter(true);
			
			if(hintLabel != null)
				hideHintLabel();
			
			if(soundEffectsON){
				MediaPlayer click_sfx = MediaPlayer.create(context, R.raw.click);
				click_sfx.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();				
					}
				});
				
				click_sfx.start();
			}
			
			/* Giving some time to update the UI on dimming-filter faded-in rendering */
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						createTempRecordingFile();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 600);
			
		}
		
		
		private String videoFileTempPath;
		private File tempVideoFile;
		private void createTempRecordingFile() {
			
			/* Creating a temporary storage for the recorded video file */
			File tempRecordingsStorageFolder = new File(context.getExternalFilesDir(null), "Recordings TempFiles");
			// A fixed temp name, so a new recording overwrites any leftover from an earlier one.
			videoFileTempPath = tempRecordingsStorageFolder.getAbsolutePath() + "/TempVideoFile.mp4";
			
			tempVideoFile = new File(videoFileTempPath);
			
			instantiateVideoRecorder();			
		}
		
		
		
		private File lessonFolder, pageNotesHashMapFile;
		private HashMap<String, ArrayList<InlineNoteData>> pageNotesHashMap;
		private ArrayList<InlineNoteData> videoNotesDataArr;
		
		private void createSavedRecordingFile(int noteType) throws Exception {

			/* Constructing a main lesson folder for storing the video file */
			Date currentDate = new Date();
			
			DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
			String dateFormatString = dateFormat.format(currentDate);
			
			String lessonName = "Lesson on " + dateFormatString;
			
			// lessonsDirPath is concatenated directly, so it must already end with a path
			// separator. All notes made on the same day share one "Lesson on <date>" folder.
			String lessonFolderPath = lessonsDirPath + lessonName;
			
			lessonFolder = new File(lessonFolderPath);
			// mkdir returns false when the folder already exists, so the result is ignored and
			// existence is checked instead.
			lessonFolder.mkdir();
			
			/* Exit if for some reason a lesson folder was not created */
			if(!lessonFolder.exists())
				return;
			
			
			if(noteType == INLINE_NOTE)
				createInlineVideoNoteFile();
			else
				createGeneralVideoNoteFile();
		}
		
		
		private void createInlineVideoNoteFile() throws Exception{

			/* Constructing a page folder, within the pertaining lesson folder, for storing related notes files */
			File pageNotesFolder = new File(lessonFolder, "Page " + (pageIndex + 1));
			pageNotesFolder.mkdir();
			
			/* A page folder is also the parent directory for all of the page's corresponding notes files as well as containing
			 * file map for quick access */
			pageNotesHashMapFile = new File(pageNotesFolder, "PageNotesMap");
			
			int newFileIndex = 1;
			/* The page contains already some type of note (recording, drawing, etc.) */
			if(pageNotesHashMapFile.exists()){
				
				/* Loading the page's existing notes content from file, in order to append the new video note and save it back again */
				FileInputStream fileInWStream = new FileInputStream(pageNotesHashMapFile);
				ObjectInputStream oInStream = new ObjectInputStream(fileInWStream);
				
				pageNotesHashMap = (HashMap<String, ArrayList<InlineNoteData>>)oInStream.readObject();
				oInStream.close();
				
				/* The hashmap has a video notes data array to append on */
				if(pageNotesHashMap.get("RecordingNotes") != null){
					
					/* Finding the highest ranking file number based on the given video file name index and equipping this ranking number,
					 * plus one, on the new file */
					ArrayList<Integer> fileIndexes = new ArrayList<Integer>();
					for(InlineNoteData vnote : pageNotesHashMap.get("RecordingNotes")){
						
						String videoFilePath = vnote.getRecordingPath();
						// The index is the text between the last '_' and the 4-character ".mp4"
						// extension, so "VideoNote_13.mp4" gives 13.
						fileIndexes.add(Integer.parseInt(videoFilePath.substring(videoFilePath.lastIndexOf('_') + 1,
								videoFilePath.length() - 4)));
					}	
					
					// The new index is the highest existing index plus one. Existing VideoNote_1
					// and VideoNote_3 give VideoNote_4, so a gap left by a deleted note is never
					// reused.
					Collections.sort(fileIndexes);
					newFileIndex = fileIndexes.get(fileIndexes.size() - 1) + 1;
					
					videoNotesDataArr = pageNotesHashMap.get("RecordingNotes");
				}
				else
					videoNotesDataArr = new ArrayList<InlineNoteData>();
			}
			else{  /* The hashmap must also be initialized since this video file is the page's first note */
				pageNotesHashMap = new HashMap<String, ArrayList<InlineNoteData>>();
				videoNotesDataArr = new ArrayList<InlineNoteData>();
			}
			
			
			String recordingFileName = "VideoNote_" + newFileIndex + ".mp4";
			// Only the bare file name is stored; it is relative to the "Page N" folder it is saved
			// in.
			inlineVNoteData.setRecordingPath(recordingFileName);
			
			String pathExtension = pageNotesFolder.getAbsolutePath() + "/";
			
			saveInlineVideoFile(pathExtension + recordingFileName);
		}
		
		
		
		private void createGeneralVideoNoteFile(){
			
			File generalNotesDir = new File(lessonFolder, "General Notes");
			generalNotesDir.mkdir();
			
			// The note name typed by the user is used directly as the file name; a second note
			// with the same name on the same day is refused, so the earlier note is kept and
			// another name can be given.
			File generalVideoNote = new File(generalNotesDir, userGivenNoteName + ".mp4");
			if(generalVideoNote.exists()){
				displayAlert(context.getString(R.string.alert_taken_gen_note_label_header),
						context.getString(R.string.alert_taken_gen_note_label_message), false);
				return;
			}
			
			// After a successful rename the temp path no longer exists, so the delete does nothing
			// in that case.
			if(tempVideoFile.renameTo(generalVideoNote)){
				tempVideoFile.delete();
				removeNoteLabelInput();
				
				try {
					exitVideoNotesFragment();
				} catch (Exception e) {
					e.printStackTrace();
					initFailedSaveAlert();
				} 
			}
			else
				initFailedSaveAlert();
		}
		
		
		private void removeNoteLabelInput(){
			
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(noteLabelInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			
			fragmentViewContainer.removeView(noteLabelInput);
			fragmentViewContainer.removeView(inputBkgImg);
			fragmentViewContainer.removeView(genNoteNameAcceptBtn);
		}
		
		
		/* Possible exit options are either result of a success save, cancelation of recording, or active ignorance for a 'failed' save */
		private void exitVideoNotesFragment() throws Exception{
			
			
			// Scale 1 and zero scroll are pushed back to the page before the host returns to
			// standby, so the page is not left with this fragment's zoom.
			updateViewsScaleAndPosition(1, 0, 0, true);

			/* Transfer the fragment-acting Activity host back to its original standby state */
			((Activity_Lesson_Practice)getActivity()).returnToLessonStandby();		
		}
		
		
		/* Updating all scale and scroll values at once through corresp. methods, of Actvity Host and corresp. Page,
		 * for the temp holding container of the video recording controls */
		private void updateViewsScaleAndPosition(float scaleFactor, float pivotX, float pivotY, boolean scrollAlso){
			
			((Activity_Lesson_Practice)getActivity()).updateCurrentPageScale_Position(scaleFactor, pivotX, pivotY);
			
			videoNotesTempContainer.setScaleX(scaleFactor);
			videoNotesTempContainer.setScaleY(scaleFactor);
			
			// Pivots are moved only when zooming in. Otherwise the scroll offsets of both the host
			// page and this container are reset to zero.
			if(scaleFactor > 1){
				videoNotesTempContainer.setPivotX(pivotX);
				videoNotesTempContainer.setPivotY(pivotY);
			}
			else if(scaleFactor < 1 + 1.5f || scrollAlso){  /* Sync back the offsets to zero to devolve the inherited scroll state */
			
				((Activity_Lesson_Practice)getActivity()).updateCurrentPageScrollOffset(0, 0);
				videoNotesTempContainer.setScrollX(0);
				videoNotesTempContainer.setScrollY(0);
			}
		}
		
		
		private void releaseResourcesOnCancellation(){
			
			/* Releasing camera and recorder, and removing files */
			releaseVideoRecorder();
			releaseCamera();
			
			if(tempVideoFile != null && tempVideoFile.exists())
				tempVideoFile.delete();
			
			
			// The name-input views exist only after launchTextEditor, which is also what sets
			// isSaving.
			if(isSaving && noteLabelInput != null){
				
				removeNoteLabelInput();
			}	
		}
		
		
		
		
		private Camera camera;
		private CamcorderProfile selectedProfile;
		private ImageView lensesImg, inputBkgImg, recordingScreenBkg, dimmingFilter;
		private EditText noteLabelInput;
		private boolean lensesIsPlaced, cameraIsReady, isRecording,
						isSaving;
		
		private int camcorderProfileIndex;
				
		private void instantiateTheCamera(){
			
			/* In case the camera component is already in use, release it and initialize a new instance of it */
			if(camera != null){
				
				camera.release();
				camera = null;
				
				cameraIsReady = false;
			}
			
			// Requires at least two cameras on the device, although only camera 0 is opened.
			if(Camera.getNumberOfCameras() < 2){
				
				initCameraProblemAlert("instantiateTheCamera Camera.getNumberOfCameras() < 2 is true");
	
				return;
			}
				
			try {
				camera = Camera.open(0);
				// Matches the 90-degree orientation hint given to the recorder, so the preview and
				// the recorded video are both rotated for portrait.
				camera.setDisplayOrientation(90); /* default for back cam: 0	*/
				
				/* Finding the appropriate preview fixed dimensions to choose based on its aspect ratio */
				Camera.Parameters params = camera.getParameters();
				
				List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
				
				// Preview sizes are reported landscape (width > height) while the display is
				// rotated 90 degrees, so a size's width/height is compared with
				// screenHeight/screenWidth. With the default 976x600 screen the target is about
				// 1.627; the 0.26 tolerance accepts ratios from about 1.367 to 1.887, so 16:9
				// (1.778) passes and 4:3 (1.333) does not.
				double targetRatio = (double)screenHeight / screenWidth;
				Camera.Size widePreviewSize = null;
				
				final double ASPECT_RATIO_TOLERANCE = 0.26d;
				double previewMinDim = Double.MAX_VALUE;
				
				
				for(Camera.Size size : supportedPreviewSizes){
					
					double aspectRatio = (double)size.width / size.height;
					
					if(Math.abs(aspectRatio - targetRatio) > ASPECT_RATIO_TOLERANCE)
						continue;
					
					// Among sizes with an acceptable ratio, keeps the one whose width is closest
					// to screenHeight, since that width becomes the on-screen height.
					if(Math.abs(size.width - screenHeight) < previewMinDim){
						
						previewMinDim = Math.abs(size.width - screenHeight);
						widePreviewSize = size;
					}
				}
				
				// No size matched the ratio tolerance, so the closest width to screenHeight is
				// taken regardless of ratio.
				if(widePreviewSize == null){
					
					previewMinDim = Double.MAX_VALUE;
					for(Camera.Size size : supportedPreviewSizes){
						
						if(Math.abs(size.width - screenHeight) < previewMinDim){
							
							previewMinDim = Math.abs(size.width - screenHeight);
							widePreviewSize = size;
						}
					}
				}
				
				
				/* Standard format: the narrowest preview size that is at least 480 high */
				int standardPreviewMinDim = 480;
				double standardPreviewMaxDim = Double.MAX_VALUE;
				Camera.Size standardPreviewSize = null;
				// Keeps the supported size with the smallest width whose height is at least 480;
				// stays null if no size is that tall.
				for(Camera.Size size : supportedPreviewSizes){
					
					if(size.height >= standardPreviewMinDim && size.width < standardPreviewMaxDim){
						
						standardPreviewMaxDim = size.width;
						standardPreviewSize = size;
					}
				}
				
				
				Camera.Size previewSize;
				if(camcorderProfileIndex == CamcorderProfile.QUALITY_HIGH)
					previewSize = widePreviewSize;
				else
					previewSize = standardPreviewSize;
				
				/* Camera profile to be given to 'MediaRecorder' class */
				selectedProfile = CamcorderProfile.get(camcorderProfileIndex);
				
				/* Setting preview size based on the video frame size of corresp. profile */
				selectedProfile.videoFrameWidth = previewSize.width;
				selectedProfile.videoFrameHeight = previewSize.height;
				
				params.setPreviewSize(previewSize.width, previewSize.height);
				camera.setParameters(params);
				
				
				/* In case the device type of use is other than a phone (meaning a tablet), initiating Options related views */
				if(!isPhone){
					
					/* Populating the given option boxes with info of preview sizes */
					TextView widescreenSize = (TextView) fragmentViewContainer.findViewById(R.id.widescreen_size_lbl);
					widescreenSize.setText(widePreviewSize.width + "\nx\n" + widePreviewSize.height);
					
					/* Populating the given option boxes with info of preview sizes */
					TextView standardScreenSize = (TextView) fragmentViewContainer.findViewById(R.id.standardscreen_size_lbl);
					standardScreenSize.setText(standardPreviewSize.width + "\nx\n" + standardPreviewSize.height);
				}
						
				
				/* Preview size given as width x height has them exchanged to match on on-screen preview */
				float widthRefitRatio = (screenWidth - 10*pixelDensity)/ previewSize.height;
				float heightRefitRatio = (screenHeight - 10*pixelDensity) / previewSize.width;
				float screenRefitRatio = Math.min(widthRefitRatio, heightRefitRatio);
				
				int frameHeight = (int) (previewSize.height * screenRefitRatio);
				int frameWidth = (int) (previewSize.width * screenRefitRatio);
	
				
				// Each successful call adds a new black background and preview container to the
				// fragment view; both stay hidden until recording setup shows them.
				recordingScreenBkg = new ImageView(context);
				recordingScreenBkg.setLayoutParams(new LayoutParams(screenWidth, screenHeight));
				recordingScreenBkg.setBackgroundColor(Color.BLACK);
				fragmentViewContainer.addView(recordingScreenBkg);
				recordingScreenBkg.setVisibility(View.INVISIBLE);
				
				
				videoPreview = new CameraPreview(context);
				
				previewContainer = new FrameLayout(context);
				// Width is frameHeight and height is frameWidth (rotated preview). In the example
				// above, x = (600 - 543)/2 = 28 and y = (976 - 966)/2 = 5, which centers the
				// frame.
				previewContainer.setLayoutParams(new FrameLayout.LayoutParams(frameHeight, frameWidth));
				previewContainer.setX((screenWidth - frameHeight)/2);
				previewContainer.setY((screenHeight - frameWidth)/2);
				previewContainer.addView(videoPreview);
				
				fragmentViewContainer.addView(previewContainer);
				
				/* Camera object is set-up; can used by the recorder */
				cameraIsReady = true;
				videoPreview.setVisibility(View.INVISIBLE);
			}
			catch(Exception ex){
				
				// On any failure the camera is released and cameraIsReady stays false, which later
				// blocks lens placement and starting a recording.
				cameraIsReady = false;
				
				if(camera != null){
				camera.release();

				camera = null;}
				
				initCameraProblemAlert("instantiateTheCamera camera = open exception");
			}
		}
		
				
		private MediaRecorder videoRecorder;
		private boolean instantiateVideoRecorder(){

			
			/* Ready-up the UI elements while they appear during 'recording' */
			updateViewsScaleAndPosition(1, 0, 0, false);
			// Page scale is reset to 1 before the preview appears, and the page behind it is
			// darkened.
			videoNotesTempContainer.setBackgroundColor(Color.argb(96, 0, 0, 0));
			
			recordingScreenBkg.setVisibility(View.VISIBLE);
			videoPreview.setVisibility(View.VISIBLE);
			
			/* Setting up the MediaRecorder */
			videoRecorder = new MediaRecorder();
			
			// The camera must be unlocked before the recorder can take it; releaseVideoRecorder
			// locks it again.
			camera.unlock();
			videoRecorder.setCamera(camera);

			
			videoRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER); /* with microphone location biased towards the camera and
																				* the user if available, or else same as DEFAULT */
			
			videoRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			
			
			videoRecorder.setProfile(selectedProfile); /* the profile sets the output format and encoders */
			
			videoRecorder.setOutputFile(videoFileTempPath);
			videoRecorder.setOrientationHint(90); /* hard-codded to be same as for setDisplayOrientation,
												   * for back cam and taking screen height (hard wired "90") */
			
			videoRecorder.setPreviewDisplay(videoPreview.getHolder().getSurface());
			
			try{
				videoRecorder.prepare();
				drawVideoFrame();
				
				swapToolbarControlsForVideoPreview();
				
				return true;
			}
			catch(IllegalStateException ex){
				
				releaseVideoRecorder();
				
				initCameraProblemAlert("instantiateVideoRecorder IllegalStateException");
				
				return false;
			}
			catch(IOException ex){
				
				releaseVideoRecorder();
				
				initCameraProblemAlert("instantiateVideoRecorder IOException");
				
				return false;
			}
		}
		
		
		private void swapToolbarControlsForVideoPreview(){
			
			/* Update the Toolbar appearance and controls to devote them only to video recording */
			float bottomYcoord = previewContainer.getY() + previewContainer.getHeight() - 54*pixelDensity;
			
			/* Creating the Toolbar temporary buttons, specialized controls and functions */
			final ImageView buttonsPanelBkg = new ImageView(context);
			buttonsPanelBkg.setBackgroundResource(R.drawable.toolbar_bkg);
			buttonsPanelBkg.setLayoutParams(new LayoutParams(previewContainer.getWidth(), LayoutParams.WRAP_CONTENT));
			buttonsPanelBkg.setX((screenWidth - previewContainer.getWidth())/2);
			buttonsPanelBkg.setY(bottomYcoord);
			buttonsPanelBkg.setAlpha(0.5f);
			fragmentViewContainer.addView(buttonsPanelBkg);
			
			
			/* Creating the camera recording-specific controls and new buttons of the fake Toolbar */
			final ImageView cancelVNoteBtn = new ImageView(context);
			cancelVNoteBtn.setBackgroundResource(R.drawable.cancel_btn_bkg);
			cancelVNoteBtn.setX(screenWidth/2 - 100*pixelDensity);
			cancelVNoteBtn.setY(bottomYcoord + 3*pixelDensity);
			fragmentViewContainer.addView(cancelVNoteBtn);
			
			final ImageView stopVRecordingBtn;
			stopVRecordingBtn = new ImageView(context);			
			stopVRecordingBtn.setBackgroundResource(R.drawable.stop_video_rec_btn_bkg);
			stopVRecordingBtn.setX(screenWidth/2 + 50*pixelDensity);
			stopVRecordingBtn.setY(bottomYcoord + 3*pixelDensity);
			
			
			final ImageView startVRecordingBtn = new ImageView(context);
			startVRecordingBtn.setBackgroundResource(R.drawable.video_notes_btn_bkg);
			startVRecordingBtn.setX(screenWidth/2 + 50*pixelDensity);
			startVRecordingBtn.setY(bottomYcoord + 3*pixelDensity);
			fragmentViewContainer.addView(startVRecordingBtn);
			
			
			stopVRecordingBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					fragmentViewContainer.removeView(cancelVNoteBtn);
					fragmentViewContainer.removeView(stopVRecordingBtn);
					fragmentViewContainer.removeView(buttonsPanelBkg);
					
					fadeDimFilter(true);
						
					releaseRecordingControls();
					
					if(noteType == INLINE_NOTE){
						
						ImageView transpToolbarBkg = (ImageView) fragmentViewContainer.findViewById(R.id.temp_toolbar_bkg);
						transpToolbarBkg.setVisibility(View.VISIBLE);
						// Consumes every touch so the real toolbar underneath cannot be used while
						// a cue is being chosen.
						transpToolbarBkg.setOnTouchListener(new OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								
								return true;
							}
						});
						
						displayCuesTemplates();
					}
					
					else
						launchTextEditor();
				}
			});
			
			
			cancelVNoteBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(soundEffectsON){
						MediaPlayer throw_sfx = MediaPlayer.create(context, R.raw.throw_away);
						throw_sfx.setOnCompletionListener(new OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();				
							}
						});
						
						throw_sfx.start();
					}
					
					fragmentViewContainer.removeView(cancelVNoteBtn);
					fragmentViewContainer.removeView(startVRecordingBtn);
					/* The 'stop button' may not be added at this point but is included for removal for safety */
					fragmentViewContainer.removeView(stopVRecordingBtn);
					fragmentViewContainer.removeView(buttonsPanelBkg);
					
					releaseRecordingControls();

					// Discards the recording before reopening the camera so a new attempt starts
					// with a fresh temp file.
					if(tempVideoFile.exists())
						tempVideoFile.delete();
					
					/* In case of an Inline video note allow the lenses to be placed again */
					if(noteType == INLINE_NOTE){
						lensesIsPlaced = false;
					}
					
					// Cancelling always returns to inline-note mode, even from a general note.
					activateInlineNoteType();
					
					instantiateTheCamera();
				}
			});
			
			
			startVRecordingBtn.setOnClickListener(new OnClickListener() {
							
				@Override
				public void onClick(View v) {
					
					// Disabled before the start attempt so a second tap cannot start the recorder
					// twice. On success this button is removed and the stop button takes its
					// place.
					v.setClickable(false);
					if(!isRecording && cameraIsReady){
						
						try{
							videoRecorder.start();
						}
						catch(Exception ex){
							
							failedVideoRecorderStartAlert();
							
							return;
						}
						
						createChronometer();
						isRecording = true;
						
						fragmentViewContainer.removeView(v);
						fragmentViewContainer.addView(stopVRecordingBtn);
					}
					
					if(soundEffectsON){
						MediaPlayer click_sfx = MediaPlayer.create(context, R.raw.click);
						click_sfx.setOnCompletionListener(new OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();				
							}
						});
						
						click_sfx.start();
					}
				}
			});
		}
		
		
		private PictureVideoFrame videoFrame;
		
		private void drawVideoFrame(){
			
			int frameWidth = previewContainer.getWidth();
			int frameHeight = previewContainer.getHeight();
			
			videoFrame = new PictureVideoFrame(context, frameWidth, frameHeight);
			videoFrame.setX((screenWidth - frameWidth)/2);
			videoFrame.setY((screenHeight - frameHeight)/2);
			
			fragmentViewContainer.addView(videoFrame);			
		}
		
		
		private void releaseVideoRecorder(){
			
			if(videoRecorder != null){
				
				/* Clearing the instance of the MediaRecorder */
				videoRecorder.reset();
				videoRecorder.release();
				
				videoRecorder = null;
				/* A released recorder records no more, so a later stop does not reach it */
				isRecording = false;
					
				/* Taking the camera back from the recorder by locking it again */
				camera.lock();
			}
		}
		
		
		private void releaseCamera(){
			
			if(camera != null){
				camera.release();
				camera = null;
			}
		}
		
		
		private Chronometer chronometer;
		
		
		private void createChronometer(){
			
			/* Instantiating a chronometer attached on the sup-container's bottom */
			chronometer = new Chronometer(context);
			// Placed 40dp above the bottom of the preview frame.
			chronometer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			float bottomYcoord = previewContainer.getY() + previewContainer.getHeight() - 40*pixelDensity;
			chronometer.setY(bottomYcoord);
			
			chronometer.setTextSize(24);
			chronometer.setTextColor(Color.WHITE);
			
			fragmentViewContainer.addView(chronometer);
			chronometer.start();
			
			
			chronometer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
				
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
						int oldBottom) {
					
					// The chronometer's width is known only after layout, so it is centered
					// horizontally here.
					chronometer.setX((screenWidth - chronometer.getWidth()) / 2);
					
				}
			});
		}
		
		
		private void releaseRecordingControls(){
			
			// MediaRecorder.stop() throws if the recorder never started, and chronometer only
			// exists once recording began, so both are stopped only while recording.
			if(isRecording){
				
				try{
					videoRecorder.stop();
				}
				catch(RuntimeException ex){
					/* Stopped before any frame came: the file holds no video, so it is not kept */
					tempVideoFile.delete();
				}
				chronometer.stop();
			}
			
			isRecording = false;
			
			// Releases the recorder and camera, so any later recording needs instantiateTheCamera
			// again, as the cancel button does.
			releaseVideoRecorder();
			releaseCamera();
			
			fragmentViewContainer.removeView(previewContainer);
			fragmentViewContainer.removeView(recordingScreenBkg);
			recordingScreenBkg = null;
			fragmentViewContainer.removeView(videoFrame);
			
			fragmentViewContainer.removeView(chronometer);
			
			
			if(noteType == INLINE_NOTE){
				
				videoNotesTempContainer.removeView(lensesImg);
				videoNotesTempContainer.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		
		private InlineNoteData inlineVNoteData;

		private void displayCuesTemplates(){
			
			/* Gets the spot where the video note marker was placed */
			float x = inlineVNoteData.getMrkPosX();
			float y = inlineVNoteData.getMrkPosY();
			
			/* Instruct record pin to be placed a little lower for a better look appeal */
			float pinImgHeight = 22*pixelDensity;
			
			/* Checks for pin overflow from the right side of the screen and settle it on the left of it */
			float textTabWidth = 80*pixelDensity;
			float textTabStandReserveWidth = 160*pixelDensity;
			
			// The cue panel is 80dp wide. It goes 80dp to the right of the marker unless the
			// marker is within 160dp of the right edge, in which case it goes 80dp to the left.
			if(x < screenWidth - textTabStandReserveWidth){
				x += pixelDensity * 80;
			}
			else{
				x -= textTabWidth;
			}
			
			/* Contain the text tab from entering into a negative y-coordinate to not obstruct action bar previews */
			float textTabMinTop = 250*pixelDensity;
			float textTabHeight = 200*pixelDensity;
			
			// Keeps the 400dp-tall panel on screen. At density 1.0 with screenHeight 976: y below
			// 250 is pinned to 60, y above 696 becomes 496, otherwise it is raised by 200.
			if(y < textTabMinTop){
				y = 60*pixelDensity;
			}
			else if(y > screenHeight - 280*pixelDensity){
				y = screenHeight - 480*pixelDensity;
			}
			else{
				y -= textTabHeight;
			}
		
			
			/* Add the pin on the canvas */
			ImageView pinContainer = new ImageView(context);
			
			pinContainer.setImageResource(R.drawable.video_note_symbol);
			pinContainer.setX(inlineVNoteData.getMrkPosX());
			// The pin is drawn 22dp below the marker point.
			pinContainer.setY(inlineVNoteData.getMrkPosY() + pinImgHeight);
			
			videoNotesTempContainer.addView(pinContainer);


			PinnedCuesScrollerContainer pinnedCuesVScroller = new PinnedCuesScrollerContainer(context, 1);
			
			ScrollView cuesVScroll = new ScrollView(context);
			cuesVScroll.setLayoutParams(new RelativeLayout.LayoutParams((int)(80 * pixelDensity), (int)(400 * pixelDensity)));
			cuesVScroll.setPadding(0, (int)(8 * pixelDensity), 0, (int)(10 * pixelDensity));
			cuesVScroll.setX(x);
			cuesVScroll.setY(y);
			cuesVScroll.setBackgroundResource(R.drawable.cues_floating_panel);
			cuesVScroll.addView(pinnedCuesVScroller);
			
			videoNotesTempContainer.addView(cuesVScroll);
		}
		
		
		public void saveInlineVideoNote(int cuesImageId, String cuesLabel){

			inlineVNoteData.setMarkerImgId(cuesImageId);
			inlineVNoteData.setMarkerLbl(cuesLabel);
			
			try {
				createSavedRecordingFile(INLINE_NOTE);
			} catch (Exception e) {
				e.printStackTrace();
				
				initFailedSaveAlert();
			}
		}
		
		
		private void saveInlineVideoFile(String vNoteNewPath) throws Exception{
			
			File vNoteFile = new File(vNoteNewPath);
			
			// Only on a successful rename is the note appended and the whole map written back. The
			// temp file is deleted and the fragment exits in both cases, so after a failed rename
			// the alert shows while the fragment is already closing.
			if(tempVideoFile.renameTo(vNoteFile)){
				
				videoNotesDataArr.add(inlineVNoteData);
	
				pageNotesHashMap.put("RecordingNotes", videoNotesDataArr);
				
				FileOutputStream tempFileOutWStream = new FileOutputStream(pageNotesHashMapFile);
				ObjectOutputStream tempOOutStream = new ObjectOutputStream(tempFileOutWStream);
				tempOOutStream.writeObject(pageNotesHashMap);
				tempOOutStream.close();
				
				((Activity_Lesson_Practice)getActivity()).requestUpdateInlineNotes(lessonFolder.getPath());
			}
			else{
				initFailedSaveAlert();
			}
			
			tempVideoFile.delete();
			
			exitVideoNotesFragment();
		}
		
		
		private String userGivenNoteName;
		private void launchTextEditor(){
			
			// isSaving blocks lens placement on the page and tells releaseResourcesOnCancellation
			// to remove the name input views.
			isSaving = true;
			
			
			inputBkgImg = new ImageView(context);
			inputBkgImg.setImageResource(R.drawable.gen_video_note_lbl_input_bkg);
			
			if(!isPhone){
				inputBkgImg.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
			else{
				inputBkgImg.setLayoutParams(new FrameLayout.LayoutParams((int)(274 * pixelDensity), LayoutParams.WRAP_CONTENT));
			}
			
			/* Keeping the input box hidden until an estimation on the keypad height has made for adjustment of Y position */
			inputBkgImg.setVisibility(View.INVISIBLE);
			
			
			fragmentViewContainer.addView(inputBkgImg);
			
			
			noteLabelInput = new EditText(context);
			
			if(!isPhone)
				noteLabelInput.setLayoutParams(new FrameLayout.LayoutParams((int)(260 * pixelDensity), LayoutParams.WRAP_CONTENT));
			else
				noteLabelInput.setLayoutParams(new FrameLayout.LayoutParams((int)(220 * pixelDensity), LayoutParams.WRAP_CONTENT));
			
			noteLabelInput.setPadding(0, 0, 0, 0);
			noteLabelInput.setMaxLines(1);
			// Caps the note name, which becomes the file name, at 30 characters.
			noteLabelInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
			noteLabelInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
			noteLabelInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			noteLabelInput.setBackgroundColor(Color.TRANSPARENT);
			
			
			noteLabelInput.setTextSize(18);
			noteLabelInput.setTextColor(Color.rgb(0, 34, 68));
			noteLabelInput.requestFocusFromTouch();
			
			
			genNoteNameAcceptBtn = new Button(context);
			
			if(!isPhone){
				genNoteNameAcceptBtn.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				
				genNoteNameAcceptBtn.setBackgroundResource(R.drawable.btn_beige_bkg);
				genNoteNameAcceptBtn.setText("Accept");
				genNoteNameAcceptBtn.setGravity(Gravity.CENTER);
				genNoteNameAcceptBtn.setTextSize(19);
				genNoteNameAcceptBtn.setTextColor(Color.WHITE);
				genNoteNameAcceptBtn.setShadowLayer(1, 1, 1, Color.BLACK);
			}
			else{
				genNoteNameAcceptBtn.setLayoutParams(new FrameLayout.LayoutParams((int)(48 * pixelDensity), (int)(48 * pixelDensity)));
				genNoteNameAcceptBtn.setBackgroundResource(R.drawable.checkmark_btn_transp_frm);
			}
			
			genNoteNameAcceptBtn.setVisibility(View.INVISIBLE);
			
			fragmentViewContainer.addView(genNoteNameAcceptBtn);
			
			
			genNoteNameAcceptBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					try {
						createSavedRecordingFile(GENERAL_NOTE);
					} catch (Exception e) {
						e.printStackTrace();
						
						initFailedSaveAlert();
					}
				}
			});
			
			
			/* Finding the text input bkg box's x coordinate according to the width of the area from the point where keypad
			 * is extending */
			inputBkgImg.addOnLayoutChangeListener(new OnLayoutChangeListener() {
				
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
						int oldBottom) {
					
					if(!isPhone)
						inputBkgImg.setX((screenWidth - (right - left)) / 2);
					else  /* input box positioned to be closer on the left side since a more noticeable available width space appears */
						inputBkgImg.setX(20*pixelDensity);
					
					/* Positioning the label input slightly right of the box's left edge */
					noteLabelInput.setX(inputBkgImg.getX() + 42*pixelDensity);
					
					
					if(!isPhone)
						genNoteNameAcceptBtn.setX(inputBkgImg.getX() + inputBkgImg.getWidth() + 20 * pixelDensity);
					else
						genNoteNameAcceptBtn.setX(inputBkgImg.getX() + inputBkgImg.getWidth() + 10 * pixelDensity);
				}
			});
			
			
			/* Finding and setting the label input's y coordinate according to the height of keypad in given space */
			noteLabelInput.addOnLayoutChangeListener(new OnLayoutChangeListener() {
				
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
						int oldBottom) {
					
					/* Skipping the first layout pass, while the keypad is still expanding */
					if(counter > 0){
						
						/* Using the visible display height left above the keypad to place the input box */
						Rect visibleDisplay = new Rect();
						View window = getActivity().getWindow().getDecorView();
						window.getWindowVisibleDisplayFrame(visibleDisplay);
						
						float actualHeight = visibleDisplay.height();
						
						// Input at 68dp above the visible bottom, background and accept button at
						// 80dp, so the text sits inside its background box.
						noteLabelInput.setY(actualHeight - 68*pixelDensity);
						
						
						inputBkgImg.setY(actualHeight - 80*pixelDensity);
						
						genNoteNameAcceptBtn.setY(actualHeight - 80*pixelDensity);
						
						
						inputBkgImg.setVisibility(View.VISIBLE);
					}
					
					counter++;
				}
			});
			
			
			/* Processing the input of note's user given name and displaying the corresp. options depending on its length */
			noteLabelInput.addTextChangedListener(new TextWatcher(){
				
				@Override
				public void afterTextChanged(Editable editable) {
					
					userGivenNoteName = editable.toString();

					// The accept button is shown only while the name has at least one character,
					// so an empty file name cannot be submitted through it.
					if(userGivenNoteName.length() > 0)
						genNoteNameAcceptBtn.setVisibility(View.VISIBLE);
					else
						genNoteNameAcceptBtn.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}});
			
			
			noteLabelInput.setOnEditorActionListener(new OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					// Any editor action with empty text shows the empty-label alert instead of
					// saving. The event is consumed in both branches.
					if(v.getText().length() > 0 && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL
							|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
						try {
							createSavedRecordingFile(GENERAL_NOTE);
						} catch (Exception e) {
							e.printStackTrace();
							
							initFailedSaveAlert();
						}
						
						
						return true;
					}
					else{
						
						initEmptyLabelAlert();
					}
					
					return true;
				}});
			
			
			fragmentViewContainer.addView(noteLabelInput);
			
			
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(noteLabelInput, InputMethodManager.SHOW_IMPLICIT);
		}
		
		
		private Button genNoteNameAcceptBtn;
		
		
		private void fadeDimFilter(boolean fadeIn){
			
			float fromAlpha = 0f, toAlpha = 1.0f;
			if(fadeIn){
				
				// The filter must be visible before fading in. It is set to GONE only after a
				// fade-out ends, because AlphaAnimation does not leave the view's alpha changed.
				dimmingFilter.setVisibility(View.VISIBLE);
			}
			else{
				fromAlpha = 1.0f;
				toAlpha = 0f;
			}
			
			Animation dimFilterAnim = new AlphaAnimation(fromAlpha, toAlpha);
			dimFilterAnim.setDuration(400);
			final boolean filterWillFadeOut = !fadeIn;
			dimFilterAnim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
					if(filterWillFadeOut)
						dimmingFilter.setVisibility(View.GONE);
				}
			});
			
			dimmingFilter.startAnimation(dimFilterAnim);
		}
		
		
		
		private void placeLensesImage(float initDrop_X, float initDrop_Y){
			
			if(hintLabel != null)
				hideHintLabel();
			
			if(soundEffectsON){
				MediaPlayer place_sfx = MediaPlayer.create(context, R.raw.place_note);
				place_sfx.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();				
					}
				});
				
				place_sfx.start();
			}
			
			
			// The lens starts near the bottom-left (2dp, 892dp) and slides in 400 ms to the drop
			// point.
			float initShiftX = 2*pixelDensity, initShiftY = 892*pixelDensity;
			float shiftToCenter_X = 30*pixelDensity, shiftToCenter_Y = 30*pixelDensity;
		
			/* Adjusting the position of lenses to its bottom center accordingly to its initially given position which is based
			 * on the released point of the drop; this will also indicate the point of scroller's initial access */
			float adjusted_X = initDrop_X - shiftToCenter_X, adjusted_Y = initDrop_Y - shiftToCenter_Y;
			
			/* Instantiating an InlineNoteData object to be used to hold all the constructed note's information
			 * before the save is initiated */
			inlineVNoteData = new InlineNoteData();
			inlineVNoteData.setMrkPosX(adjusted_X);
			inlineVNoteData.setMrkPosY(adjusted_Y);
			
			
			lensesImg = new ImageView(context);
			lensesImg.setImageResource(R.drawable.lenses_img);
			lensesImg.setX(initShiftX);
			lensesImg.setY(initShiftY);
			videoNotesTempContainer.addView(lensesImg);
			
			ObjectAnimator drop_X_Position = ObjectAnimator.ofFloat(lensesImg, "X", initShiftX, adjusted_X);
			drop_X_Position.setDuration(400);
			drop_X_Position.start();
			
			
			ObjectAnimator drop_Y_Position = ObjectAnimator.ofFloat(lensesImg, "Y", initShiftY, adjusted_Y);
			drop_Y_Position.setDuration(400);
			drop_Y_Position.start();
					
			drop_Y_Position.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
					
				}
				
				// Only when the slide finishes is the lens marked placed, which stops further page
				// touches, and recording setup begins.
				@Override
				public void onAnimationEnd(Animator animation) {
					
					/* Leaving the mode while the lens slides in sets up no recording */
					if(!isAdded())
						return;
					
					try{
						lensesIsPlaced = true;
						
						createTempRecordingFile();
					}
					catch(Exception e){
						e.printStackTrace();
						
						initCameraProblemAlert("placeLensesImage lensesIsPlaced createTempRecordingFile exception");
					}
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
					
				}
			});		
		}
		
		
		
		
		/** Hint label methods and ERROR ALERTS ****************************************************************************************************/
		
		private void createHintLabel(){
			
			String hintString = getString(R.string.video_notes_gen_hints);
			
			hintLabel = new HintLabel(context, hintString, pixelDensity);
			hintLabelsContainer = (FrameLayout) fragmentViewContainer.findViewById(R.id.hint_labels_container);
			hintLabelsContainer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					hintLabelsContainer.setVisibility(View.GONE);
				}
			});
			
			hintLabelsContainer.addView(hintLabel);
		}
		

		private void displayHintLabel(View v){
			
			/* Hint label initiated immediately by theh 'Quick Hit' tap */
			if(v != null)
				hintLabelsContainer.setVisibility(View.VISIBLE);
			else{
				/* Timer task that runs after a delay for UI update on the main thread with newly instantiated Runnables
				 * to display the label at the end of the delay-time */
				delayTimer = new Timer();
				TimerTask labelsInit = new TimerTask() {
				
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
				
				delayTimer.schedule(labelsInit, 1500);
			}
			
			// Saving false means the automatic hint appears only once. Any call, including a tap
			// on the hint button, switches it off for later sessions.
			SharedPreferences toggleOptions = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = toggleOptions.edit();
			editor.putBoolean("VideoNotesHintLbl", false);
			editor.commit();
		}
		
		
		private void hideHintLabel(){
			
			// Cancels a pending delayed display so the hint cannot pop up after it was dismissed.
			if(delayTimer != null){
				
				delayTimer.cancel();
				delayTimer = null;
			}
			
			hintLabelsContainer.setVisibility(View.GONE);
		}
		
		
		/* Lets the host hide the hint label */
		public void dismissHintLabel(){
			
			if(hintLabel != null)
				hideHintLabel();
		}
		
		
		private void initCameraProblemAlert(String errorCaller){
			
			String header = context.getString(R.string.alert_camera_problem_header);
			
			displayAlert(header, errorCaller, true);
		}
		
		
		private void failedVideoRecorderStartAlert(){
			
			displayAlert(context.getString(R.string.alert_videorecorder_failed_start_header),
					context.getString(R.string.alert_videorecorder_failed_start_message), false);
		}
		
		
		private void initFailedSaveAlert(){
			
			String header = context.getString(R.string.alert_saving_video_failed_header);
			String message = context.getString(R.string.alert_saving_video_failed_message);
			
			displayAlert(header, message, true);
		}
		
		
		private void initEmptyLabelAlert(){
			
			String header = context.getString(R.string.alert_empty_gen_note_label_header);
			String message = context.getString(R.string.alert_empty_gen_note_label_message);
			
			displayAlert(header, message, false);			
		}
		
		
		private void displayAlert(String header, String message, final boolean exitVideoNotes){

			if(soundEffectsON){
				MediaPlayer alert_sfx = MediaPlayer.create(context, R.raw.alert_trill);
				alert_sfx.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();				
					}
				});
				
				alert_sfx.start();
			}
			
			
			// Loaded from assets on every alert.
			Typeface droidSerifBold = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Bold.ttf");
			
			
			TextView title = new TextView(context);
			title.setText(header);
			title.setTypeface(droidSerifBold);
			title.setTextSize(22);
			title.setTextColor(Color.WHITE);
			title.setGravity(Gravity.CENTER);
			title.setPadding(0, (int)(20 * pixelDensity), 0, (int)(20 * pixelDensity));
			
			
			TextView content = new TextView(context);
			content.setText(message);
			content.setTextSize(18);
			content.setTextColor(Color.WHITE);
			content.setGravity(Gravity.CENTER);
			content.setPadding(0, (int)(20 * pixelDensity), 0, (int)(20 * pixelDensity));
			
			 
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setCustomTitle(title);
			alert.setView(content);
			
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// For fatal alerts, OK releases the camera and recorder, deletes the temp file
					// and leaves the fragment.
					if(exitVideoNotes){
						
						/* Releasing camera and recorder, and deleting files */
						releaseResourcesOnCancellation();
						
						try {
							exitVideoNotesFragment();
						} 
						catch (Exception e) {
							e.printStackTrace();
							
							initFailedSaveAlert();
						}
					}
				}
			});
			
			alert.show();
		}
		
		
		@Override
		public void onPause(){
			
			super.onPause();
			
			// Also runs from onDestroy, so it must tolerate repeat calls; the recorder and camera
			// are nulled after release and the temp file is checked before deleting.
			releaseResourcesOnCancellation();
		}
		
		
		@Override
		public void onDestroy(){
			
			super.onDestroy();
			
			releaseResourcesOnCancellation();
			// A pending first-time hint is cancelled, as its timer needs this screen's activity
			dismissHintLabel();
		}
		
		
		@Override
		public void onResume(){
			
			super.onResume();
		}
		
		
		private CameraPreview videoPreview;
		private FrameLayout previewContainer;

		
		
		class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

			private SurfaceHolder surfaceHolder;
			
			
			public CameraPreview(Context context) {
				super(context);
				
				surfaceHolder = getHolder();
				surfaceHolder.addCallback(this);
				
			}
			
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				
				// The surface can exist without a camera, for example after a failed open or after
				// release.
				if(camera == null)
					return;
					
				try {
					
					camera.setPreviewDisplay(holder);
					camera.startPreview();
				} 
				catch (IOException e) {
					
					initCameraProblemAlert("surfaceCreated exception");
				}
			}
			
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
				
				if(camera == null)
					return;
				
				if(surfaceHolder.getSurface() == null)
					return;
				
				
				try{

					// A preview must be stopped before its size and display surface are changed,
					// then restarted.
					camera.stopPreview();
				}
				catch (Exception e) {
					
					initCameraProblemAlert("surfaceChanged camera.stopPreview exception");					
				}
				
				Camera.Parameters params = camera.getParameters();
				params.setPreviewSize(selectedProfile.videoFrameWidth, selectedProfile.videoFrameHeight);				
				camera.setParameters(params);
				
				try {
					
					camera.setPreviewDisplay(surfaceHolder);
					camera.startPreview();
				} 
				catch (Exception e) {
					
					initCameraProblemAlert("surfaceChanged camera.SetPreviewDisplay camera.startPreview exception");
				}
			}
	
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				
			
			}	
		}
		
		
}
