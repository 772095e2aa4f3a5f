/*
 * Lets the user browse external storage for a page image, preview it scaled to fit the screen,
 * crop it by dragging four edge handles, and save the result as a numbered JPEG in the project's
 * "Music Pages" folder. The factory stores the project title in the arguments; onCreate reads the
 * screen metrics and sound preference; onCreateView builds the file list and opens the storage
 * root. Choosing an image in the list calls openSelectedImage, which builds the preview, crop
 * handles and buttons and then switches the screen to editing mode. Each handle records its inset
 * in preview pixels when the finger lifts, and savePageImage scales those insets to bitmap pixels
 * before cropping. Closing is handed back to the hosting Activity_ImportMusicPages.
 */
package com.dalranex.musiclessonnoter;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Fragment_ImportFromCollections extends Fragment {
	
	/**
	 * Bundle key under which the factory stores the project title and onCreate reads it back.
	 */
	private static final String PROJECT_TITLE = "project_title";
	
	/**
	 * Side codes shared by the crop handles and ClippedArea, so each shade and edge line knows
	 * which side of the viewport it belongs to.
	 */
	private static final int	LEFT_SIDE = 0,
								TOP_SIDE = 1,
								RIGHT_SIDE = 2,
								BOTTOM_SIDE = 3;
	
	/**
	 * App status value compared with the "AppStatus" preference in savePageImage; it is also the
	 * default when that key is missing.
	 */
	static final int	INTRO = 400;

	private Context context;
	
	private String projectTitle;
	
	/**
	 * Screen size and density come from preferences in onCreate and size both the preview and the
	 * saved image.
	 */
	private float	pixelDensity;
	private int		screenWidth,
					screenHeight;
	/**
	 * Screen position and size, in pixels, of the preview image; the crop handles are bounded by
	 * it and every crop offset is measured from its edges.
	 */
	private int		viewPortX,
					viewPortY,
					viewPortWidth,
					viewPortHeight;
	
	/**
	 * Crop insets in preview pixels from each viewport edge; they are reset to zero for each new
	 * image, set when a handle is lifted, and scaled to bitmap pixels in savePageImage.
	 */
	private float	previewCropLeft,
					previewCropTop,
					previewCropRight,
					previewCropBottom;
	
	/**
	 * Decoded image currently being previewed; it is recycled after a save, a failed save or a
	 * close.
	 */
	private Bitmap	srcBtm;
	
	private ViewGroup		fragmentViewContainer;
	
	private TextView	pageImageFormatHintLbl;
	
	private ListView sharedListView;
	
	private ImageView	listViewFrame,
						dimmingFilter;
	
	private Button	closeFragmentFromListBtn,
					dirsTreeBtn,
					keepLookingBtn,
					saveNextBtn,
					saveDoneBtn;
	private TextView	keepLookingLbl,
						saveNextLbl,
						saveDoneLbl,
						closeCollectionsLbl;
	
	
	/**
	 * Views added at runtime for one image: the preview, four shades and four handles. The list is
	 * created lazily and emptied when the file list returns, which also removes those views from
	 * the container.
	 */
	private ArrayList<View> imageEditingControlsArr;
	
	/**
	 * Directory whose listing is shown; the up button moves to its parent.
	 */
	private File currentDirectory;
	
	private boolean soundEffectsON;
	
	private Button closeCollectionsBtn;
	
	/**
	 * Both are set by createPageURL: the project's page folder and the next page file to write.
	 */
	private File	musicPagesFolder,
					musicPageFile;
	/**********************************************************************************/
	public static Fragment_ImportFromCollections createImportFromCollectionsControls (String projectTitle) {
		Fragment_ImportFromCollections pageLookingInterface = new Fragment_ImportFromCollections();
		
		Bundle sourceViewArgs = new Bundle();
		sourceViewArgs.putString(PROJECT_TITLE, projectTitle);
		
		pageLookingInterface.setArguments(sourceViewArgs);
		
		return pageLookingInterface;
	}
	
	/**********************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		projectTitle = getArguments().getString(PROJECT_TITLE);
		
		context = getActivity();
		
		// When no metrics are stored, the defaults are 600 x 976 pixels at density 1.0.
		SharedPreferences screenMetrics = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
		screenWidth = screenMetrics.getInt("ScreenWidth", 600);
		screenHeight = screenMetrics.getInt("ScreenHeight", 976);
		pixelDensity = screenMetrics.getFloat("PixelDensity", 1.0f);
		
		SharedPreferences applicationToggleOptions = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
		// Sound effects default to on when the toggle has never been stored.
		soundEffectsON = applicationToggleOptions.getBoolean("SoundEffects", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentViewContainer = (ViewGroup) inflater.inflate(R.layout.frgm_import_from_collections, container, false);
		
		// Page image format hint sign
		pageImageFormatHintLbl = (TextView) fragmentViewContainer.findViewById(R.id.page_img_format_hint_lbl);
		
		// Collections interface button for exiting current folder
		dirsTreeBtn = (Button) fragmentViewContainer.findViewById(R.id.dirs_tree_btn);
		dirsTreeBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View collectionsDirsTreeBtn) {
				// The up button does nothing at the external storage root, so browsing never
				// climbs above it.
				if (!currentDirectory.equals(Environment.getExternalStorageDirectory()))
					openSelectedDirectory(currentDirectory.getParentFile());		
			}
		});
		
		// Collections interface button for closing the fragment from the files list
		closeFragmentFromListBtn = (Button) fragmentViewContainer.findViewById(R.id.close_collections_from_list_btn);
		closeFragmentFromListBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View closeCollectionsFromListBtn) {
				// false: closing from the list never marks the pages as complete.
				closeCollectionsFragment(false);
			}
		});
		
		// Shared list view
		sharedListView = (ListView) fragmentViewContainer.findViewById(R.id.directories_files_lookup);
		listViewFrame = (ImageView) fragmentViewContainer.findViewById(R.id.listview_bkg);
		
		// Open external storage root directory
		openSelectedDirectory(Environment.getExternalStorageDirectory());
		
		return fragmentViewContainer;
	}
	
	/**********************************************************************************/
	private void openSelectedDirectory(File selectedDirectory) {
		// The labels are updated before the listing is read, using the new directory's parent
		// name.
		updateDirectoryNames(selectedDirectory);
		
		currentDirectory = selectedDirectory;
		
		// listFiles gives null when the directory can't be read; the method then returns with the
		// previous list still shown.
		File[] filesArr = selectedDirectory.listFiles();
		
		if (filesArr == null)
			return;
		
		ArrayList<File> collectionsFilesArr = new ArrayList<File>();
		for (int i = 0; i < filesArr.length; i++) {
			// Entries named exactly "Alarms" or "Ringtones" are hidden; the match is
			// case-sensitive, so "alarms" still appears.
			if (filesArr[i].getName().equals("Alarms") || filesArr[i].getName().equals("Ringtones"))
				continue;
			collectionsFilesArr.add(filesArr[i]);
		}
		
		// The adapter holds File objects, which the click handler casts back from
		// getItemAtPosition.
		ImportingFilesArrAdapter collectionsArrAdapter = new ImportingFilesArrAdapter(getActivity(), collectionsFilesArr);
		
		sharedListView.setAdapter(collectionsArrAdapter);
		
		// Each opened directory installs a new listener that replaces the previous one.
		sharedListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> viewGroup, View view, int pos,
					long itemId) {
				File selectedItem = (File) viewGroup.getItemAtPosition(pos);
				
				// A directory opens whatever its name; extensions match in any case (".JPG" too).
				String itemName = selectedItem.getName().toLowerCase();
				if (selectedItem.isDirectory())
					openSelectedDirectory(selectedItem);
				
				else if (!itemName.endsWith(".jpg") &&
					!itemName.endsWith(".jpeg") &&
					!itemName.endsWith(".png")) {
					
					// The suffix is matched without a dot, so a name such as "scan_pdf" also gets
					// the PDF alert instead of the general one.
					if (itemName.endsWith("pdf"))
						initPdfFormatAlert();
					
					else
						initNonSupportedFormatAlert();
				} else {
					openSelectedImage(selectedItem.getAbsolutePath());
				}
			}
			
		});
	}
	
	/**********************************************************************************/
	private void updateDirectoryNames(File directory) {
		// On the usual /storage/emulated/0 layout, the root's parent is "emulated" and a top
		// folder's parent is "0"; both are shown as "General Directory".
		String parentDirName = directory.getParentFile().getName();
		if (parentDirName.equals("0") || parentDirName.equals("emulated"))
			parentDirName = "General Directory";
		
		String currentDirName = directory.getName();
		// The root itself, named "0", takes the parent's label, so at /storage/emulated/0 both
		// labels read "General Directory".
		if (currentDirName.equals("0"))
			currentDirName = parentDirName;
		
		((TextView) fragmentViewContainer.findViewById(R.id.parent_dir_name)).setText(parentDirName);
		
		TextView currentDirNameLbl = (TextView) fragmentViewContainer.findViewById(R.id.current_dir_name);
		currentDirNameLbl.setText(currentDirName);
		// setPaintFlags replaces the label's whole flag set with underline only.
		currentDirNameLbl.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	/**********************************************************************************/
	private void openSelectedImage (String imagePath){		
		// decodeFile decodes at full resolution; the scaled preview still shows this full bitmap,
		// which is also the one cropped on save.
		srcBtm = BitmapFactory.decodeFile(imagePath);
		// A corrupt, empty or unreadable file decodes to null; the list stays, with the format alert.
		if (srcBtm == null) {
			initNonSupportedFormatAlert();
			return;
		}
		
		int	sourceBmpWidth = srcBtm.getWidth(),
			sourceBmpHeight = srcBtm.getHeight();
		
		// The preview must fit within the screen less 48dp of width and 200dp of height.
		float maxPreviewWidth	= screenWidth - 48.0f * pixelDensity,
			maxPreviewHeight = screenHeight - 200.0f * pixelDensity;
		
		// The smaller ratio keeps the aspect ratio. Example at 600 x 976 and density 1: the limits
		// are 552 x 776; a 1200 x 1600 image gives ratios 0.46 and 0.485, so the viewport is 552 x
		// 736.
		float resizeRatio = Math.min(maxPreviewWidth / sourceBmpWidth, maxPreviewHeight / sourceBmpHeight);
		viewPortWidth = (int)(resizeRatio * sourceBmpWidth);
		viewPortHeight = (int)(resizeRatio * sourceBmpHeight);
		
		ImageView	previewImg = new ImageView(context);
		previewImg.setLayoutParams(new FrameLayout.LayoutParams(
				viewPortWidth,
				viewPortHeight));
		// The preview is centred horizontally, and vertically within the height less 80dp:
		// (600-552)/2 = 24 and (976-736-80)/2 = 80.
		viewPortX = (screenWidth - viewPortWidth) / 2;
		previewImg.setX(viewPortX);
		viewPortY = (screenHeight - viewPortHeight - (int)(80.0f * pixelDensity)) / 2;
		previewImg.setY(viewPortY);
		
		previewImg.setImageBitmap(srcBtm);
		fragmentViewContainer.addView(previewImg);
		
		// Add view to controls array for easy future editing
		if (imageEditingControlsArr == null)
			imageEditingControlsArr = new ArrayList<View>();
		// The preview goes into the same list as the crop views, so returning to the list removes
		// it with them.
		imageEditingControlsArr.add(previewImg);
		
		// renderEditingButtons must run before toggleControlsVisibility(true), because it assigns
		// dimmingFilter and the button fields that the toggle uses.
		renderCroppingTools();
		
		renderEditingButtons();
		
		// Toggle interface display
		toggleControlsVisibility(true);
	}
	
	/**********************************************************************************/
	private void renderCroppingTools() {
		/* Render all four cropping tools and associate an onTouchListener to each one.
		 */
		final int	lineLength = (int)(60.0f * pixelDensity),
					lineDepth = (int)(48.0f * pixelDensity);
		// The handles start on the viewport's edges, so a new image starts uncropped.
		previewCropLeft = previewCropTop = previewCropRight = previewCropBottom = 0;
		// a. Left cropping tool
		final ClippedArea leftClipper = new ClippedArea(context, LEFT_SIDE);
		// Each ClippedArea covers the whole viewport at its origin, so the offsets passed to
		// updateClippedArea are in viewport pixels.
		leftClipper.setX(viewPortX);
		leftClipper.setY(viewPortY);
		fragmentViewContainer.addView(leftClipper, leftClipper.getLayoutParams());
		
		imageEditingControlsArr.add(leftClipper);
		
		final ImageView	leftCropTool = new ImageView(context);
		leftCropTool.setImageResource(R.drawable.horizontal_cropping_handle);
		leftCropTool.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The handle straddles the edge with half its 48dp depth outside it, and sits centred
		// along the edge using its 60dp length.
		leftCropTool.setX(viewPortX - lineDepth / 2);
		leftCropTool.setY(viewPortY + (viewPortHeight - lineLength) / 2);
		fragmentViewContainer.addView(leftCropTool, leftCropTool.getLayoutParams());
		
		imageEditingControlsArr.add(leftCropTool);

		leftCropTool.setOnTouchListener(new OnTouchListener() {
			// These fields persist between drags: previousX is the last raw finger x, and resultX
			// is the edge's screen x, starting at the viewport's left edge.
			float previousX = viewPortX, xDelta = 0.0f, resultX = previousX;
			
			@Override
			public boolean onTouch(View cropTool, MotionEvent motionEvent) {
				switch (motionEvent.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// A touch that begins left of the viewport counts as starting on its edge, so
					// the first move's delta does not jump.
					previousX = Math.max(motionEvent.getRawX(), viewPortX);
				break;
				case MotionEvent.ACTION_MOVE:
					xDelta = motionEvent.getRawX() - previousX;
					
					// A move that would cross the left viewport edge is ignored, and previousX is
					// kept, so the next delta is still measured from the last accepted point.
					if (resultX + xDelta < viewPortX)
						return false;
					resultX += xDelta;
					
					cropTool.setX(resultX - lineDepth / 2);
					// The shade width is the offset from the viewport's left edge; e.g. resultX 74
					// with viewPortX 24 shades 50 pixels.
					leftClipper.updateClippedArea(LEFT_SIDE, (int)(resultX - viewPortX));
					previousX = motionEvent.getRawX();
					
				break;
				case MotionEvent.ACTION_UP:
					// The inset is saved only on ACTION_UP; a gesture that ends any other way
					// leaves the previous value for saving.
					previewCropLeft = resultX - viewPortX;
				break;
				}
				
				return true;
			}
			
		});
		
		// b. Top cropping tool
		final ClippedArea topClipper = new ClippedArea(context, TOP_SIDE);
		topClipper.setX(viewPortX);
		topClipper.setY(viewPortY);
		fragmentViewContainer.addView(topClipper, topClipper.getLayoutParams());
		
		imageEditingControlsArr.add(topClipper);
		
		final ImageView	topCropTool = new ImageView(context);
		topCropTool.setImageResource(R.drawable.vertical_cropping_handle);
		topCropTool.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		topCropTool.setX(viewPortX + (viewPortWidth - lineLength) / 2);
		topCropTool.setY(viewPortY - lineDepth / 2);
		
		fragmentViewContainer.addView(topCropTool, topCropTool.getLayoutParams());
		
		imageEditingControlsArr.add(topCropTool);

		topCropTool.setOnTouchListener(new OnTouchListener() {
			// Same scheme as the left handle on the y axis, starting at the viewport's top edge.
			float previousY = viewPortY, yDelta = 0.0f, resultY = previousY;
			
			@Override
			public boolean onTouch(View cropTool, MotionEvent motionEvent) {
				switch (motionEvent.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					previousY = Math.max(motionEvent.getRawY(), viewPortY);
				break;
				case MotionEvent.ACTION_MOVE:
					yDelta = motionEvent.getRawY() - previousY;
					
					if (resultY + yDelta < viewPortY)
						return false;
					resultY += yDelta;
					
					cropTool.setY(resultY - lineDepth / 2);
					topClipper.updateClippedArea(TOP_SIDE, (int)(resultY - viewPortY));
					previousY = motionEvent.getRawY();
					
				break;
				case MotionEvent.ACTION_UP:
					// Top inset in preview pixels, measured from the viewport's top edge.
					previewCropTop = resultY - viewPortY;
				break;
				}
				
				return true;
			}
			
		});
		
		// c. Right cropping tool
		final ClippedArea rightClipper = new ClippedArea(context, RIGHT_SIDE);
		rightClipper.setX(viewPortX);
		rightClipper.setY(viewPortY);
		fragmentViewContainer.addView(rightClipper, rightClipper.getLayoutParams());
		
		imageEditingControlsArr.add(rightClipper);
		
		final ImageView	rightCropTool = new ImageView(context);
		rightCropTool.setImageResource(R.drawable.horizontal_cropping_handle);
		rightCropTool.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		rightCropTool.setX(viewPortX + viewPortWidth - lineDepth / 2);
		rightCropTool.setY(viewPortY + (viewPortHeight - lineLength) / 2);
		fragmentViewContainer.addView(rightCropTool, rightCropTool.getLayoutParams());
		
		imageEditingControlsArr.add(rightCropTool);

		rightCropTool.setOnTouchListener(new OnTouchListener() {
			// The right handle starts at the viewport's right edge, and its moves are checked
			// against that edge.
			float previousX = viewPortX + viewPortWidth, xDelta = 0.0f, resultX = previousX;
			
			@Override
			public boolean onTouch(View cropTool, MotionEvent motionEvent) {
				switch (motionEvent.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					previousX = Math.min(motionEvent.getRawX(), viewPortX + viewPortWidth);
				break;
				case MotionEvent.ACTION_MOVE:
					xDelta = motionEvent.getRawX() - previousX;
					
					// A move past the viewport's right edge is ignored, keeping the edge inside
					// the image.
					if (resultX + xDelta > viewPortX + viewPortWidth)
						return false;
					resultX += xDelta;
					
					cropTool.setX(resultX - lineDepth / 2);
					// ClippedArea receives the position measured from the viewport's left edge,
					// not the inset; it shades from there to the full width.
					rightClipper.updateClippedArea(RIGHT_SIDE, (int)(resultX - viewPortX));
					previousX = motionEvent.getRawX();
					
				break;
				case MotionEvent.ACTION_UP:
					// The position is turned into an inset from the right edge: viewPortWidth 552
					// with resultX 526 and viewPortX 24 gives 552 - 502 = 50.
					previewCropRight = viewPortWidth - (resultX - viewPortX);
				break;
				}
				
				return true;
			}
			
		});
		
		// d. Bottom cropping tool
		final ClippedArea bottomClipper = new ClippedArea(context, BOTTOM_SIDE);
		bottomClipper.setX(viewPortX);
		bottomClipper.setY(viewPortY);
		fragmentViewContainer.addView(bottomClipper, bottomClipper.getLayoutParams());
		
		imageEditingControlsArr.add(bottomClipper);
		
		final ImageView	bottomCropTool = new ImageView(context);
		bottomCropTool.setImageResource(R.drawable.vertical_cropping_handle);
		bottomCropTool.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		bottomCropTool.setX(viewPortX + (viewPortWidth - lineLength) / 2);
		bottomCropTool.setY(viewPortY + viewPortHeight - lineDepth / 2);
		
		fragmentViewContainer.addView(bottomCropTool, bottomCropTool.getLayoutParams());
		
		imageEditingControlsArr.add(bottomCropTool);

		bottomCropTool.setOnTouchListener(new OnTouchListener() {
			// The bottom handle starts at the viewport's bottom edge and is bounded by it.
			float previousY = viewPortY + viewPortHeight, yDelta = 0.0f, resultY = previousY;
			
			@Override
			public boolean onTouch(View cropTool, MotionEvent motionEvent) {
				switch (motionEvent.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					previousY = Math.min(motionEvent.getRawY(), viewPortY + viewPortHeight);
				break;
				case MotionEvent.ACTION_MOVE:
					yDelta = motionEvent.getRawY() - previousY;
					
					if (resultY + yDelta > viewPortY + viewPortHeight)
						return false;
					resultY += yDelta;
					
					cropTool.setY(resultY - lineDepth / 2);
					bottomClipper.updateClippedArea(BOTTOM_SIDE, (int)(resultY - viewPortY));
					previousY = motionEvent.getRawY();
					
				break;
				case MotionEvent.ACTION_UP:
					// Bottom inset in preview pixels; e.g. height 736 with the edge at 700 below
					// viewPortY gives 36.
					previewCropBottom = viewPortHeight - (resultY - viewPortY);
				break;
				}
				
				return true;
			}
			
		});
	}
	
	private void renderEditingButtons() {
		// Every view here comes from the inflated layout; this runs for each image shown,
		// attaching the listeners again.
		dimmingFilter = (ImageView) fragmentViewContainer.findViewById(R.id.dim_filter);
		
		closeCollectionsBtn = (Button) fragmentViewContainer.findViewById(R.id.close_collections_btn);
		closeCollectionsBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View closeBtn) {
				closeCollectionsFragment(false);
			}
		});
		
		closeCollectionsLbl = (TextView) fragmentViewContainer.findViewById(R.id.close_collections_lbl);
		
		keepLookingBtn = (Button) fragmentViewContainer.findViewById(R.id.keep_looking_btn);
		keepLookingBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View keepLookingButton) {
				toggleControlsVisibility(false);
				// openCurrentDirectory only switches back to the list, so the same folder and list
				// reappear.
				openCurrentDirectory();
			}
		});
		
		keepLookingLbl = (TextView) fragmentViewContainer.findViewById(R.id.keep_looking_lbl);
		
		saveNextBtn = (Button) fragmentViewContainer.findViewById(R.id.save_next_btn);
		saveNextBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View saveNextBtn) {
				// A save ends in the list view; the extra toggle after an emptied controls list
				// only sets visibility again.
				savePageImage();
				openCurrentDirectory();
			}
		});
		
		saveNextLbl = (TextView) fragmentViewContainer.findViewById(R.id.save_next_lbl);
		
		saveDoneBtn = (Button) fragmentViewContainer.findViewById(R.id.save_done_btn);
		saveDoneBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View saveDoneBtn) {
				savePageImage();
				// In INTRO a third page has already closed the import, and with it this fragment.
				if (!getActivity().isFinishing())
					closeCollectionsFragment(false);
			}
		});
		
		saveDoneLbl = (TextView) fragmentViewContainer.findViewById(R.id.save_done_lbl);
	}
	
	/**********************************************************************************/
	private void toggleControlsVisibility(boolean imgDisplay) {
		/* this method controls the visibility of all controls in order to arrive at one
		 * of the following options:
		 * 1. No image displayed - controlled via imgDisplay = false -> directories/files lookup
		 * 2. Image currently being displayed - controlled via imgDisplay = true -> saving/navigation
		 */
		if (!imgDisplay) {
			// List mode shows the browser, hides the editing buttons and removes the per-image
			// views.
			sharedListView.setVisibility(View.VISIBLE);
			listViewFrame.setVisibility(View.VISIBLE);
			pageImageFormatHintLbl.setVisibility(View.VISIBLE);
			// Navigation and exit buttons
			dirsTreeBtn.setVisibility(View.VISIBLE);
			closeFragmentFromListBtn.setVisibility(View.VISIBLE);
			
			// Remove existing image-editing controls
			if (imageEditingControlsArr.size() > 0) {
				// The views are detached from the container, so the next image starts with a fresh
				// preview, shades and handles.
				for (View view : imageEditingControlsArr) {fragmentViewContainer.removeView(view);}
				imageEditingControlsArr.clear();
			}
			
			// The host shows the project title only while the file list is visible.
			manageProjectTitleVisibility(true);
			
			dimmingFilter.setVisibility(View.INVISIBLE);
			closeCollectionsBtn.setVisibility(View.INVISIBLE);
			closeCollectionsLbl.setVisibility(View.INVISIBLE);
			keepLookingBtn.setVisibility(View.INVISIBLE);
			keepLookingLbl.setVisibility(View.INVISIBLE);
			saveNextBtn.setVisibility(View.INVISIBLE);
			saveNextLbl.setVisibility(View.INVISIBLE);
			saveDoneBtn.setVisibility(View.INVISIBLE);
			saveDoneLbl.setVisibility(View.INVISIBLE);
		} else {
			// Editing mode hides the browser behind the dim filter and shows the save and
			// navigation buttons.
			sharedListView.setVisibility(View.INVISIBLE);
			listViewFrame.setVisibility(View.INVISIBLE);
			pageImageFormatHintLbl.setVisibility(View.INVISIBLE);
			// Navigation and exit buttons
			dirsTreeBtn.setVisibility(View.INVISIBLE);
			closeFragmentFromListBtn.setVisibility(View.INVISIBLE);
			
			manageProjectTitleVisibility(false);
			
			dimmingFilter.setVisibility(View.VISIBLE);
			closeCollectionsBtn.setVisibility(View.VISIBLE);
			closeCollectionsLbl.setVisibility(View.VISIBLE);
			keepLookingBtn.setVisibility(View.VISIBLE);
			keepLookingLbl.setVisibility(View.VISIBLE);
			saveNextBtn.setVisibility(View.VISIBLE);
			saveNextLbl.setVisibility(View.VISIBLE);
			saveDoneBtn.setVisibility(View.VISIBLE);
			saveDoneLbl.setVisibility(View.VISIBLE);
		}
	}
	
	/**********************************************************************************/
	class ClippedArea extends View {
		private Paint shadePaint, linePaint;
		private Rect shadedArea;
		private Path edgeLine;
		
		/**
		 * These are positions in viewport pixels, read from viewPortWidth and viewPortHeight when
		 * constructed, so a ClippedArea must be created after the viewport size is set; right and
		 * bottom start two pixels inside the far edges.
		 */
		private int deltaLeft = 0, deltaTop = 0, deltaRight = viewPortWidth - 2, deltaBottom = viewPortHeight - 2;
		
		public ClippedArea(Context context, int side) {
			super(context);
			
			// The view is sized exactly to the viewport, so its own coordinates match viewport
			// offsets.
			setLayoutParams(new RelativeLayout.LayoutParams(viewPortWidth, viewPortHeight));
			
			shadePaint = new Paint();
			shadePaint.setAntiAlias(true);
			shadePaint.setStyle(Paint.Style.FILL);
			// Half-transparent black: alpha 0x80 over the image.
			shadePaint.setColor(0x80000000);
			
			linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setColor(Color.WHITE);
			linePaint.setStrokeWidth(2.0f);
			
			shadedArea = new Rect();
			edgeLine = new Path();
			
			defineDrawing(side);
		}
		
		/**
		 * Each instance fills only its own side's rectangle and draws one edge line.
		 */
		private void defineDrawing(int side) {
			switch (side) {
			case LEFT_SIDE:
				shadedArea.set(0, 0, deltaLeft, viewPortHeight);
				edgeLine.moveTo(deltaLeft, 0.0f);
				edgeLine.lineTo(deltaLeft, viewPortHeight);
			break;
			case TOP_SIDE:
				shadedArea.set(0, 0, viewPortWidth, deltaTop);
				edgeLine.moveTo(0.0f, deltaTop);
				edgeLine.lineTo(viewPortWidth, deltaTop);
			break;
			case RIGHT_SIDE:
				shadedArea.set(deltaRight, 0, viewPortWidth, viewPortHeight);
				edgeLine.moveTo(deltaRight, 0.0f);
				edgeLine.lineTo(deltaRight, viewPortHeight);
			break;
			case BOTTOM_SIDE:
				shadedArea.set(0, deltaBottom, viewPortWidth, viewPortHeight);
				edgeLine.moveTo(0.0f, deltaBottom);
				edgeLine.lineTo(viewPortWidth, deltaBottom);
			break;
			default:
			break;
			}
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawRect(shadedArea, shadePaint);
			canvas.drawPath(edgeLine, linePaint);
		}
		
		/**
		 * side must be the one passed to the constructor, because defineDrawing rebuilds only that
		 * side's shape.
		 */
		public void updateClippedArea(int side, int delta) {
			switch (side) {
			case LEFT_SIDE:
				deltaLeft = delta;
			break;
			case TOP_SIDE:
				deltaTop = delta;
			break;
			case RIGHT_SIDE:
				deltaRight = delta;
			break;
			case BOTTOM_SIDE:
				deltaBottom = delta;
			break;
			}
			// moveTo and lineTo add to the path, so it is cleared first; otherwise old edge lines
			// would stay drawn.
			edgeLine.reset();
			defineDrawing(side);
			invalidate();
		}
	}

	/**********************************************************************************/
	private void savePageImage() {
		// createPageURL sets musicPagesFolder and musicPageFile, which everything below relies on.
		createPageURL();
		if (musicPageFile == null) {
			// An empty page folder left behind means the project folder was made only for this
			// save, so it is removed.
			if (musicPagesFolder.exists() && musicPagesFolder.list().length == 0)
				clearProjectFolder();
			
			if (srcBtm != null) srcBtm.recycle();
			
			toggleControlsVisibility(false);
			
			initSavingPageImageAlert();
			
			return;
		}
		
		// The insets are scaled from preview pixels to bitmap pixels; e.g. bitmap width 1200,
		// viewport 552 and a left inset of 50 gives about 108.
		int	left = (int)(previewCropLeft * ((float) srcBtm.getWidth() / viewPortWidth)),
			top = (int)(previewCropTop * ((float) srcBtm.getHeight() / viewPortHeight)),
			right = (int)(previewCropRight * ((float) srcBtm.getWidth() / viewPortWidth)),
			bottom = (int)(previewCropBottom * ((float) srcBtm.getHeight() / viewPortHeight));
		
		// When the opposite insets meet or cross, both fall back to 10dp, e.g. 20 pixels each at
		// density 2.0.
		if (left + right >= srcBtm.getWidth()) {
			left = (int)(10.0f * pixelDensity);
			right = (int)(10.0f * pixelDensity);
		}
		if (top + bottom >= srcBtm.getHeight()) {
			top = (int)(10.0f * pixelDensity);
			bottom = (int)(10.0f * pixelDensity);
		}
		
		// The handle limits keep each inset at zero or more, so the region starts inside the
		// bitmap.
		Bitmap croppedImg = Bitmap.createBitmap(
				srcBtm,
				left,
				top,
				srcBtm.getWidth() - left - right,
				srcBtm.getHeight() - top - bottom);
		
		// The crop is fitted to the screen width and the height less 130dp; the ratio can exceed
		// 1, so a small crop is enlarged.
		float imgResizeRatio = Math.min((float) screenWidth / croppedImg.getWidth(), (screenHeight - 130.0f * pixelDensity) / croppedImg.getHeight());
		Bitmap resizedImg = Bitmap.createScaledBitmap(
				croppedImg,
				(int) (imgResizeRatio * croppedImg.getWidth()),
				(int) (imgResizeRatio * croppedImg.getHeight()),
				false);
		
		try {
			FileOutputStream imgOutputStream = new FileOutputStream(musicPageFile);
			BufferedOutputStream outputBuffer = new BufferedOutputStream(imgOutputStream);
			// The copy compressed here is a separate bitmap, and it is recycled along with the
			// others after writing.
			Bitmap imgToSave = Bitmap.createBitmap(resizedImg);
			// JPEG at quality 80, which matches the ".jpg" name built in createPageURL.
			imgToSave.compress(Bitmap.CompressFormat.JPEG, 80, outputBuffer);
			
			outputBuffer.flush();
			outputBuffer.close();
			
			srcBtm.recycle();
			croppedImg.recycle();
			resizedImg.recycle();
			imgToSave.recycle();
			
			toggleControlsVisibility(false);
		}
		catch (FileNotFoundException e) {
			// Every failure path cleans up the same way: it recycles bitmaps, removes an empty
			// project folder, shows the save alert and returns to the list.
			if (srcBtm != null) srcBtm.recycle();
			if (croppedImg != null) croppedImg.recycle();
			if (resizedImg != null) resizedImg.recycle();
			
			if (musicPagesFolder.exists() && musicPagesFolder.list().length == 0)
				clearProjectFolder();
			
			initSavingPageImageAlert();
			
			toggleControlsVisibility(false);
			
			return;
		}
		catch (IOException e) {
			if (srcBtm != null) srcBtm.recycle();
			if (croppedImg != null) croppedImg.recycle();
			if (resizedImg != null) resizedImg.recycle();
			
			if (musicPagesFolder.exists() && musicPagesFolder.list().length == 0)
				clearProjectFolder();
			
			initSavingPageImageAlert();
			
			toggleControlsVisibility(false);
			
			return;
		}
		
		catch (Exception e) {
			if (srcBtm != null) srcBtm.recycle();
			if (croppedImg != null) croppedImg.recycle();
			if (resizedImg != null) resizedImg.recycle();
			
			if (musicPagesFolder.exists() && musicPagesFolder.list().length == 0)
				clearProjectFolder();
			
			initSavingPageImageAlert();
			
			toggleControlsVisibility(false);
			
			return;
		}
		
		if (soundEffectsON)  {
			// The player releases itself when playback completes, so nothing else needs to hold
			// it.
			MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.save_new);
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mPlayer.start();
		}
		
		SharedPreferences appKeys = context.getSharedPreferences(getString(R.string.app_status), Context.MODE_PRIVATE);
		
		// A missing status counts as INTRO.
		int appStatus = appKeys.getInt("AppStatus", INTRO);
		
		if (appStatus == INTRO) {
			
			// After the first saved page in the intro, this project is recorded as the intro
			// project.
			if (musicPagesFolder.list().length == 1) {
				SharedPreferences.Editor editor = appKeys.edit();
				editor.putString("IntroProject", projectTitle);
				editor.commit();
			}
			
			// With more than two pages in the folder, the intro import is ended with pagesComplete
			// true.
			if (musicPagesFolder.list().length > 2) {
				closeCollectionsFragment(true);
				
				return;
			}
		}
	}
	
	/**********************************************************************************/
	private void clearProjectFolder() {				
		// Entries are deleted one by one before the folder itself, since File.delete removes a
		// directory only when it is empty.
		File targetDirectory = new File(context.getExternalFilesDir(null), projectTitle);
		
		String[] dirContent = targetDirectory.list();
		for (int i = 0; i < dirContent.length; i++) {
		    new File(targetDirectory, dirContent[i]).delete();
		}
		
		targetDirectory.delete();
	}
	
	/**********************************************************************************/
	private void openCurrentDirectory() {
		// Leaves the current listing and adapter as they are; it only switches the screen back to
		// list mode.
		toggleControlsVisibility(false);
	}
	
	/**********************************************************************************/
	private void initNonSupportedFormatAlert() {
		displayAlert	(
				context.getString(R.string.alert_unsupported_file_format_header),
				context.getString(R.string.alert_unsupported_file_format_message));
	}
	
	/**********************************************************************************/
	private void initPdfFormatAlert() {
		displayAlert	(
				context.getString(R.string.alert_pdf_format_header),
				context.getString(R.string.alert_pdf_format_message));
	}
	
	/**********************************************************************************/
	
	private void initSavingPageImageAlert() {
		displayAlert	(
				context.getString(R.string.alert_saving_page_image_header),
				context.getString(R.string.alert_saving_page_image_message));	}
	
	/**********************************************************************************/
	private void displayAlert(String header, String message) {
		// The alert font is loaded from the app's assets each time an alert opens.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Regular.ttf");
		
		TextView alertHeaderText = new TextView(context);
		alertHeaderText.setText(header);
		alertHeaderText.setTypeface(typeface);
		alertHeaderText.setTextSize(22.0f);
		alertHeaderText.setTextColor(Color.WHITE);
		alertHeaderText.setGravity(Gravity.CENTER);
		alertHeaderText.setPadding(0, (int)(pixelDensity * 20.0f), 0, (int)(pixelDensity * 20.0f));
		
		TextView alertMessageText = new TextView(context);
		alertMessageText.setText(message);
		alertMessageText.setTextSize(18.0f);
		alertMessageText.setTextColor(Color.WHITE);
		alertMessageText.setGravity(Gravity.CENTER);
		alertMessageText.setPadding(0, (int)(pixelDensity * 20.0f), 0, (int)(pixelDensity * 20.0f));
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCustomTitle(alertHeaderText);
		alert.setView(alertMessageText);
		// Passing a null listener means OK simply dismisses the dialog.
		alert.setNegativeButton("OK", null);
		alert.show();
	}

	/**********************************************************************************/
	private void manageProjectTitleVisibility(boolean showed) {
		// Inform main container Activity of the project title display status
		Activity_ImportMusicPages activity = (Activity_ImportMusicPages) context;
		// The context is cast to the host activity, so hosting this fragment elsewhere would throw
		// ClassCastException.
		activity.toggleProjectTitleVisibility(showed);
	}
	
	/**********************************************************************************/
	private void closeCollectionsFragment(boolean pagesComplete) {
		// srcBtm is nulled after recycling, so a second close skips it.
		if (srcBtm != null){
			srcBtm.recycle();
			srcBtm = null;
		}
		
		Activity_ImportMusicPages activity = (Activity_ImportMusicPages) context;
		// pagesComplete is true only from savePageImage when the intro reaches its third page.
		activity.returnToImportStandby(this, pagesComplete);
	}
	
	/**********************************************************************************/
	private void createPageURL() {		
		File projectDirectory = new File(context.getExternalFilesDir(null), projectTitle);
		
		// A missing project is created with its subfolders, and createProjectDirectory also sets
		// musicPagesFolder; otherwise only the field is set.
		if (!projectDirectory.exists())
			createProjectDirectory();
		else
			musicPagesFolder = new File(projectDirectory, "Music Pages");
		
		// The next number is the folder's entry count plus one; e.g. two existing files give
		// "<title> page_3.jpg".
		int pagesNumber = musicPagesFolder.list().length;
		String pageFileName =
				projectTitle +
				" page_" + (pagesNumber + 1) +
				".jpg";
		musicPageFile = new File(musicPagesFolder, pageFileName);
	}
	
	/**********************************************************************************/
	private void createProjectDirectory() {
		// mkdir creates a single level inside the app's external files directory, with the project
		// title as the folder name.
		File projectDirectory = new File(context.getExternalFilesDir(null), projectTitle);
		projectDirectory.mkdir();
		
		musicPagesFolder = new File(projectDirectory, "Music Pages");
		musicPagesFolder.mkdir();
		
		File lessonsFolder = new File(projectDirectory, "Lessons");
		lessonsFolder.mkdir();
		
		File questionsFolder = new File(projectDirectory, "Questions");
		questionsFolder.mkdir();
	}
}
