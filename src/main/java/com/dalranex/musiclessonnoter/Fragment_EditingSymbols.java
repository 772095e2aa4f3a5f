package com.dalranex.musiclessonnoter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.Group;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This fragment lets the user browse external storage, import an image file as a graphic symbol
 * and place it into the symbols set.*/

public class Fragment_EditingSymbols extends Fragment {

	private ViewGroup fragmentViewContainer;
	private Context context;
	private HintLabel hintLabel;
	private FrameLayout hintLabelsContainer;
	private FrameLayout symbolsPanelContainer;
	private ImageView newSymbolImg;
	private RelativeLayout newSymbolDemoContainer;
	private RelativeLayout symbolsPanel;		//this is the abstract type for variable symbolsPanel;
	private Group symbolsLookupGroup;

	private Button cancelSymbolBtn;
	private Button addSymbolBtn;

	private float pixelDensity;
	private boolean isPhone;
	private boolean hintLabelsON;
	private boolean soundEffectsON;

	private ListView directoriesListView;
	private File currentDirectory;

	private Bitmap symbolImgBtm;
	private boolean symbolsSetIsFull;
	private int selectedSymbolIndex = -1;

	private Timer delayTimer;



	public static Fragment_EditingSymbols createImportNewSymbolsControls(){
	//sets up a symbol importer
		return new Fragment_EditingSymbols();
	}



	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		context = getActivity();
		//retrieve pixel density and device type
		SharedPreferences deviceDimensions =
				context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);

		// Defaults apply if the metrics were never saved: density 1 and the two-pane (non-phone)
		// layout.
		pixelDensity = deviceDimensions.getFloat("PixelDensity", 1f);
		isPhone = deviceDimensions.getBoolean("DeviceType", false);
		//retrieve preferences
		SharedPreferences appOptions = context.getSharedPreferences(getString(R.string.application_toggle_options),
				Context.MODE_PRIVATE);
		soundEffectsON = appOptions.getBoolean("SoundEffects", true);
		hintLabelsON = appOptions.getBoolean("EditingSymbolsHintLbl", true);
	}



	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragmentViewContainer = (ViewGroup)inflater.inflate(R.layout.frgm_editing_symbols, container, false);
		symbolsLookupGroup = fragmentViewContainer.findViewById(R.id.edit_symbols_lookup_controls);

		if(!isPhone) {
		//buttons for the two-pane layout
			Button btnHint = fragmentViewContainer.findViewById(R.id.cust_symbols_quick_hint);
					btnHint.setOnClickListener(new View.OnClickListener()    {

						@Override
						public void onClick(View view)   {

							// Ignore repeat taps while the hint is already showing.
							if(hintLabelsContainer.getVisibility() == View.VISIBLE)
								return;

							displayHintLabel(view);
						}
					});
		} else		//the phone layout has no hint control
			fragmentViewContainer.findViewById(R.id.cust_symbols_quick_hint).setVisibility(View.GONE);

		Button btnCancel = fragmentViewContainer.findViewById(R.id.close_fragment_from_list_btn);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)   {

				closeSymbolsFragment();
			}
		});
		//elements for the left-aligned components of this layout
		Button dirsBackBtn = fragmentViewContainer.findViewById(R.id.dirs_tree_btn);
		dirsBackBtn.setOnClickListener(new View.OnClickListener()  {

			@Override
			public void onClick(View view) {

				// Up-navigation stops at the external storage root.
				if (!currentDirectory.equals(Environment.getExternalStorageDirectory()))
					//go up one level, but never above the external storage root
					openDirectoriesListView(currentDirectory.getParentFile());
			}
		});

		directoriesListView = fragmentViewContainer.findViewById(R.id.symbols_dirs_listview);
		openDirectoriesListView(Environment.getExternalStorageDirectory() );
		cancelSymbolBtn = fragmentViewContainer.findViewById(R.id.reject_new_symbol_btn);
		cancelSymbolBtn.setOnClickListener(new View.OnClickListener()  {

			@Override
			public void onClick(View v) {

				newSymbolDemoContainer.removeView(newSymbolImg);

				if (soundEffectsON) {

					// Each sound gets its own player, which releases itself once playback ends.
					MediaPlayer throwAwaySymbol = MediaPlayer.create(context, R.raw.throw_away);
					throwAwaySymbol.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					throwAwaySymbol.start();
				}

				v.setVisibility(View.GONE);
				addSymbolBtn.setVisibility(View.GONE);
			}
		});
		//the right-aligned components for this layout
		symbolsPanelContainer = fragmentViewContainer.findViewById(R.id.symbols_panel_container);
		newSymbolDemoContainer = fragmentViewContainer.findViewById(R.id.symbol_demo_container);
		addSymbolBtn = fragmentViewContainer.findViewById(R.id.add_new_symbol_btn);
		addSymbolBtn.setOnClickListener(new View.OnClickListener()  {

			@Override
			public void onClick(View view) {

				// INVISIBLE rather than GONE keeps the buttons' layout space while the panel is
				// shown.
				view.setVisibility(View.INVISIBLE);
				cancelSymbolBtn.setVisibility(View.INVISIBLE);

				if (!isPhone)
					symbolsPanel = new SymbolsPanel(context, true);
				else
					symbolsPanel = new SymbolsPanel_phone(context, true);

				symbolsLookupGroup.setVisibility(View.INVISIBLE);
				symbolsPanelContainer.addView(symbolsPanel);
			}
		});

		createHintLabel();
		if(hintLabelsON)
			displayHintLabel(null);

		return fragmentViewContainer;
	}



/*-------methods for the symbol lookup table-----*/

	private void openDirectoriesListView(final File dir) {
	//shows the long list of directories for the user to navigate

		updateDirectoryNames(dir);
		currentDirectory = dir;

		File[] dirList = dir.listFiles();

		if(dirList == null)		//if the directory can't be read
			return;

		ArrayList<File> items = new ArrayList<>();

		for(int i = 0; i < dirList.length; i++ )
			if ( !dirList[i].getName().equals("Alarms") && !dirList[i].getName().equals("Ringtones") )
				items.add(dirList[i]);
				//skip over the Alarms and Ringtones dirs

		ImportingFilesArrAdapter symbolsAdapter = new ImportingFilesArrAdapter(context, items);
		directoriesListView.setAdapter(symbolsAdapter);
		directoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {

				if (hintLabel != null)
					hideHintLabel();

				// The alert only informs; the selection still goes ahead below.
				if (symbolsSetIsFull)
					initSymbolsSetIsFullAlert();

				File currentFile = (File) parent.getItemAtPosition(position);

				// Extension checks are case-sensitive, so ".JPG" falls through to the
				// unrecognized-format alert.
				if(currentFile.getName().endsWith(".jpg") ||
						currentFile.getName().endsWith(".jpeg") ||
						currentFile.getName().endsWith(".png")) {

					if (openSelectedImage(currentFile.getAbsolutePath())) {
						cancelSymbolBtn.setVisibility(View.VISIBLE);
						addSymbolBtn.setVisibility(View.VISIBLE);
					}
				}
				else if (currentFile.getName().endsWith("pdf"))   {
					cancelSymbolBtn.setVisibility(View.INVISIBLE);
					addSymbolBtn.setVisibility(View.INVISIBLE);

					displayPDFFormatAlert();
				}
			else if (!currentFile.isDirectory())    {

				cancelSymbolBtn.setVisibility(View.INVISIBLE);
				addSymbolBtn.setVisibility(View.INVISIBLE);

				displayUnrecognizedFormatAlert();
			}
			else    {
				//step into the selected directory
				openDirectoriesListView(currentFile);

				cancelSymbolBtn.setVisibility(View.INVISIBLE);
				addSymbolBtn.setVisibility(View.INVISIBLE);
			}
		}
	});
 }



	/**
	 * The folder names "0" and "emulated" are displayed as "Root Directory". A current folder
	 * named "0" takes the parent's display name instead.
	 */
	private void updateDirectoryNames(File currentDirectory) {

		String parentDirName = currentDirectory.getParentFile().getName();

		if (parentDirName.equals("0") || parentDirName.equals("emulated"))
			parentDirName = "Root Directory";

		String currentDirName = currentDirectory.getName();

		if (currentDirName.equals("0"))
			currentDirName = parentDirName;

		Typeface headingsFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-CondensedItalic.ttf");
		TextView tvParentDirView =  fragmentViewContainer.findViewById(R.id.parent_dir_name);
		tvParentDirView.setTypeface(headingsFont);
		tvParentDirView.setText(parentDirName);
		TextView tvCurrentDirView =  fragmentViewContainer.findViewById(R.id.current_dir_name);
		tvCurrentDirView.setTypeface(headingsFont);
		tvCurrentDirView.setText(currentDirName);
		tvCurrentDirView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
	}



 	/**
 	 * Fits the image inside a 70 x 30 dp box while keeping its aspect ratio, then centres it on a
 	 * transparent bitmap of exactly that box. For example, at density 2 the box is 140 x 60 px; a
 	 * 700 x 200 image gives ratios 5 and 3.33, so it is divided by 5 to 140 x 40 and drawn 10 px
 	 * down from the top. A file that does not decode is refused with an alert; false is returned.
 	 */
 	private boolean openSelectedImage(String filePath) {
	//Loads the selected image, scaled to symbol size, into the demo container

			float symbolW = pixelDensity * 70;
			float symbolH = pixelDensity * 30;

			Bitmap importedImgBtm = BitmapFactory.decodeFile(filePath);
			if (importedImgBtm == null) {		//a damaged or unreadable picture
				displayUnrecognizedFormatAlert();
				return false;
			}
			float srcWidth = importedImgBtm.getWidth();
			float srcHeight = importedImgBtm.getHeight();
			// The larger ratio decides, so neither side overflows the box. Images smaller than the
			// box get a ratio below 1 and are scaled up.
			float ratio = Math.max(srcWidth / symbolW, srcHeight / symbolH);

			int destWidth = (int) (srcWidth / ratio);
			int destHeight = (int) (srcHeight / ratio);
			importedImgBtm = Bitmap.createScaledBitmap(importedImgBtm, destWidth, destHeight, false);
			int width = (int) (70 * pixelDensity), height = (int) (30 * pixelDensity);
			symbolImgBtm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas newSymbolCanvas = new Canvas(symbolImgBtm);
			newSymbolCanvas.drawBitmap(importedImgBtm, (symbolW - importedImgBtm.getWidth()) / 2,
														(symbolH - importedImgBtm.getHeight()) / 2, null);

			newSymbolDemoContainer.removeView(newSymbolImg);		//the preview of a picture opened before
			newSymbolImg = new ImageView(context);
			newSymbolImg.setImageBitmap(symbolImgBtm);

			float xPos = (newSymbolDemoContainer.getWidth() - symbolImgBtm.getWidth()) / 2;

			float yPos = (newSymbolDemoContainer.getHeight() - symbolImgBtm.getHeight()) / 2;

			newSymbolImg.setX(xPos);
			newSymbolImg.setY(yPos);
			newSymbolDemoContainer.addView(newSymbolImg);
			return true;
	}






 	/**
 	 * Records which slot to overwrite and saves the pending image straight away, if one is
 	 * waiting. The index is a position in the name-ordered directory listing.
 	 */
 	public void setNewSymbolIndex(int index) {

 				if (symbolImgBtm == null || symbolImgBtm.isRecycled())
 					return;		//no picture is waiting: the set stays as it is
 				selectedSymbolIndex = index;
 				addNewSymbol();
 	}




	/**
	 * Each entry whose name starts with "symbol" counts as a slot. If every entry does, the set is
	 * full, and without a chosen index the last listed slot is replaced. A chosen index always
	 * wins. The file at that position in the name-ordered listing is deleted and the image is
	 * written under its name. For example, 4 entries all named symbol... and no chosen index give
	 * position 3, and the fourth listed file is replaced.
	 */
	private void addNewSymbol() {
	//insert a new symbol into the Symbols Set

				File symbolsDir = new File(context.getExternalFilesDir(null), "Graphic Symbols");
				String[] targetSymbolsList = symbolsDir.list();
				Arrays.sort(targetSymbolsList);		//in name order, as the symbols panels list them
				int targetSymbolsLen = targetSymbolsList.length;

				ArrayList<String> symbols_fullpathsArr = new ArrayList<>();
				int symbolsCtr = 0;

				for (int count1 = 0; count1 < targetSymbolsLen; count1++) {

					symbols_fullpathsArr.add(symbolsDir.getAbsolutePath() + "/" + targetSymbolsList[count1]);
					if (targetSymbolsList[count1].startsWith("symbol"))
						symbolsCtr++;
				}

				if (targetSymbolsList.length == symbolsCtr)
				//if every entry in the set follows the symbol naming scheme
					symbolsSetIsFull = true;

				int symbolNewNumPosition = symbolsCtr;

				if (selectedSymbolIndex >= 0 )
					symbolNewNumPosition = selectedSymbolIndex;
				else if (symbolsSetIsFull)
					symbolNewNumPosition--;

				File sourceSymbolFile = new File(symbols_fullpathsArr.get(symbolNewNumPosition));
				sourceSymbolFile.delete();

				// The new image takes the name of the file it replaces, whatever the listing order.
				File newSymbolFile = new File(symbolsDir, targetSymbolsList[symbolNewNumPosition]);
				FileOutputStream saveNewSymbolFStream;

		try {
				  saveNewSymbolFStream = new FileOutputStream(newSymbolFile);
						BufferedOutputStream bos =  new BufferedOutputStream(saveNewSymbolFStream);

						// The quality value has no effect on PNG output, which is lossless.
						Bitmap.createBitmap(symbolImgBtm).compress(Bitmap.CompressFormat.PNG, 80, bos);

						bos.flush();
						bos.close();
						// The bitmap is recycled once it is saved, so another image must be opened
						// before a symbol can be added again.
						symbolImgBtm.recycle();

						newSymbolDemoContainer.removeView(newSymbolImg);
						newSymbolImg = null;

						// The refreshed panel replaces whatever is the first child of the
						// container, which is assumed to be the panel.
						symbolsPanelContainer.removeViewAt(0);
						symbolsPanel = null;

						if (!isPhone)
							symbolsPanel = new SymbolsPanel(context, true);
						else
							symbolsPanel = new SymbolsPanel_phone(context, true);

						symbolsPanelContainer.addView(symbolsPanel);

				} catch (FileNotFoundException fnf) {
					fnf.getMessage();
					renderAlert(getString(R.string.alert_saving_symbol_failed_header),
							getString(R.string.alert_saving_symbol_failed_message));
				} catch (IOException ioe) {
					ioe.getMessage();
					renderAlert(getString(R.string.alert_saving_symbol_failed_header),
							getString(R.string.alert_saving_symbol_failed_message));
				}
	}



/*-------------methods for alerts and messaging-----------*/

	private void createHintLabel() {

		String customMsg = getString(R.string.add_new_symbol_hints);
		hintLabel = new HintLabel(context, customMsg, pixelDensity);
		//set up a container for each label
		hintLabelsContainer = fragmentViewContainer.findViewById(R.id.hint_labels_container);
		hintLabelsContainer.setOnClickListener(new View.OnClickListener()   {

			@Override
			public void onClick(View v) {

				hintLabelsContainer.setVisibility(View.GONE);
			}
		});

		hintLabelsContainer.addView(hintLabel);		//add it to the main fragment
	}



	/**
	 * The flag is cleared on both paths, so the automatic delayed hint appears only once. After
	 * that it shows only from the hint button.
	 */
	private void  displayHintLabel(View source) {

		if (source != null)		//this is the button the user clicked on, for viewing at the user's discretion
			hintLabelsContainer.setVisibility(View.VISIBLE);		//display it
		else	{		//a scheduled task to show it after the set delay time
			delayTimer = new Timer();
			TimerTask task = new TimerTask()    {

				@Override
				public void run()   {

					// TimerTask runs on the timer's background thread, so the view change is
					// posted to the UI thread.
					// null once the fragment is detached
					Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// delayTimer is only touched on the UI thread: null here means the hint was dismissed
							if (delayTimer == null) return;
							// use runOnUiThread to be able to do UI operations
							hintLabelsContainer.setVisibility(View.VISIBLE);
							// Cancelling ends the timer's thread after this single run.
							delayTimer.cancel();
							delayTimer = null;
						}
					});
				}
			};

			//set the delay
			delayTimer.schedule(task, 1500);  // 1.5sec.)
		}

		//either way, let's flip the boolean flag in the preference
		SharedPreferences appOptions = context.getSharedPreferences(getString(R.string.application_toggle_options),
																				Context.MODE_PRIVATE);
		SharedPreferences.Editor objPrefsEdit = appOptions.edit();
		objPrefsEdit.putBoolean("EditingSymbolsHintLbl", false);
		objPrefsEdit.commit();
	}


	private void hideHintLabel() {

		// A hint scheduled but not yet shown must be cancelled, or it would pop up after the user
		// has already moved on.
		if (delayTimer != null) {		//cancel a pending delayed display
			delayTimer.cancel();
			delayTimer = null;
		}

		hintLabelsContainer.setVisibility(View.GONE);
	}



	public void dismissHintLabel()   {		//a public callback method
		if (hintLabel != null)
			hideHintLabel();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// A pending first-time hint is cancelled, as its timer needs this screen's activity
		dismissHintLabel();
	}



	private void initSymbolsSetIsFullAlert() {
	//compiles strings of text and passes them to method renderAlert()

		String header = context.getString(R.string.alert_symbols_set_full_header);
		String message = context.getString(R.string.alert_symbols_set_full_message);

		renderAlert(header, message);
	}


	private void displayPDFFormatAlert() {
//this is to alert the user when the chosen file has an extension .pdf

		String header = context.getString(R.string.alert_pdf_format_header);
		String message = context.getString(R.string.alert_pdf_format_message);


		renderAlert(header, message);
	}


	private void displayUnrecognizedFormatAlert() {

		String header = context.getString(R.string.alert_unsupported_file_format_header);
		String message = context.getString(R.string.alert_unsupported_file_format_message);

		renderAlert(header, message);
	}



	private void renderAlert(String strHead, String strBody) {
	//generates a clickable alert with varying messages from the calling methods above

		//play a trill sound as part of feedback
		if(soundEffectsON)    {

			MediaPlayer alertTrill = MediaPlayer.create(context,  R.raw.alert_trill);
			alertTrill.setOnCompletionListener(new MediaPlayer.OnCompletionListener()   {

				@Override
				public void onCompletion(MediaPlayer mp)    {
					mp.release();
				}
			});
			alertTrill.start();
		};

		Typeface textFont = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Regular.ttf");
		TextView headerTV = new TextView(context);
		headerTV.setText(strHead);
		headerTV.setTypeface(textFont);
		headerTV.setTextSize(22);
		headerTV.setTextColor(Color.WHITE);
		headerTV.setGravity(Gravity.CENTER);
		headerTV.setPadding(0, (int) (20 * pixelDensity), 0, (int) (20 * pixelDensity));

		TextView messageTV = new TextView(context);
		messageTV.setText(strBody);
		messageTV.setTextSize(18f);
		messageTV.setLineSpacing(5,1);

		messageTV.setTextColor(Color.WHITE);
		messageTV.setGravity(Gravity.CENTER);
		messageTV.setPadding(0, (int) (20 * pixelDensity), 0, (int) (20 * pixelDensity));

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCustomTitle(headerTV);

		alert.setView(messageTV);
		alert.setNegativeButton("OK", null);

		alert.show();
	}



	/**
	 * Returns the screen to directory browsing: drops any preview and the panel, then shows the
	 * lookup controls again.
	 */
	public void removeSymbolsPanel() {

		if(newSymbolImg != null) {		//if a demo symbol is still displayed

			newSymbolDemoContainer.removeView(newSymbolImg);
			newSymbolImg = null;
		}

		symbolsPanelContainer.removeView(symbolsPanel);
		symbolsPanel = null;

		symbolsLookupGroup.setVisibility(View.VISIBLE);
	}


	/**
	 * The host activity must be an Activity_CustomSettings, or this cast throws.
	 */
	private void closeSymbolsFragment() {

		((Activity_CustomSettings)context).returnToSettingsStandby(this);
	}
}
