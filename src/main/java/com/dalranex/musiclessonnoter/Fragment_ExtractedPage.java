package com.dalranex.musiclessonnoter;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A single page extracted from a lesson gets displayed in this Fragment.
 *
 * <p>
 *     The page image as well as any notes on the page are loaded and positioned.
 *     Notes can be played or displayed.
 * </p>
 * <p>There is a {@link View.OnClickListener} on the page container. If it is clicked while a text note is showing, the text note is removed.</p>
 */
public class Fragment_ExtractedPage extends Fragment {

    /**Property field for keeping track of the page image file path*/
    public static final String PAGE_IMG_PATH = "page_img_path";
    /**Property field for keeping track of the page folder path.*/
    public static final String PAGE_FLDR_PATH = "page_fldr_path";

    /**Holds the inflated {@link com.dalranex.musiclessonnoter.R.layout#frgm_current_page} layout.*/
    private ViewGroup fragmentViewContainer;
    /**Holds the container ViewGroup consisting of the image, inline notes and any intro text for the sample project.*/
    private ViewGroup pageNotesContainer;
    /**Holds a {@link File} reference to the page folder.*/
    private File pageFolder;
    /**Holds the page folder path.*/
    private String pageFolderPath;
    /**Holds the path to the current page image.*/
    private String pageImgPath;
    /**Holds the reference of the solitary image on the page.*/
    private ImageView pageImage;
    /**Holds the imageView background for a video note.*/
    private ImageView videoBkg;
    /**Holds the video player for the video note.*/
    private VideoView videoPlayer;
    /**Holds the close button for the video note.*/
    private Button closeVideoBtn;
    /**Holds the imageView background for a text note.*/
    private ImageView textNoteBkgImg;
    /**Holds the TextView that displays the text note.*/
    private TextView textNoteText;
    /**Holds the reference to the last clicked text cue marker.*/
    private PinCueMarker textCueMrkReference;
    /**Holds the reference to the currently displayed {@link TextNoteMarker}.*/
    private TextNoteMarker textNoteMarkerRef;
    /**Array of  {@link TextNoteMarker}s that have been rendered on page.*/
    private ArrayList<TextNoteMarker> textNoteMarkersArr;
    /**Holds the audio player currently playing a voice note.*/
    private MLN_AudioPlayer mlnAudioPlayer;
    /**Holds the decoded inline notes map loaded from the serialized `PageNotesMap` for the page.*/
    private HashMap<String, ArrayList<InlineNoteData>> pageNotesHashMap;
    /**Holds array to maintain reference to inserted remark labels on page.*/
    private ArrayList<View> remarkLabelsArr;
    /**Array of {@link InlineNoteData} loaded from `PageNotesMap` for remark labels on current page.*/
    private ArrayList<InlineNoteData> remarkLabelsDataArr;
    /**Array of {@link InlineNoteData} loaded from `PageNotesMap` for text notes on current page.*/
    private ArrayList<InlineNoteData> textNotesDataArr;
    /**Array of {@link InlineNoteData} loaded from `PageNotesMap` for cue notes on current page.*/
    private ArrayList<InlineNoteData> cueNotesDataArr;
    /**Field for keeping reference to the hosting activity {@link Context}.  */
    private Context context;
    /**Field for storing {@link android.content.SharedPreferences} value for current device screen width setting.*/
    private int screenWidth;
    /**Field for storing {@link android.content.SharedPreferences} value for current device height screen setting.*/
    private int screenHeight;
    /**Field for storing {@link android.content.SharedPreferences} value for current device type.*/
    private boolean isPhone;
    /**Field for storing {@link android.content.SharedPreferences} value for current device pixel density.*/
    private float pixelDensity;
    /**Field for storing {@link android.content.SharedPreferences} value for current device smallest screen width in DP.*/
    private float screenSWDP;
    /**Flag set while an audio or video note is playing.*/
    private boolean mediaPlayerIsOn;
    /**Field for keeping track of the factor to apply to the position of page notes.*/
    private float layoutScale;
    /**Holds reference to the {@link TextView}s used to display text on sample project intro page.*/
    private TextView introPageHeader, introPageText1, introPageNoteTypes, introPageText2;
    /**Flag for determining if the shown page belongs to the sample lesson.*/
    private boolean isSampleLesson;

    /**
     * This factory method creates a new instance of this fragment using the provided parameters to be used for things such as the
     * page image path and folder path
     * @param imgPath          Argument - Image File Path
     * @param folderPath       Argument - Page folder File Path
     * @return                 Fragment Instance as a result of this method
     */
    public static Fragment_ExtractedPage create(String imgPath, String folderPath) {
        Fragment_ExtractedPage fragment = new Fragment_ExtractedPage();
        Bundle args = new Bundle();
        args.putString(PAGE_IMG_PATH, imgPath);
        args.putString(PAGE_FLDR_PATH, folderPath);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the fragment arguments and the screen metrics, and determines the layout scale for the page notes.
     * @param savedInstanceState    Instance state Bundle reference
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        context = getActivity();
        pageImgPath = getArguments().getString(PAGE_IMG_PATH);
        pageFolderPath = getArguments().getString(PAGE_FLDR_PATH);

        SharedPreferences metrics = context.getSharedPreferences( "com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        screenWidth = metrics.getInt("ScreenWidth", 600);
        screenHeight = metrics.getInt("ScreenHeight", 976);
        isPhone = metrics.getBoolean("DeviceType", false);
        pixelDensity = metrics.getFloat("PixelDensity", 1.0f);
        screenSWDP = metrics.getFloat("ScreenSWDP", 320.0f);
        int tabletFormFactor = metrics.getInt("TabletFormFactor", 7);

        // Determine if current page being displayed is part of the sample lesson set.
        SharedPreferences appSettings = context.getSharedPreferences(getString(R.string.app_status), Context.MODE_PRIVATE);
        String sampleLessonName = appSettings.getString("SampleLesson", "");
        File pageFldr = new File(pageFolderPath);
        String parentFolderPath = pageFldr.getParentFile().getAbsolutePath();
        if (parentFolderPath != null && parentFolderPath.substring(parentFolderPath.lastIndexOf("/") + 1).equals(sampleLessonName)){
            isSampleLesson = true;

            // Set layout scale for placement of all
            // subviews of the page.
            if (isPhone){
                layoutScale = screenWidth / 360.0f;
                layoutScale = (float) (layoutScale / 1.5);
            }
            else {
                if (tabletFormFactor == 7 ){
                    layoutScale = screenHeight / 976.0f;
                }
                else if (tabletFormFactor == 8) {
                    layoutScale = screenWidth / 768.0f;
                }
                else {
                    layoutScale = screenHeight / 1232.0f;
                    layoutScale = layoutScale / 2.0f;
                }
            }
        }
        else{
            isSampleLesson = false;
            layoutScale = 1.0f;
        }
    }

    /**
     * Inflates the page layout and renders the page image, its inline notes, the header label and the close button.
     */
    @Override
    public View onCreateView(
           LayoutInflater inflater,
           ViewGroup container,
           Bundle savedInstanceState)
    {
        fragmentViewContainer = (ViewGroup)inflater.inflate(R.layout.frgm_current_page, container, false);

        pageNotesContainer = fragmentViewContainer.findViewById(R.id.page_contents);
        // This is for dismissing the alpha background on
        // the text notes.
        pageNotesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textNoteBkgImg != null){
                    pageNotesContainer.removeView(textNoteBkgImg);
                    pageNotesContainer.removeView(textNoteText);
                }
            }
        });

        pageImage = pageNotesContainer.findViewById(R.id.current_page_img);
        pageImage.setImageBitmap(null);
        pageImage.destroyDrawingCache();
        Bitmap pageImgReference = BitmapFactory.decodeFile(pageImgPath);
        pageImage.setImageBitmap(pageImgReference);

        // Render inline notes on page.
        if (pageFolderPath != null){
            try {
                renderInlineNotes();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Render label indicating the page has
        // been extracted from a lesson.
        renderPageHeaderLabel();

        // For returning back to course practice.
        renderCloseButton();

        // Intro Project Information
        String pageNum = pageImgPath.substring(pageImgPath.lastIndexOf("_") + 1, pageImgPath.lastIndexOf("."));
        int pageNumInt = Integer.parseInt(pageNum);
        if (isSampleLesson){
            if (pageNumInt == 1){
                renderSampleProjectText();
            }
        }

        // Configure the container to serve
        // Video Notes.
        videoBkg = fragmentViewContainer.findViewById(R.id.video_bkg_img);
        videoPlayer = fragmentViewContainer.findViewById(R.id.video_view);
        closeVideoBtn = fragmentViewContainer.findViewById(R.id.close_video_btn);
        closeVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoPlayer != null){
                    dismissVideoPlayer();
                }
            }
        });

        return fragmentViewContainer;
    }

    /**
     * This method renders a label at the top of the page naming the lesson folder the page was extracted from.
     */
    private void renderPageHeaderLabel() {
        // Create custom font.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-CondensedItalic.ttf");
        String titleString = "Notes from the ";
        File pageFldr = new File(pageFolderPath);
        File lessonFldr = pageFldr.getParentFile();
        String lessonFldrName = lessonFldr.getName();
        titleString += lessonFldrName;

        TextView pageHeaderLabel = new TextView(context);                                  // Initialize the TextView.
        pageHeaderLabel.setText(titleString);
        pageHeaderLabel.setGravity(Gravity.CENTER);
        pageHeaderLabel.setTypeface(tf);

        if (screenSWDP < 600)
            pageHeaderLabel.setTextSize(18);                                            // Screens narrower than 600 dp.
        else
            pageHeaderLabel.setTextSize(20);

        pageHeaderLabel.setTextColor(0xFFBB0000);
        pageHeaderLabel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);// Underlined.
        pageHeaderLabel.setShadowLayer(0.5f, 0.5f, 0.5f, 0x80000000);

        // Label configured. Now add to container.
        int labelID = View.generateViewId();
        pageHeaderLabel.setId(labelID);

        ConstraintLayout layoutContainer = (ConstraintLayout)fragmentViewContainer;
        ConstraintSet cSet = new ConstraintSet();
        ConstraintLayout.LayoutParams layParam = new ConstraintLayout.LayoutParams((int)(500 * pixelDensity), (int)(30 * pixelDensity));

        pageHeaderLabel.setLayoutParams(layParam);
        layoutContainer.addView(pageHeaderLabel);
        cSet.clone(layoutContainer);

        cSet.connect(  labelID,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                0);

        cSet.connect(  labelID,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                0);


        cSet.connect(  labelID,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                (int)(10 * pixelDensity));

        cSet.applyTo(layoutContainer);
    }

    /**
     * This method renders the 'X' button that closes the extracted page and returns to the Practice View.
     */
    private void renderCloseButton(){
        // Add close button to dismiss page
        // and return back to practice.

        ImageView closeBtn = new ImageView(context);
        closeBtn.setBackgroundResource(R.drawable.cancel_btn_img_nfr_ph);
        closeBtn.setX(screenWidth - (50 * pixelDensity));
        closeBtn.setY(5 * pixelDensity);

        int closeBtnID = View.generateViewId();
        closeBtn.setId(closeBtnID);
        fragmentViewContainer.addView(closeBtn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mlnAudioPlayer != null){
                    mlnAudioPlayer.closeAudioPlayer();
                }

                if (videoPlayer != null){
                    dismissVideoPlayer();
                }

                // Call close function back in parent
                Activity_Lesson_Practice parentActivity = (Activity_Lesson_Practice)context;
                parentActivity.closeExtractedPageFragment();
            }
        });

    }

    /**
     * This method creates the introductory text on the first page of the sample project.
     * It is called from within onCreateView()
     */
    private void renderSampleProjectText() {

        // Create custom font.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Bold.ttf");

        // Initialize the header TextView.
        introPageHeader = new TextView(context);
        ViewGroup.LayoutParams layParam = new ViewGroup.LayoutParams(screenWidth, (int)(40 * pixelDensity));
        introPageHeader.setLayoutParams(layParam);
        introPageHeader.setText("Sample Project");
        introPageHeader.setGravity(Gravity.CENTER);
        introPageHeader.setTypeface(tf);

        if (screenSWDP >= 720.0f){
            introPageHeader.setY(40 * pixelDensity);
            introPageHeader.setTextSize(28);
        }
        else {
            introPageHeader.setY(0);
            introPageHeader.setTextSize(22);
        }

        introPageHeader.setTextColor(0xFF0066CC);

        if (pixelDensity > 1){
            introPageHeader.setShadowLayer(0.5f, 0.5f, 0.5f, 0x80000000);
        }

        pageNotesContainer.addView(introPageHeader);

        // Create custom font.
       tf = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Regular.ttf");

        // Initialize the intro text 1
        introPageText1 = new TextView(context);

        // Assign width and height
        int width = (int) (screenWidth - (pixelDensity * 100.0f));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        introPageText1.setLayoutParams(params);

        // Indent from the left edge
        introPageText1.setX(50.0f * pixelDensity);

        introPageText1.setText(R.string.sample_project_intro_page_text1);

        introPageText1.setTypeface(tf);

        // Assign y position
        if (screenSWDP >= 720.0f){
            introPageText1.setY(140 * pixelDensity);

            // Set normal font size and spacing
            introPageText1.setTextSize(18);
            introPageText1.setLineSpacing(3 * pixelDensity, 1.0f);
        }
        else if (screenSWDP > 598.0f && screenSWDP < 602.0f){
            introPageText1.setY(46 * pixelDensity);
            // Set normal font size and spacing
            introPageText1.setTextSize(16);
        }
        else{
            introPageText1.setY(46 * pixelDensity);
            // Set normal font size and spacing
            introPageText1.setTextSize(14);
        }

        introPageText1.setTextColor(0xFF0066CC);

        if (pixelDensity > 1){
            introPageText1.setShadowLayer(0.5f, 0.5f, 0.5f, 0x80000000);
        }

        pageNotesContainer.addView(introPageText1);
        if (isPhone){
            return;
        }

        // Initialize the intro note types
        introPageNoteTypes = new TextView(context);

        // Assign width and height
        width = (int) (screenWidth - (pixelDensity * 70.0f));
        params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        introPageNoteTypes.setLayoutParams(params);

        // Indent from the left edge
        introPageNoteTypes.setX(50.0f * pixelDensity);

        introPageNoteTypes.setTypeface(tf);

        // Assign y position
        if (screenSWDP >= 720.0f){
            introPageNoteTypes.setY(340 * pixelDensity);
            introPageNoteTypes.setText(R.string.sample_project_intro_page_note_types_10);
            // Set normal font size and spacing
            introPageNoteTypes.setTextSize(20);
            introPageNoteTypes.setLineSpacing(25 * pixelDensity, 1.0f);
        }
        else{
            introPageNoteTypes.setY(220 * pixelDensity);
            if (screenSWDP > 598.0f && screenSWDP < 602.0f){
                introPageNoteTypes.setText(R.string.sample_project_intro_page_note_types_7);
            }
            else {
                introPageNoteTypes.setText(R.string.sample_project_intro_page_note_types_7_1);
            }
            // Set normal font size and spacing
            introPageNoteTypes.setTextSize(18);
            introPageNoteTypes.setLineSpacing(23 * pixelDensity, 1.0f);
        }

        introPageNoteTypes.setTextColor(0xFF0066CC);

        if (pixelDensity > 1){
            introPageNoteTypes.setShadowLayer(0.5f, 0.5f, 0.5f, 0x80000000);
        }

        pageNotesContainer.addView(introPageNoteTypes);

        // Initialize the intro text 2
        introPageText2 = new TextView(context);

        // Assign width and height
        width = (int) (screenWidth - (pixelDensity * 100.0f));
        params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        introPageText2.setLayoutParams(params);

        // Indent from the left edge
        introPageText2.setX(50.0f * pixelDensity);

        introPageText2.setText(R.string.sample_project_intro_page_text2);

        introPageText2.setTypeface(tf);

        if (screenSWDP > 768.0f){
            introPageText2.setText(R.string.sample_project_intro_page_text2);
        }

        // Assign y position
        if (screenSWDP >= 720.0f){
            introPageText2.setText(R.string.sample_project_intro_page_text2_short);
            introPageText2.setY(540 * pixelDensity);

            // Set normal font size and spacing
            introPageText2.setTextSize(18);
            introPageText2.setLineSpacing(2.5f * pixelDensity, 1.0f);
        }
        else{
            introPageText2.setText(R.string.sample_project_intro_page_text2);
            introPageText2.setY(400 * pixelDensity);
            // Set normal font size and spacing
            introPageText2.setTextSize(16);
        }

        introPageText2.setTextColor(0xFF0066CC);

        if (pixelDensity > 1){
            introPageText2.setShadowLayer(0.5f, 0.5f, 0.5f, 0x80000000);
        }

        pageNotesContainer.addView(introPageText2);
    }

    /**
     * This method loads the serialized in-line notes map of the page and renders each note type found in it.
     * @throws Exception If an issue occurs attempting to read the notes map from the page folder.
     */
    private void renderInlineNotes() throws Exception {

        pageFolder = new File(pageFolderPath);
        File notesMapFile = new File(pageFolder, "PageNotesMap");
        if (notesMapFile.exists()){
            FileInputStream fis = new FileInputStream(notesMapFile);
            ObjectInputStream ois = new ObjectInputStream(fis);
            pageNotesHashMap = (HashMap<String, ArrayList<InlineNoteData>>) ois.readObject();
            ois.close();

            // Render remark labels.
            if (pageNotesHashMap.containsKey("RemarkLabels")){
                renderRemarkLabels();
            }

            // Render Symbols
            if (pageNotesHashMap.containsKey("GraphicSymbols")){
                renderGraphicSymbols();
            }

            // Render Graphic Notes.
            if (pageNotesHashMap.containsKey("GraphicNotes")){
                renderGraphicNotes(pageFolder);
            }

            // Render Cue Notes
            if (pageNotesHashMap.containsKey("CueNotes")){
                renderCueNotes();
            }

            // Render Text Notes.
            if (pageNotesHashMap.containsKey("TextNotes")){
                renderTextNotes();
            }

            // Render Recording Notes.
            if (pageNotesHashMap.containsKey("RecordingNotes")){
                renderRecordingNotes(pageFolder);
            }
        }

    }

    /**
     * This method loops through in-line recording notes on current page, displaying them as {@link NotesPlaybackMarker}s
     * @param pageFolder Holds a File reference to the page folder, containing the recordings embedded in the page.
     */
    private void renderRecordingNotes(File pageFolder) {
        // Render data for recording notes.
        ArrayList<InlineNoteData> recordingNotesArr = pageNotesHashMap.get("RecordingNotes");

        // Render Markers
        for (int i = 0; i < recordingNotesArr.size(); i++){

            InlineNoteData recordingNoteData = recordingNotesArr.get(i);

            float x = (recordingNoteData.getMrkPosX() * layoutScale);
            float y = (recordingNoteData.getMrkPosY() * layoutScale);

            // Determine what marker icon will be used.
            String resourceName = recordingNoteData.getMarkerLbl();
            int resourceID = recordingNoteData.getMarkerImgId();
            if (isSampleLesson){
                // Retrieve pre-defined label marker icon for current sample project.
                SharedPreferences cueTemplates = context.getSharedPreferences("com.dalranex.musiclessonnoter.CUE_TEMPLATES", Context.MODE_PRIVATE);
                resourceID = cueTemplates.getInt(resourceName, 0);
            }

            // Determine if the recording is audio or video.
            final String fullRecordingPath = pageFolder.getAbsolutePath() + "/" + recordingNoteData.getRecordingPath();
            final int mediaType;                                                  // 0 = audio, 1 = video.
            String fileExtension = fullRecordingPath.substring( fullRecordingPath.length() - 3);
            if (fileExtension.equals("m4a")){
                mediaType = 0;
            }
            else {
                mediaType = 1;
            }

            NotesPlaybackMarker notesplaybackMarker = new NotesPlaybackMarker(context, mediaType, resourceID, resourceName);
            notesplaybackMarker.setX(x);
            notesplaybackMarker.setY(y);
            notesplaybackMarker.setId(i);

            // Add marker to the page container
            pageNotesContainer.addView(notesplaybackMarker);

            notesplaybackMarker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!mediaPlayerIsOn){
                        if (mediaType == 0){
                            playAudioNote(fullRecordingPath);
                        }
                        else{
                            playVideoNote(fullRecordingPath);
                        }
                    }
                }
            });
        }
    }


    /**
     * This method plays an audio note.
     * It adds an {@link MLN_AudioPlayer} view at the bottom of the layout.
     * @param fullRecordingPath The file path to the previously recorded audio note.
     */
    public void playAudioNote(String fullRecordingPath){
        mediaPlayerIsOn = true;

        mlnAudioPlayer = new MLN_AudioPlayer(context, fullRecordingPath, 1);
        int audioPlayerID = View.generateViewId();
        mlnAudioPlayer.setId(audioPlayerID);

        ConstraintLayout cLayout = (ConstraintLayout)fragmentViewContainer;
        ConstraintSet cSet = new ConstraintSet();
        ConstraintLayout.LayoutParams cLayParams = new ConstraintLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mlnAudioPlayer.setLayoutParams(cLayParams);

        cLayout.addView(mlnAudioPlayer);

        cSet.clone(cLayout);

        cSet.connect(audioPlayerID, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        cSet.connect(audioPlayerID, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        cSet.connect(audioPlayerID, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        cSet.applyTo(cLayout);
    }

    /**
     * Callback for when the audio player is done playing the recording requested from playAudioNote.
     */
    public void completeAudioPlayback(){
        // Remove Audio Player from the Layout file.
        fragmentViewContainer.removeView(mlnAudioPlayer);
        mlnAudioPlayer = null;
        mediaPlayerIsOn = false;

        // Enable paging.
        Activity_Lesson_Practice parentActivity = (Activity_Lesson_Practice)context;
        parentActivity.togglePaging(true);
        parentActivity.toggleToolbarVisibility(true);
    }

    /**
     * Shows the video background and the {@link VideoView} with a media controller and starts playback.
     * @param fullRecordingPath File path to the previously recorded video note
     */
    public void playVideoNote(String fullRecordingPath){

        // Disable introduction text header fields.
        if (introPageHeader != null){
            introPageHeader.setVisibility(View.GONE);
            introPageText1.setVisibility(View.GONE);
            if (introPageNoteTypes != null){
                introPageNoteTypes.setVisibility(View.GONE);
                introPageText2.setVisibility(View.GONE);
            }
        }

        mediaPlayerIsOn = true;                 // Disable multiple media play backs on the same page.
        videoBkg.setVisibility(View.VISIBLE);
        videoPlayer.setVideoPath(fullRecordingPath);
        MediaController mediaController = new MediaController(context);                 // For video recording notes.
        videoPlayer.setMediaController(mediaController);
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.start();
        closeVideoBtn.setVisibility(View.VISIBLE);
    }

    private void dismissVideoPlayer(){
        // Stop playback.
        if(videoPlayer.isPlaying()){
            videoPlayer.stopPlayback();
        }

        // Release local resources.
        videoPlayer.setMediaController(null);
        videoPlayer.setVisibility(View.GONE);
        closeVideoBtn.setVisibility(View.GONE);
        videoBkg.setVisibility(View.GONE);

        mediaPlayerIsOn = false;

        // Enable introduction text header fields.
        if (introPageHeader != null){
            introPageHeader.setVisibility(View.VISIBLE);
            introPageText1.setVisibility(View.VISIBLE);
            if (introPageNoteTypes != null){
                introPageNoteTypes.setVisibility(View.VISIBLE);
                introPageText2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This method loops through in-line graphic notes -stored as bitmap pictures in the page folder, displaying them as {@link ImageView}s
     * @param pageFolder    Page folder holding the graphic note files
     */
    private void renderGraphicNotes(File pageFolder){
        // Render data for graphics notes.
        ArrayList<InlineNoteData> graphicNotesArr = pageNotesHashMap.get("GraphicNotes");
        for (int i = 0; i < graphicNotesArr.size(); i++){
            // Get graphic note
            InlineNoteData graphicNoteData = graphicNotesArr.get(i);
            File graphicNote = new File(pageFolder, graphicNoteData.getGraphicsPath());

            BufferedInputStream buf = null;
            try {
                buf = new BufferedInputStream(new FileInputStream(graphicNote));
            }
            catch (FileNotFoundException e){
                e.printStackTrace();
            }
            Bitmap bMap;
            bMap = BitmapFactory.decodeStream(buf);
            try {
                if (buf != null) buf.close();
            }
            catch (IOException e){
                e.printStackTrace();
            }

            float graphicLeftEdge = graphicNoteData.getGraphLeftEdge() * layoutScale;
            float graphicTopEdge = graphicNoteData.getGraphTopEdge() * layoutScale;
            float graphicRightEdge = graphicNoteData.getGraphRightEdge() * layoutScale;
            float graphicBottomEdge = graphicNoteData.getGraphBottomEdge() * layoutScale;

            // Place graphic note on the page container.
            ImageView graphNoteImgView = new ImageView(context);

            // Graphics smaller than 40dp get a 40dp box centered on them.
            int layoutWidth, layoutHeight;
            float oX = 0, oY = 0;
            float graphicWdth = graphicRightEdge - graphicLeftEdge;
            float graphicHght = graphicBottomEdge - graphicTopEdge;
            if (graphicWdth < (40 * pixelDensity)){
                layoutWidth = (int)(40 * pixelDensity);
                oX = ((40 * pixelDensity) - graphicWdth) / 2.0f;
            }
            else{
                layoutWidth = (int)(graphicWdth);
            }

            if (graphicHght < (40 * pixelDensity)){
                layoutHeight = (int)(40 * pixelDensity);
                oY = ((40 * pixelDensity) - graphicHght) / 2.0f;
            }
            else{
                layoutHeight = (int)(graphicHght);
            }

            // Set size of the graphic note view.
            ViewGroup.LayoutParams layParams = new ViewGroup.LayoutParams(layoutWidth, layoutHeight);
            graphNoteImgView.setLayoutParams(new RelativeLayout.LayoutParams(layParams));

            // Position top left corner of the view,
            // offset by any enlargement.
            float xPos = (graphicLeftEdge - oX);
            float yPos = (graphicTopEdge - oY);

            graphNoteImgView.setX(xPos);
            graphNoteImgView.setY(yPos);
            graphNoteImgView.setImageBitmap(bMap);
            graphNoteImgView.setId(i);

            pageNotesContainer.addView(graphNoteImgView);
        }
    }

    /**
     * This method loops through cue notes on the page, displaying them as {@link PinCueMarker}s. Cue notes holding text display it when clicked.
     */
    private void renderCueNotes() {
        cueNotesDataArr = pageNotesHashMap.get("CueNotes");

        // Create cue markers.
        for (int i = 0; i < cueNotesDataArr.size(); i++){

            InlineNoteData cuePin = cueNotesDataArr.get(i);

            float x = (cuePin.getMrkPosX() * layoutScale);
            float y = (cuePin.getMrkPosY() * layoutScale);

            String resourceName = cuePin.getMarkerLbl();
            int resourceID = cuePin.getMarkerImgId();
            if (isSampleLesson){
                // Determine if cue type is one of the predefined exercises or a text note.
                if (cuePin.getTextStr() != null){                          // Text note.
                    resourceID = R.drawable.textnote_mrk_img;
                }
                else{                                                       // Standard exercise.
                    // Retrieve pre-defined label marker icon for current sample project.
                    SharedPreferences cueTemplates = context.getSharedPreferences("com.dalranex.musiclessonnoter.CUE_TEMPLATES", Context.MODE_PRIVATE);
                    resourceID = cueTemplates.getInt(resourceName, 0);
                }

            }

            PinCueMarker pinCueMarker = new PinCueMarker(context, resourceID, resourceName);
            pinCueMarker.setX(x);
            pinCueMarker.setY(y);
            pinCueMarker.setId(i);

            // Add marker to the page container
            pageNotesContainer.addView(pinCueMarker);

            // If the PinCueMarker being added is a text type
            // provide it with a clickListener that will allow
            // it to display the text note when pushed.
            String cueText = cuePin.getTextStr();
            if (cueText != null){
                pinCueMarker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mediaPlayerIsOn){
                            // Pull data out of text cue marker
                            // and display.
                            textCueMrkReference = (PinCueMarker)v;

                            if (textNoteBkgImg != null){
                                pageNotesContainer.removeView(textNoteBkgImg);
                                pageNotesContainer.removeView(textNoteText);
                            }

                            displayTextNote(textCueMrkReference, cueNotesDataArr.get(v.getId()).getTextStr());
                        }

                    }
                });
            }
        }
    }


    /**
     * This method loops through text notes on the page, displaying them as {@link TextNoteMarker}s.
     * Any previously rendered text note markers are removed first.
     */
    private void renderTextNotes(){
        // If text note markers exist in container ArrayList
        // remove them from the pageNotesContainer and ArrayList
        if (textNoteMarkersArr != null){
            if (textNoteMarkersArr.size() > 0){
                for (TextNoteMarker txtMarker: textNoteMarkersArr){
                    pageNotesContainer.removeView(txtMarker);
                }
                textNoteMarkersArr.clear();
            }
        }
        else{
            textNoteMarkersArr = new ArrayList<TextNoteMarker>();
        }

        // Render data for text notes.
        textNotesDataArr = pageNotesHashMap.get("TextNotes");

        for (int i = 0; i < textNotesDataArr.size(); i++){

            InlineNoteData textNoteData = textNotesDataArr.get(i);

            float xPos = (textNoteData.getMrkPosX() * layoutScale);
            float yPos = (textNoteData.getMrkPosY() * layoutScale);

            // Marker label of the text note
            String resourceName = textNoteData.getMarkerLbl();

            TextNoteMarker textNoteMarker = new TextNoteMarker(context, resourceName);
            textNoteMarker.setX(xPos);
            textNoteMarker.setY(yPos);
            textNoteMarker.setId(i);

            pageNotesContainer.addView(textNoteMarker);
            textNoteMarkersArr.add(textNoteMarker);

            // Activate OnClickListeners
            textNoteMarker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mediaPlayerIsOn){
                        // Pull data out of text cue marker
                        // and display.
                        textNoteMarkerRef = (TextNoteMarker)v;

                        if (textNoteBkgImg != null){
                            pageNotesContainer.removeView(textNoteBkgImg);
                            pageNotesContainer.removeView(textNoteText);
                        }

                        // Remove any applied hint labels
                        // to text notes and cue labels
                        Activity_Lesson_Practice parentActivity = (Activity_Lesson_Practice)context;
                        parentActivity.removeAnyHintLabel();

                        displayTextNote(textNoteMarkerRef, textNotesDataArr.get(v.getId()).getTextStr());
                    }

                }
            });

        }
    }

    /**
     * This method displays the text of the {@link TextNoteMarker} or text cue marker that was recently clicked.
     * A background image is placed at the marker, kept within the screen, and the text is shown over it.
     * @param marker    The clicked marker
     * @param text      The text held by the marker's note
     */
    private void displayTextNote(View marker, String text){

        float absScreenWidth = screenWidth - (pixelDensity * 200.0f);
        float absScreenHeight = screenHeight - (pixelDensity * 260.0f);

        float rawOriginLeft = marker.getX();
        float rawOriginTop = marker.getY();

        if (rawOriginLeft > absScreenWidth){
            rawOriginLeft = absScreenWidth;
        }

        if (rawOriginTop > absScreenHeight){
            rawOriginTop = absScreenHeight;
        }

        // Call background black alpha image
        textNoteBkgImg = new ImageView(context);
        textNoteBkgImg.setBackgroundResource(R.drawable.textnote_bkg_img);
        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams((int)(200 * pixelDensity), (int)(254 * pixelDensity));
        layParams.setMargins( ( (int)rawOriginLeft), ((int)rawOriginTop), 0, 0);
        pageNotesContainer.addView(textNoteBkgImg, layParams);

        // Render Text Note String from associated
        // InlineNoteData object containing the String value.
        textNoteText = new TextView(context);
        textNoteText.setHorizontallyScrolling(false);
        textNoteText.setText( text );

        layParams = new RelativeLayout.LayoutParams( (int)(175 * pixelDensity), (int)(190 * pixelDensity));
        layParams.setMargins( ( (int)( rawOriginLeft + (15 * pixelDensity) ) ), ( (int)( rawOriginTop + (14 * pixelDensity) ) ), 0 ,0);
        textNoteText.setTextSize(18);
        textNoteText.setTextColor(0xFFFFFFFF);
        pageNotesContainer.addView(textNoteText, layParams);
    }



    /**
     * This method loops through and renders remark labels- text written over the page in a chosen color -if applicable for current page
     */
    private void renderRemarkLabels(){

        // If Remark Labels exist, remove them from parent View
        // and clear list.
        if (remarkLabelsArr != null){
            if (remarkLabelsArr.size() > 0){
                for (View remarkLabel: remarkLabelsArr){
                    pageNotesContainer.removeView(remarkLabel);
                }
                remarkLabelsArr.clear();
            }
        }
        else{
            remarkLabelsArr = new ArrayList<View>();
        }

        remarkLabelsDataArr = pageNotesHashMap.get("RemarkLabels");

        for (int i = 0; i < remarkLabelsDataArr.size(); i++){

            InlineNoteData remarkLabelBlob = remarkLabelsDataArr.get(i);

            float xPos = (remarkLabelBlob.getMrkPosX() * layoutScale);
            float yPos = (remarkLabelBlob.getMrkPosY() * layoutScale);
            String remarkLabelString = remarkLabelBlob.getTextStr();
            int remarkColor = remarkLabelBlob.getRemarkColor();

            RemarkLabel remarkLabelView = new RemarkLabel(context, remarkLabelString, remarkColor);
            remarkLabelView.setX(xPos);
            remarkLabelView.setY(yPos);
            remarkLabelView.setId(i);
            pageNotesContainer.addView(remarkLabelView);
            remarkLabelsArr.add(remarkLabelView);
        }

    }

    /**
     * This method loops through the graphic symbols on the page, loading each symbol image from the 'Graphic Symbols' folder and displaying it as an {@link ImageView}
     */
    private void renderGraphicSymbols(){
        ArrayList<InlineNoteData> symbolsDataArr = pageNotesHashMap.get("GraphicSymbols");
        File symbolsDirectory = new File(context.getExternalFilesDir(null), "Graphic Symbols");
        String[] symbolFilesArr = symbolsDirectory.list();
        // A symbol index is a position in the name-ordered listing, as the symbols panels show it
        Arrays.sort(symbolFilesArr);

        for (int i = 0; i < symbolsDataArr.size(); i++){
            InlineNoteData symbolData = symbolsDataArr.get(i);

            float xPos = (symbolData.getMrkPosX() * layoutScale);
            float yPos = (symbolData.getMrkPosY() * layoutScale);

            // Retrieve target symbol.
            ImageView symbolView = new ImageView(context);
            String targetSymbol = symbolsDirectory.getAbsolutePath() + "/" + symbolFilesArr[symbolData.getSymbolIndex()];
            symbolView.setLayoutParams( new RelativeLayout.LayoutParams( (int)(70 * pixelDensity), (int)(30 * pixelDensity) ) );
            symbolView.setImageBitmap( BitmapFactory.decodeFile(targetSymbol) );

            // Position top left corner of the symbol.
            symbolView.setX(xPos);
            symbolView.setY(yPos);
            symbolView.setId(i);
            pageNotesContainer.addView(symbolView);

        }
    }

    /**
     * Closes any playing audio or video note.
     */
    @Override
    public void onPause(){
        super.onPause();

        if (mediaPlayerIsOn){
            if (videoPlayer != null){
                dismissVideoPlayer();
            }
            if (mlnAudioPlayer != null){
                mlnAudioPlayer.closeAudioPlayer();
            }
        }
    }

    /**
     * Releases the page image and note views, which are rendered only when the view is created.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();

        pageImage.setImageBitmap(null);
        pageImage.destroyDrawingCache();
        pageNotesContainer.removeAllViews();
    }



}
