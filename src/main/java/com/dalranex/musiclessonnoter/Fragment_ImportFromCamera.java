package com.dalranex.musiclessonnoter;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Fragment_ImportFromCamera extends Fragment {
	
	private static final String PROJECT_TITLE = "project_title";
	
	/**
	 * These sides are passed to ClippedArea and to updateClippedArea to choose which edge a view
	 * shades.
	 */
	private static final int LEFT_SIDE = 0;
	private static final int TOP_SIDE = 1;
	private static final int RIGHT_SIDE = 2;
	private static final int BOTTOM_SIDE = 3;
	
	// Additional indications for the project, whether it's into an intro project or not.
	static final int INTRO = 400;
	
	// The three main dimensions of the current smartphone screen.
	private int screenWidth;
	private int screenHeight;
	private float pixelDensity;
	
	// The passed important information from the calling activity.
	private Context context;
	private String projectTitle;
	
	// The preference related to the toggling of the sound effects
	// that's saved in the application's sharedPreferences.
	private boolean soundEffectsON;
	
	private ViewGroup fragmentViewContainer;
	private FrameLayout previewContainer;
	private int previewContainerWidth;
	private int previewContainerHeight;
	private float previewContainerX;
	private float previewContainerY;
	private int supportedPreviewWidth;
	private int supportedPreviewHeight;
	
	// The camera and its surface preview.
	private Camera camera;
	private Button cancelTakingPictureBtn;
	private Button takePictureBtn;
	private boolean isEditing;
	
	// The editing buttons.
	private Button cancelEditingPictureBtn;
	private TextView cancelEditingPictureLbl;
	private Button retakePictureBtn;
	private TextView retakePictureLbl;
	private Button saveNextBtn;
	private TextView saveNextLbl;
	private Button saveDoneBtn;
	private TextView saveDoneLbl;
	
	// The picture editing tools, the part of the image that'll be 
	// shaded in order to help the user focus on 
	// what'll be cropped as the actual page image.
	private float previewCropLeft, previewCropTop,
				previewCropRight, previewCropBottom;
	private ArrayList<View> imageCroppingToolsArr;
	
	// The bitmap of the picture that's taken and rotated, and
	// its intended saving location upon the save event.
	private Bitmap rotatedImgBtm;
	private File musicPagesFolder;
	private File musicPageFile;
	
	
	/*--------------------
	 *Public Methods
	 * [createImportFromCameraFrgm]
	 *--------------------*/
	public static Fragment_ImportFromCamera 
		createImportFromCameraFrgm(String projectTitle) {
		
		Fragment_ImportFromCamera importFromCameraFrgm
			= new Fragment_ImportFromCamera();
		Bundle fragmentProp = new Bundle();
		fragmentProp.putString(PROJECT_TITLE, projectTitle);
		importFromCameraFrgm.setArguments(fragmentProp);
		return importFromCameraFrgm;
	}
	
	
	/*--------------------
	 *Inherited Methods 
	 * [onCreate, onCreateView, onDestroyView]
	 *--------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title comes from the arguments bundle set in createImportFromCameraFrgm, so it
		// survives the fragment being recreated.
		projectTitle = getArguments().getString(PROJECT_TITLE);
		context = getActivity();
		
		SharedPreferences appScreenMetrics = context.getSharedPreferences
				("com.dalranex.musiclessonnoter.SCREEN_METRICS", 
						Context.MODE_PRIVATE);
		// These defaults apply when no screen metrics have been stored yet.
		screenWidth = appScreenMetrics.getInt("ScreenWidth", 600);
		screenHeight = appScreenMetrics.getInt("ScreenHeight", 976);
		pixelDensity = appScreenMetrics.getFloat("PixelDensity", 1);
		
		SharedPreferences applicationToggleOptions 
			= context.getSharedPreferences(getString(R.string.application_toggle_options),
					Context.MODE_PRIVATE);
		soundEffectsON = applicationToggleOptions.getBoolean("SoundEffects", true);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Set some layout view elements and views for aesthetic purposes,
		// such as it's customary as a camera view to have the boundaries of
		// the view dimmed. 
		fragmentViewContainer = (ViewGroup) inflater.inflate
				(R.layout.frgm_import_from_camera, container, false);
		ImageView dimFilter = (ImageView) 
				fragmentViewContainer.findViewById(R.id.dim_filter);
		
		// Instantiate the control buttons: the one that closes the
		// taking picture mode, and the one that's used to actually
		// take the picture. 
		cancelTakingPictureBtn = (Button) 
				fragmentViewContainer.findViewById(R.id.cancel_taking_picture_btn);
		cancelTakingPictureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeTakingPictureMode(false);
			}
			
		});
		takePictureBtn = (Button)
				fragmentViewContainer.findViewById(R.id.take_picture_btn);
		takePictureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Set the clickability of this button so it can only be 
				// clicked a single time.
				takePictureBtn.setClickable(false);
				
				// The button was made unclickable just above, because the Camera API does not
				// allow a second takePicture before the preview restarts. Only the editing buttons
				// make it clickable again.
				if (camera != null
					&& pageImage != null) {
					camera.takePicture(null, null, pageImage);
					
					// Play the click sound effect.
					if (soundEffectsON) {
						MediaPlayer clickSfx = MediaPlayer.create(context, R.raw.click);
						// Each sound effect player releases itself when playback ends, so repeated
						// clicks do not keep players open.
						clickSfx.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
							
						});
						clickSfx.start();
					}
				} else {
					displayCameraErrorAlert();
				}
			}
			
		});
		
		// Instantiate the camera along with the preview.
		instantiateTheCamera();
		return fragmentViewContainer;
	}
	
	
	// Leaving by Back (or a rotation) gives the camera up, as the cancel and save buttons do.
	@Override
	public void onDestroyView() {
		releaseTheCamera();
		super.onDestroyView();
	}

	
	/*--------------------
	 *Private backbone Methods 
	 * [instantiateTheCamera, renderCroppingTools, renderEditingButtons,
	 *  savePageImage, prepareTheCamera, releaseTheCamera]
	 *--------------------*/
	private void instantiateTheCamera() {
		// An open camera is released first, because Camera.open fails while the device is still
		// held.
		if (camera != null) {
			releaseTheCamera();
		}
		
		try {
			camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			camera.setDisplayOrientation(90);
			
			// Pick the supported picture size whose height is at least and
			// closest to the screen width, with an aspect ratio of at most 1.4.
			Camera.Parameters cameraParameters = camera.getParameters();
			List<Camera.Size> supportedPictureDimensions 
				= cameraParameters.getSupportedPictureSizes();
			Camera.Size picSize = null;
			double minPicHeightDiff = Double.MAX_VALUE;
			// Only sizes whose height (the short side, which becomes the width after rotation) is
			// at least the screen width and whose ratio is at most 1.4 are considered. For
			// example, with screenWidth 600 the candidates 1024x768 (off by 168), 1280x960 (off by
			// 360) and 1920x1080 (ratio 1.78, skipped) give 1024x768.
			for (Camera.Size size : supportedPictureDimensions) {
				if (size.height >= screenWidth) {
					float ratio = (float) size.width / size.height;
					if (ratio <= 1.4) {
						if (Math.abs(size.height - screenWidth) < minPicHeightDiff) {
							minPicHeightDiff = Math.abs(size.height - screenWidth);
							picSize = size;
						}
						
					}
				}
			}
			if (picSize != null) {
				cameraParameters.setPictureSize(picSize.width, picSize.height);
			}
			
			// Calculate the aspect ratio of the chosen picture size, then
			// match the supported preview sizes against it.
			double picSizeAspectRatio = 0;
			if (picSize != null) picSizeAspectRatio 
				= (double) picSize.width / picSize.height;
			
			List<Camera.Size> supportedPreviewDimensions 
				= cameraParameters.getSupportedPreviewSizes();
			Camera.Size optimalSize = null;
			double minPreviewHeightDiff = Double.MAX_VALUE;
			
			// A preview size is accepted only if its ratio is within 0.1 of the picture's ratio,
			// so the preview frames the same area the picture captures. Among those, the height
			// closest to the picture's height wins. For example, against 1024x768, 800x600 (off by
			// 168) beats 640x480 (off by 288).
			for (Camera.Size size : supportedPreviewDimensions) {
				double ratio = (double) size.width / size.height;
				if (Math.abs(ratio - picSizeAspectRatio) <= 0.1) {
					if (Math.abs(size.height - picSize.height) < minPreviewHeightDiff) {
						optimalSize = size;
						minPreviewHeightDiff = Math.abs(size.height - picSize.height);
					}
				}
			}
			// Where no preview size has the picture's ratio, the camera's own preview size is kept.
			if (optimalSize == null) {
				optimalSize = cameraParameters.getPreviewSize();
			}
			
			if (optimalSize != null) {
				cameraParameters.setPreviewSize(optimalSize.width, optimalSize.height);
			}
			
			// Set the preview size instance variables to the one supported
			// by the camera to set it later on the setting after. Note
			// that these are the dimensions which is controlled within
			// the camera's dimensions, not the portrait version of the
			// preview's dimensions.
			if (optimalSize != null) {
				supportedPreviewWidth = optimalSize.width;
			}
			supportedPreviewHeight = optimalSize.height;
			
			camera.setParameters(cameraParameters);
			
			CameraPreview cameraPreview = new CameraPreview(context);
			// The rotated preview is fitted inside the screen minus 24dp on each side and 48dp top
			// and bottom; camera width and height swap because the display is turned 90 degrees.
			// For example, at 600x976 and density 1 with an 800x600 preview: min((600 - 48) / 600,
			// (976 - 96) / 800) = min(0.92, 1.1) = 0.92, giving a 552x736 container.
			float scaleRatio = 
					Math.min((screenWidth - (24 * pixelDensity) * 2) / optimalSize.height,
							(screenHeight - (48 * pixelDensity) * 2) / optimalSize.width);
			// The container's width comes from the preview height and its height from the preview
			// width, matching the portrait display set by setDisplayOrientation(90).
			previewContainerWidth = (int) (((float) supportedPreviewHeight) * scaleRatio);
			previewContainerHeight = (int) (((float) supportedPreviewWidth) * scaleRatio);
			previewContainer = new FrameLayout(context);
			previewContainer.setLayoutParams
				(new FrameLayout.LayoutParams(previewContainerWidth, previewContainerHeight));
			// This is integer division before the float assignment, so an odd leftover drops half
			// a pixel. For example, (600 - 552) / 2 = 24.
			previewContainerX = (screenWidth - previewContainerWidth) / 2;
			previewContainer.setX(previewContainerX);
			// Continuing the example: (976 - 74 - 736) / 2 = 83. Every cropping tool and touch
			// bound is measured from this origin, so it must be set before renderCroppingTools
			// runs.
			previewContainerY = 
				(screenHeight 
					- (74 * pixelDensity) //A reserved gap of 74dp.
					- previewContainerHeight) / 2; //Half of whatever space remains.
			previewContainer.setY(previewContainerY);
			previewContainer.addView(cameraPreview);
			
			fragmentViewContainer.addView(previewContainer);
		} catch (Exception e) {
			// Any failure while setting up leaves camera null. The take-picture button then shows
			// the camera error alert instead of shooting.
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
		
	}
	
	
	private void renderCroppingTools() {
		
		// Declare the global ArrayList that'll store all of the
		// tools.
		if (imageCroppingToolsArr == null) {
			imageCroppingToolsArr = new ArrayList<View>();
		}
		// The handles start on the edges, so a new picture starts uncropped.
		previewCropLeft = previewCropTop = previewCropRight = previewCropBottom = 0;
		
		// The handles' long side is taken as 60 dp, and their
		// short side as 48 dp.
		int marginWidth = (int) (60 * pixelDensity);
		int handleSize = (int) (48 * pixelDensity);
		
		// The part of the picture that is not selected as a page image.
		ClippedArea leftClippedPart = new ClippedArea(context, LEFT_SIDE);
		leftClippedPart.setX(previewContainerX);
		leftClippedPart.setY(previewContainerY);
		// Each shade is added before its handle, so the handle draws on top and stays touchable.
		fragmentViewContainer.addView(leftClippedPart, leftClippedPart.getLayoutParams());
		imageCroppingToolsArr.add(leftClippedPart);
		
		// Left edge's cropping handle you can drag.
		ImageView leftCropHandle = new ImageView(context);
		leftCropHandle.setImageResource(R.drawable.horizontal_cropping_handle);
		leftCropHandle.setLayoutParams(new FrameLayout.LayoutParams
				(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// Handles are centred on the edge, offset by half their 48dp size, and centred along it
		// using the 60dp long side. For example, at density 1 the left handle's y is 83 + (736 -
		// 60) / 2 = 421.
		leftCropHandle.setX(previewContainerX - (handleSize / 2));
		leftCropHandle.setY(previewContainerY + ((previewContainerHeight - marginWidth) / 2));
		fragmentViewContainer.addView(leftCropHandle, leftCropHandle.getLayoutParams());
		imageCroppingToolsArr.add(leftCropHandle);
		setLeftCropHandleListener(leftCropHandle, leftClippedPart, handleSize);
		
		// The top part of the picture that is not selected.
		ClippedArea topClippedPart = new ClippedArea(context, TOP_SIDE);
		topClippedPart.setX(previewContainerX);
		topClippedPart.setY(previewContainerY);
		fragmentViewContainer.addView(topClippedPart, topClippedPart.getLayoutParams());
		imageCroppingToolsArr.add(topClippedPart);
		
		// Top edge's cropping handle you can drag.
		ImageView topCropHandle = new ImageView(context);
		topCropHandle.setImageResource(R.drawable.vertical_cropping_handle);
		topCropHandle.setLayoutParams(new FrameLayout.LayoutParams
				(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		topCropHandle.setX(previewContainerX + ((previewContainerWidth - marginWidth) / 2));
		topCropHandle.setY(previewContainerY - (handleSize / 2));
		fragmentViewContainer.addView(topCropHandle, topCropHandle.getLayoutParams());
		imageCroppingToolsArr.add(topCropHandle);
		setTopCropHandleListener(topCropHandle, topClippedPart, handleSize);
		
		// The right part of the picture that is not selected.
		ClippedArea rightClippedPart = new ClippedArea(context, RIGHT_SIDE);
		rightClippedPart.setX(previewContainerX);
		rightClippedPart.setY(previewContainerY);
		fragmentViewContainer.addView(rightClippedPart, rightClippedPart.getLayoutParams());
		imageCroppingToolsArr.add(rightClippedPart);
		
		// Right edge's cropping handle you can drag.
		ImageView rightCropHandle = new ImageView(context);
		rightCropHandle.setImageResource(R.drawable.horizontal_cropping_handle);
		rightCropHandle.setLayoutParams(new FrameLayout.LayoutParams
				(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		rightCropHandle.setX(previewContainerX + previewContainerWidth - (handleSize / 2));
		rightCropHandle.setY(previewContainerY + ((previewContainerHeight - marginWidth) / 2));
		fragmentViewContainer.addView(rightCropHandle, rightCropHandle.getLayoutParams());
		imageCroppingToolsArr.add(rightCropHandle);
		setRightCropHandleListener(rightCropHandle, rightClippedPart, handleSize);
		
		// The bottom part of the picture that is not selected.
		ClippedArea bottomClippedPart =  new ClippedArea(context, BOTTOM_SIDE);
		bottomClippedPart.setX(previewContainerX);
		bottomClippedPart.setY(previewContainerY);
		fragmentViewContainer.addView(bottomClippedPart, bottomClippedPart.getLayoutParams());
		imageCroppingToolsArr.add(bottomClippedPart);
		
		// Bottom edge's cropping handle you can drag.
		ImageView bottomCropHandle = new ImageView(context);
		bottomCropHandle.setImageResource(R.drawable.vertical_cropping_handle);
		bottomCropHandle.setLayoutParams(new FrameLayout.LayoutParams
				(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		bottomCropHandle.setX(previewContainerX + ((previewContainerWidth - marginWidth) / 2));
		bottomCropHandle.setY(previewContainerY + previewContainerHeight - (handleSize / 2));
		fragmentViewContainer.addView(bottomCropHandle, bottomCropHandle.getLayoutParams());
		imageCroppingToolsArr.add(bottomCropHandle);
		setBottomCropHandleListener(bottomCropHandle, bottomClippedPart, handleSize);
	}
	
	
	/**
	 * The left-edge cropping handle.
	 * 
	 * The dragging for this handle is limited within the lower-bound 
	 * limit of the preview's x value. 
	 */
	private void setLeftCropHandleListener(View leftCropHandle, 
			final ClippedArea leftClippedPart, final int handleSize) {
		
		leftCropHandle.setOnTouchListener(new View.OnTouchListener() {
			// totalDisplacement tracks the handle's centre in raw screen x and starts on the
			// container's left edge. previousCroppingHandlePos holds the finger position of the
			// last accepted event, so each move adds only the difference.
			float previousCroppingHandlePos = previewContainerX;
			float totalDisplacement = previousCroppingHandlePos;
			float currentDisplacement = 0;
			
			@Override
			public boolean onTouch(View croppingHandle, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					previousCroppingHandlePos 
						= Math.max(event.getRawX(), previewContainerX);
					break;
				case MotionEvent.ACTION_MOVE:
					currentDisplacement = event.getRawX() - previousCroppingHandlePos;
					
					// A move that would put the edge left of the container is rejected. The
					// handle, the shade and previousCroppingHandlePos are then left unchanged.
					if (totalDisplacement + currentDisplacement < previewContainerX) {
						return false;
					}
					totalDisplacement += currentDisplacement;
					
					croppingHandle.setX(totalDisplacement - (handleSize / 2));
					leftClippedPart.updateClippedArea
						(LEFT_SIDE, (int) (totalDisplacement - previewContainerX));
					previousCroppingHandlePos = event.getRawX();
					break;
				// The offset is stored only when the finger lifts, so savePageImage sees the last
				// released position, measured from the container's left edge.
				case MotionEvent.ACTION_UP:
					// Evaluate a new value of the left crop position which will
					// be taken into consideration should the user decide to
					// capture the page image.
					previewCropLeft = totalDisplacement - previewContainerX;
				}
				
				return true;
			}
			
		});
		
	}
	
	
	/**
	 * The top-edge cropping handle.
	 * 
	 * The dragging for this handle is limited within the lower-bound 
	 * limit of the preview's y value. 
	 */
	private void setTopCropHandleListener(View topCropHandle, 
			final ClippedArea topClippedPart, final int handleSize) {
		
		topCropHandle.setOnTouchListener(new View.OnTouchListener() {
			float previousCroppingHandlePos = previewContainerY;
			float currentDisplacement = 0;
			float totalDisplacement = previousCroppingHandlePos;
			
			@Override
			public boolean onTouch(View croppingHandle, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					previousCroppingHandlePos 
						= Math.max(event.getRawY(), previewContainerY);
					break;
				case MotionEvent.ACTION_MOVE:
					currentDisplacement = event.getRawY() - previousCroppingHandlePos;
					
					if (totalDisplacement + currentDisplacement < previewContainerY) {
						return false;
					}
					totalDisplacement += currentDisplacement;
					
					croppingHandle.setY(totalDisplacement - (handleSize / 2));
					topClippedPart.updateClippedArea
						(TOP_SIDE, (int) (totalDisplacement - previewContainerY));
					previousCroppingHandlePos = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// Evaluate a new value of the top crop position 
					// that will be taken into consideration should the user 
					// decide to capture the page image.
					previewCropTop = totalDisplacement - previewContainerY;
				}
				
				return true;
			}
			
		});
		
	}
	
	
	/**
	 * The right-edge cropping handle.
	 * 
	 * The dragging for this handle is limited within the upper-bound 
	 * limit of the preview's x width. 
	 */
	private void setRightCropHandleListener(View rightCropHandle, 
			final ClippedArea rightClippedPart, final int handleSize) {
		
		rightCropHandle.setOnTouchListener(new View.OnTouchListener() {
			float previousCroppingHandlePos 
				= previewContainerX + previewContainerWidth;
			float currentDisplacement = 0;
			float totalDisplacement = previousCroppingHandlePos;
			
			@Override
			public boolean onTouch(View croppingHandle, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					previousCroppingHandlePos 
						= Math.min(event.getRawX(), previewContainerX + previewContainerWidth);
					break;
				case MotionEvent.ACTION_MOVE:
					currentDisplacement = event.getRawX() - previousCroppingHandlePos;
					
					if (totalDisplacement + currentDisplacement 
						> previewContainerX + previewContainerWidth) {
						return false;
					}
					totalDisplacement += currentDisplacement;
					
					croppingHandle.setX(totalDisplacement - (handleSize / 2));
					// The shade takes the edge as a coordinate inside the container, while
					// previewCropRight stores the distance from the right side.
					rightClippedPart.updateClippedArea
						(RIGHT_SIDE, (int) (totalDisplacement - previewContainerX));
					previousCroppingHandlePos = event.getRawX();
					break;
				// The right offset is the distance from the container's right edge, not from its
				// left. For example, with width 552 and the handle centre at previewContainerX +
				// 500, previewCropRight is 52.
				case MotionEvent.ACTION_UP:
					// Evaluate a new value of the right crop position, which 
					// will be taken into consideration should the user decide
					// to capture the page image.
					previewCropRight = previewContainerWidth 
							- (totalDisplacement - previewContainerX);
				}
				
				return true;
			}
			
		});
		
	}
	
	
	/**
	 * The bottom-edge cropping handle.
	 * 
	 * The dragging for this handle is limited within the upper-bound
	 * limit of the preview's y height. 
	 */
	private void setBottomCropHandleListener(View bottomCropHandle, 
			final ClippedArea bottomClippedPart, final int handleSize) {
		
		bottomCropHandle.setOnTouchListener(new View.OnTouchListener() {
			float previousCroppingHandlePos 
				= previewContainerY + previewContainerHeight;
			float currentDisplacement = 0;
			float totalDisplacement = previousCroppingHandlePos;
			
			@Override
			public boolean onTouch(View croppingHandle, MotionEvent event) {
				switch(event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					previousCroppingHandlePos 
						= Math.min(event.getRawY(), previewContainerY + previewContainerHeight);
					break;
				case MotionEvent.ACTION_MOVE:
					currentDisplacement = event.getRawY() - previousCroppingHandlePos;
					
					if (totalDisplacement + currentDisplacement 
						> previewContainerY + previewContainerHeight) {
						return false;
					}
					totalDisplacement += currentDisplacement;
					
					croppingHandle.setY(totalDisplacement - (handleSize / 2));
					bottomClippedPart.updateClippedArea
						(BOTTOM_SIDE, (int) (totalDisplacement - previewContainerY));
					previousCroppingHandlePos = event.getRawY();
					break;
				// Like the right edge, the bottom offset is the distance back from the container's
				// bottom edge.
				case MotionEvent.ACTION_UP:
					// Evaluate a new value of the bottom crop position, 
					// which will be taken into consideration should the 
					// user decide to capture the page image.
					previewCropBottom = previewContainerHeight 
							- (totalDisplacement - previewContainerY);
				}
				
				return true;
			}
			
		});
		
	}
	
	
	private void renderEditingButtons() {
		
		// Cancel editing image button.
		cancelEditingPictureBtn = (Button) 
				fragmentViewContainer.findViewById(R.id.cancel_editing_picture_btn);
		cancelEditingPictureBtn.setVisibility(View.VISIBLE);
		cancelEditingPictureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeTakingPictureMode(false);
				takePictureBtn.setClickable(true);
				
				// Play the throwing away image sound effect.
				if (soundEffectsON) {
					MediaPlayer throwingPageSfx = MediaPlayer.create(context, R.raw.throw_away);
					throwingPageSfx.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
						
					});
					throwingPageSfx.start();
				}
			}
			
		});
		
		// Cancel editing image button's text label.
		cancelEditingPictureLbl = (TextView)
				fragmentViewContainer.findViewById(R.id.cancel_editing_picture_lbl);
		cancelEditingPictureLbl.setVisibility(View.VISIBLE);
		
		// Retake a picture button.
		retakePictureBtn = (Button) 
				fragmentViewContainer.findViewById(R.id.retake_picture_btn);
		retakePictureBtn.setVisibility(View.VISIBLE);
		retakePictureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetEditingControls();
				prepareTheCamera();
				takePictureBtn.setClickable(true);
			}
			
		});
		
		// Retake a picture button's text label.
		retakePictureLbl = (TextView)
				fragmentViewContainer.findViewById(R.id.retake_picture_lbl);
		retakePictureLbl.setVisibility(View.VISIBLE);
		
		// Save then take another picture button.
		saveNextBtn = (Button)
				fragmentViewContainer.findViewById(R.id.save_next_btn);
		// This tag string is passed to savePageImage and compared there. The text in the tag and
		// in that comparison must match exactly.
		saveNextBtn.setTag("saveNextBtn");
		saveNextBtn.setVisibility(View.VISIBLE);
		saveNextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				savePageImage((String) v.getTag());
				takePictureBtn.setClickable(true);
			}
			
		});
		
		// Save then take another picture button's text label.
		saveNextLbl = (TextView)
				fragmentViewContainer.findViewById(R.id.save_next_lbl);
		saveNextLbl.setVisibility(View.VISIBLE);
		
		// Save then finish button.
		saveDoneBtn = (Button)
				fragmentViewContainer.findViewById(R.id.save_done_btn);
		saveDoneBtn.setTag("saveDoneBtn");
		saveDoneBtn.setVisibility(View.VISIBLE);
		saveDoneBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				savePageImage((String) v.getTag());
				takePictureBtn.setClickable(true);
			}
			
		});
		
		// Save then finish button's text label.
		saveDoneLbl = (TextView)
				fragmentViewContainer.findViewById(R.id.save_done_lbl);
		saveDoneLbl.setVisibility(View.VISIBLE);
		
	}
	
	
	/**
	 * The cropping views are removed as well as hidden. renderCroppingTools adds a fresh set each
	 * time, so skipping this would stack duplicates.
	 */
	private void resetEditingControls() {
		
		// Discard the taken picture and hide the editing tools.
		rotatedImgBtm.recycle();
		removeCroppingHandles();
		hidePictureEditingButtons();
	}
	
	
	/**
	 * startPreview is needed because onPictureTaken stopped the preview.
	 */
	private void prepareTheCamera() {
		
		camera.startPreview();
		cancelTakingPictureBtn.setVisibility(View.VISIBLE);
		takePictureBtn.setVisibility(View.VISIBLE);
		takePictureBtn.setClickable(true);
		
	}
	
	
	/**
	 * This method will be called as soon as the "saveNextBtn" or "saveDoneBtn"
	 * button is pressed. It crops the taken picture to the selected area and
	 * saves it as the next page image of the project.
	 */
	private void savePageImage(String userAction) {
		//Calculate the output file URL where the bitmap will be saved later.
		createPageURL();
		// If the file URL isn't successfully created for some causes,
		// then notify the user, and cancel the saving process. In most 
		// conditions this will be almost certainly cause of the
		// media storage's unmount or removal.
		if (musicPageFile == null) {
			// The project folder is removed only while Music Pages is empty, so earlier saved
			// pages are never deleted here.
			if (musicPagesFolder != null
				&& musicPagesFolder.exists()
				&& musicPagesFolder.list() != null
				&& musicPagesFolder.list().length == 0) {
				
				clearProjectFolder();
			}
			if (rotatedImgBtm != null) {
				rotatedImgBtm.recycle();
			}
			
			// Close the taking picture mode without continuing to actually save 
			// the page image.
			closeTakingPictureMode(false);
			displaySavingPageImageAlert();
			return;
		}
		
		//Scale the crop offsets from the preview's dimensions to the
		//dimensions of the picture's bitmap.
		int croppingLeft = (int) (previewCropLeft 
				* ((float) rotatedImgBtm.getWidth() / previewContainerWidth));
		// Each preview offset is scaled by the bitmap-to-container ratio on its own axis. For
		// example, with a 768x1024 bitmap and a 552x736 container, a left offset of 46 becomes 46
		// * 768 / 552 = 64, and a top offset of 92 becomes 92 * 1024 / 736 = 128.
		int croppingTop = (int) (previewCropTop 
				* ((float) rotatedImgBtm.getHeight() / previewContainerHeight));
		int croppingRight = (int) (previewCropRight 
				* ((float) rotatedImgBtm.getWidth() / previewContainerWidth));
		int croppingBottom = (int) (previewCropBottom 
				* ((float) rotatedImgBtm.getHeight() / previewContainerHeight));
		
		// Compensate to make sure the the resulted cropped image
		// won't have its width or heights equal to 0.
		if (croppingLeft + croppingRight >= rotatedImgBtm.getWidth()) {
			croppingLeft = (int) (10 * pixelDensity);
			croppingRight = (int) (10 * pixelDensity);
		}
		if (croppingTop + croppingBottom >= rotatedImgBtm.getHeight()) {
			croppingTop = (int) (10 * pixelDensity);
			croppingBottom = (int) (10 * pixelDensity);
		}
		
		Bitmap croppedImgBtm = Bitmap.createBitmap
				(rotatedImgBtm, croppingLeft, croppingTop, 
					rotatedImgBtm.getWidth() - croppingLeft - croppingRight, 
					rotatedImgBtm.getHeight() - croppingTop - croppingBottom);
		
		// The steps related to preparing the saved bitmap.
		try {
			FileOutputStream fos = new FileOutputStream(musicPageFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			// The JPEG is written at quality 80 from a copy, and all three bitmaps are recycled
			// only after the stream is closed.
			Bitmap croppedImgBtmCopy = Bitmap.createBitmap(croppedImgBtm);
			croppedImgBtmCopy.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			rotatedImgBtm.recycle();
			croppedImgBtm.recycle();
			croppedImgBtmCopy.recycle();
			
		} catch (Exception exception) {
			// On a write failure, the folder is removed only if it holds no pages.
			displaySavingPageImageAlert();
			
			// Recycle all of the previous bitmaps that's no longer needed.
			if (rotatedImgBtm != null) {
				rotatedImgBtm.recycle();
			}
			if (croppedImgBtm != null) {
				croppedImgBtm.recycle();
			}
			
			//If the saving image is aborted, then delete the project folder.
			if (musicPagesFolder.exists()
				&& musicPagesFolder.list().length == 0) {
				
				clearProjectFolder();
			}
			
			// Close the taking picture mode without continuing to actually save 
			// the page image.
			closeTakingPictureMode(false);
			return;
		}
		
		// If the user has opt in the option for playing sound effects, then 
		// at this point the save new page image will be played.
		if (soundEffectsON) {
			MediaPlayer savePageSfx = MediaPlayer.create(context, R.raw.save_new);
			savePageSfx.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
				
			});
			savePageSfx.start();
		}
		
		// If this is an intro project, then refer the new project to be the currently
		// debuting project.
		SharedPreferences introCheck = context.getSharedPreferences
				(getString(R.string.app_status), Context.MODE_PRIVATE);
		// When the app status is missing it is read as INTRO. The page count is taken from the
		// folder listing after this save has written its file.
		int appStatus = introCheck.getInt("AppStatus", INTRO);
		if (appStatus == INTRO) {
			// A single entry means this was the project's first page, so the project is recorded
			// as the intro project.
			if (musicPagesFolder.list().length == 1) {
				SharedPreferences.Editor appStatusCEditor = introCheck.edit();
				appStatusCEditor.putString("IntroProject", projectTitle);
				appStatusCEditor.commit();
			}
			// In intro status, once three or more entries exist the mode closes with finishImport
			// true, whichever save button was pressed.
			if (musicPagesFolder.list().length > 2) {
				closeTakingPictureMode(true);
				return;
			}
		}
		
		// Perform some cleanup activities of the view before moving over to
		// so on before taking the next picture.
		if (userAction.equals("saveNextBtn")) {
			resetEditingControls();
			prepareTheCamera();
		} else if (userAction.equals("saveDoneBtn")) {
			
			// Close the taking picture mode and return to the importMusicStandBy
			// activity.
			closeTakingPictureMode(false);
		}
	}
	
	
	/**
	 * Write down a string name for each of the music pages and designated to the
	 * file's URL that'll be passed to each of the page image file.
	 */
	private void createPageURL() {
		
		// If the media storage is removed or it's not in a mounted state while 
		// the application is running, then it needs to be re-selected.
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			
			// The project folders are created lazily on the first save, so leaving before saving
			// writes nothing to storage.
			if (musicPagesFolder == null) {
				createProjectDirectory();
			}
			
			int musicPagesCount = 0;
			if (musicPagesFolder.list() != null) {
				musicPagesCount = musicPagesFolder.list().length;
			}
			// Pages are named by the count of existing entries plus one. For example, with two
			// files already present this gives "<title> page_3.jpg".
			String musicPagesFileName = projectTitle + " page_" 
					+ (musicPagesCount + 1) + ".jpg";
			musicPageFile = new File(musicPagesFolder, musicPagesFileName);
		} else {
			// No path: the last save's page must not be written over.
			musicPageFile = null;
			displayMediaStorageAlert();
		}
		
	}
	
	
	private void createProjectDirectory() {
		
		File projectFolder 
			= new File(context.getExternalFilesDir(null), projectTitle);
		projectFolder.mkdir();
		
		musicPagesFolder 
			= new File(projectFolder, "Music Pages");
		musicPagesFolder.mkdir();
		
		File lessonsFolder
			= new File(projectFolder, "Lessons");
		lessonsFolder.mkdir();
		
		File quizQuestionsFolder
			= new File(projectFolder, "Questions");
		quizQuestionsFolder.mkdir();
		
	}
	
	
	/*--------------------
	 *Ancillary Methods 
	 *--------------------*/
	private void removeCroppingHandles() {
		
		for (View cropTool : imageCroppingToolsArr) {
			fragmentViewContainer.removeView(cropTool);
		}
		// The list is emptied so the next renderCroppingTools starts from none.
		imageCroppingToolsArr.clear();
	}
	
	
	private void hidePictureEditingButtons() {
		
		retakePictureBtn.setVisibility(View.GONE);
		saveNextBtn.setVisibility(View.GONE);
		saveDoneBtn.setVisibility(View.GONE);
		cancelEditingPictureBtn.setVisibility(View.GONE);
		cancelEditingPictureLbl.setVisibility(View.GONE);
		retakePictureLbl.setVisibility(View.GONE);
		saveNextLbl.setVisibility(View.GONE);
		saveDoneLbl.setVisibility(View.GONE);
	}
	
	
	/**
	 * Delete the project folder which is typically the result of a page
	 * image saving being terminated during the process.
	 */
	private void clearProjectFolder() {
		
		File projectFolder = new File(context.getExternalFilesDir(null), projectTitle);
		
		// This goes two levels deep because File.delete fails on a non-empty directory. The
		// subfolders are emptied first, then the folders themselves, then the project folder.
		String nestedFileName[] = projectFolder.list();
		if (nestedFileName != null) {
			for (int i = 0; i < nestedFileName.length; i++) {
				File nestedFile = new File(projectFolder, nestedFileName[i]);
				String deepNestedFileName[] = nestedFile.list();
				if (deepNestedFileName != null) {
					for (int j = 0; j < deepNestedFileName.length; j++ ) {
						File deepNestedFile = new File(nestedFile, deepNestedFileName[j]);
						deepNestedFile.delete();
					}
				}
				nestedFile.delete();
			}
		}
		projectFolder.delete();
		
	}
	
	
	/**
	 * Release any of the involved camera support.
	 * 
	 * After all of these camera controlling item are discarded, return to the
	 * importMusicStandBy activity. 
	 */
	private void closeTakingPictureMode(boolean finishImport) {
		
		// The camera is released before the preview view is removed. The context must be an
		// Activity_ImportMusicPages, and finishImport is passed through unchanged.
		releaseTheCamera();
		fragmentViewContainer.removeView(previewContainer);
		previewContainer = null;
		
		((Activity_ImportMusicPages) context)
				.returnToImportStandby(this, finishImport);
	}
	
	
	private void releaseTheCamera() {
		
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
	
	
	/*--------------------
	 *Overriden Inner Classes 
	 * [CameraPreview, ClippedArea]
	 *--------------------*/
	/**
	 * This class will hold the SurfaceView for the instantiated 
	 * camera, supplying the user as the image preview before
	 * it'll be taken.
	 */
	class CameraPreview 
	extends SurfaceView implements SurfaceHolder.Callback {
		
		private SurfaceHolder surfaceHolder;
		
		/**
		 * Registering the callback lets surfaceCreated and surfaceChanged start the preview once
		 * the surface exists.
		 */
		public CameraPreview(Context context) {
			super(context);
			
			surfaceHolder = getHolder();
			surfaceHolder.addCallback(this);
		}

		
		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {

			try {
				// As soon as SurfaceView is instantiated, the camera preview is 
				// called.
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (IOException e) {
				displayCameraErrorAlert();
			}
		}

		
		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			
			// Without a surface there is nothing to attach the preview to.
			if(surfaceHolder.getSurface() == null) {
				//preview surface does not exist
				return;
			}
			
			// The preview is stopped before its parameters change. Stopping a preview that was
			// never started is harmless, so the exception is ignored.
			try {
				camera.stopPreview();
			} catch (Exception e) {
				//ignore: tried to stop a non-existent preview.
			}
			
			// The stored size came from the supported list, so setParameters accepts it again.
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(supportedPreviewWidth,
					supportedPreviewHeight);
			camera.setParameters(parameters);
			
			try {
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (Exception e) {
				displayCameraErrorAlert();
			}
		}
		
		
		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			// Empty. The camera is released in releaseTheCamera().
		}
		
	}
	
	
	/**
	 * The shaded part of the preview that lies outside the crop area
	 * on one side, bordered by a line along the crop edge.
	 */
	class ClippedArea extends View {
		/**
		 * Each instance covers the whole container from its origin and shades only its own side,
		 * so all four overlap and can be moved independently.
		 */
		private Paint shadePaint;
		private Paint linePaint;
		private Rect shadedArea;
		private Path edgeLine;
		
		private int deltaLeft = 0;
		private int deltaTop = 0;
		/**
		 * These initial values take the outer fields at construction time, so a ClippedArea must
		 * be created only after the container size is known. Placing the edge 2 pixels in keeps
		 * the 2-pixel stroke inside the view.
		 */
		private int deltaRight = previewContainerWidth - 2;
		private int deltaBottom = previewContainerHeight - 2;
		
		public ClippedArea(Context context, int initialSide) {
			super(context);
			
			setLayoutParams(new RelativeLayout.LayoutParams
					(previewContainerWidth, previewContainerHeight));
			
			shadePaint = new Paint();
			shadePaint.setAntiAlias(true);
			shadePaint.setStyle(Paint.Style.FILL);
			// The alpha byte 0x80 (128 of 255) dims the area outside the crop to about half.
			shadePaint.setColor(0x80000000);
			
			linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setColor(Color.WHITE);
			linePaint.setStrokeWidth(2);
			
			shadedArea = new Rect();
			
			edgeLine = new Path();
			
			// Rebase on what drawing is to be taken place on the 
			// very first instantiation.
			defineDrawing(initialSide);
		}
		
		
		private void defineDrawing(int dragEdge) {
			
			switch (dragEdge) {
			case LEFT_SIDE:
				shadedArea.set(0, 0, deltaLeft, previewContainerHeight);
				
				edgeLine.moveTo(deltaLeft, 0);
				edgeLine.lineTo(deltaLeft, previewContainerHeight);
				break;
			case TOP_SIDE:
				shadedArea.set(0, 0, previewContainerWidth, deltaTop);
				
				edgeLine.moveTo(0, deltaTop);
				edgeLine.lineTo(previewContainerWidth, deltaTop);
				break;
			case RIGHT_SIDE:
				shadedArea.set(deltaRight, 0, previewContainerWidth, previewContainerHeight);
				
				edgeLine.moveTo(deltaRight, 0);
				edgeLine.lineTo(deltaRight, previewContainerHeight);
				break;
			case BOTTOM_SIDE:
				shadedArea.set(0, deltaBottom, previewContainerWidth, previewContainerHeight);
				
				edgeLine.moveTo(0, deltaBottom);
				edgeLine.lineTo(previewContainerWidth, deltaBottom);
				break;
			}
		}

		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			canvas.drawRect(shadedArea, shadePaint);
			canvas.drawPath(edgeLine, linePaint);
		}
		
		
		public void updateClippedArea(int dragEdge, int delta) {
			
			switch (dragEdge) {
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
			
			// defineDrawing appends to the path, so the path is reset first or the old edge lines
			// would stay drawn.
			edgeLine.reset();
			defineDrawing(dragEdge);
			invalidate();
		}
	}
	
	
	/**
	 * This runs after the shutter. It swaps the capture controls for the cropping tools and
	 * editing buttons, and leaves the preview stopped until prepareTheCamera restarts it.
	 */
	private Camera.PictureCallback pageImage = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Bitmap bitmap = 
					BitmapFactory.decodeByteArray(data, 0, data.length);
			Matrix rotationMatrix = new Matrix();
			// The raw JPEG is in the sensor's landscape orientation. Rotating by 90 degrees
			// matches the portrait preview, so the rotated bitmap's width equals the picture
			// height. For example, 1024x768 becomes 768x1024.
			rotationMatrix.postRotate(90);
			rotatedImgBtm = Bitmap.createBitmap
					(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 
							rotationMatrix, true);
			
			cancelTakingPictureBtn.setVisibility(View.GONE);
			takePictureBtn.setVisibility(View.GONE);
			
			// The cropping tools use the container position and size set in instantiateTheCamera.
			renderCroppingTools();
			renderEditingButtons();
			
			//Pause the surface preview camera.
			camera.stopPreview();
		}
		
	};
	
	
	/*--------------------
	 *Custom Alerts 
	 *--------------------*/
	private void displayMediaStorageAlert() {
		
		SharedPreferences screenMetrics = 
				context.getSharedPreferences
				("com.dalranex.musiclessonnoter.SCREEN_METRICS", 
						Context.MODE_PRIVATE);
		// Fixed ratio for all of this alert's components.
		float screenHeightRatio = screenMetrics.getFloat("ScreenHeightRatio", 1);
		
		Typeface fontFace = 
				Typeface.createFromAsset
				(context.getAssets(), "fonts/DroidSerif-Regular.ttf");
		
		/*-----For the alert header and body-----*/
		TextView headerTextView = new TextView(context);
		headerTextView.setText("Media Storage Unavailable");
		headerTextView.setTypeface(fontFace);
		headerTextView.setTextSize(22);
		headerTextView.setTextColor(Color.WHITE);
		headerTextView.setGravity(Gravity.CENTER);
		headerTextView.setPadding(0, (int) (20 * screenHeightRatio), 0, (int) (20 * screenHeightRatio));
		
		TextView bodyTextView = new TextView(context);
		bodyTextView.setText("Dear User,\n" +
			"The media storage is either removed or unmounted.\n" +
			"Check the status of your storage, and/or re-install this application.");
		bodyTextView.setLines(3);
		bodyTextView.setLineSpacing(5 * screenHeightRatio, 1);
		bodyTextView.setTextSize(18);
		bodyTextView.setTextColor(Color.WHITE);
		bodyTextView.setGravity(Gravity.CENTER);
		bodyTextView.setPadding(0, (int) (20 * screenHeightRatio), 0, (int) (20 * screenHeightRatio));
		
		/*-----Put it all together.-----*/
		AlertDialog.Builder alertDialogBuilder 
			= new AlertDialog.Builder(context);
		
		alertDialogBuilder.setCustomTitle(headerTextView);
		alertDialogBuilder.setView(bodyTextView);
		// A negative button with a null listener only dismisses the dialog.
		alertDialogBuilder.setNegativeButton("OK", null);
		
		alertDialogBuilder.show();
	}
	
	
	private void displaySavingPageImageAlert() {
		
		SharedPreferences screenMetrics = 
				context.getSharedPreferences
				("com.dalranex.musiclessonnoter.SCREEN_METRICS", 
						Context.MODE_PRIVATE);
		// Fixed ratio for all of this alert's components.
		float screenHeightRatio = 
				screenMetrics.getFloat("ScreenHeightRatio", 1);
		
		Typeface fontFace = 
				Typeface.createFromAsset
				(context.getAssets(), "fonts/DroidSerif-Regular.ttf");
		
		/*-----For the alert header and body-----*/
		TextView headerTextView = new TextView(context);
		headerTextView.setText(context.getString(R.string.alert_saving_page_image_header));
		headerTextView.setTypeface(fontFace);
		headerTextView.setTextSize(22);
		headerTextView.setTextColor(Color.WHITE);
		headerTextView.setGravity(Gravity.CENTER);
		headerTextView.setPadding(0, (int) (20 * screenHeightRatio), 0, (int) (20 * screenHeightRatio));
		
		TextView bodyTextView = new TextView(context);
		bodyTextView.setText(context.getString(R.string.alert_saving_page_image_message));
		bodyTextView.setLines(5);
		bodyTextView.setLineSpacing(5 * screenHeightRatio, 1);
		bodyTextView.setTextSize(18);
		bodyTextView.setTextColor(Color.WHITE);
		bodyTextView.setGravity(Gravity.CENTER);
		bodyTextView.setPadding(0, (int) (20 * screenHeightRatio), 0, (int) (20 * screenHeightRatio));
		
		/*-----Put it all together.-----*/
		AlertDialog.Builder alertDialogBuilder 
			= new AlertDialog.Builder(context);
		
		alertDialogBuilder.setCustomTitle(headerTextView);
		alertDialogBuilder.setView(bodyTextView);
		alertDialogBuilder.setNegativeButton("OK", null);
		
		alertDialogBuilder.show();
	}
	
	
	private void displayCameraErrorAlert() {
		
		SharedPreferences screenMetrics = 
				context.getSharedPreferences
				("com.dalranex.musiclessonnoter.SCREEN_METRICS", 
						Context.MODE_PRIVATE);
		// Fixed ratio for all of this alert's components.
		float screenHeightRatio = screenMetrics.getFloat("ScreenHeightRatio", 1);
		
		Typeface fontFace = 
				Typeface.createFromAsset
				(context.getAssets(), "fonts/DroidSerif-Regular.ttf");
		
		/*-----For the alert header and body-----*/
		TextView headerTextView = new TextView(context);
		headerTextView.setText(context.getString(R.string.alert_camera_error_header));
		headerTextView.setTypeface(fontFace);
		headerTextView.setTextSize(22);
		headerTextView.setTextColor(Color.WHITE);
		headerTextView.setGravity(Gravity.CENTER);
		headerTextView.setPadding(0, (int) (20 * screenHeightRatio), 0, (int) (20 * screenHeightRatio));
		
		TextView bodyTextView = new TextView(context);
		bodyTextView.setText(context.getString(R.string.alert_camera_error_message));
		bodyTextView.setLines(5);
		bodyTextView.setLineSpacing(5 * screenHeightRatio, 1);
		bodyTextView.setTextSize(18);
		bodyTextView.setTextColor(Color.WHITE);
		bodyTextView.setGravity(Gravity.CENTER);
		bodyTextView.setPadding(0, (int) (20 * screenHeightRatio), 0, (int) (20 * screenHeightRatio));
		
		/*-----Put it all together.-----*/
		AlertDialog.Builder alertDialogBuilder 
			= new AlertDialog.Builder(context);
		
		alertDialogBuilder.setCustomTitle(headerTextView);
		alertDialogBuilder.setView(bodyTextView);
		alertDialogBuilder.setNegativeButton("OK", null);
		
		alertDialogBuilder.show();
	}
	
}
