/*
 * Shows the stored cue templates in a four-column grid. Each template is a label key mapped to a
 * colour drawable id in the CUE_TEMPLATES preferences, and its colour fixes its slot, so map
 * iteration order has no effect on where it appears. In lesson mode a tap sends the cue's image
 * and label to Activity_Lesson_Practice, and a close button is added. In editing mode a tap hides
 * that cue's label and asks Activity_CustomSettings for input controls; taps are then ignored
 * until restoreOriginal or updateTemplatesSet runs. If a stored colour is unknown, the defaults
 * are written and the grid is built again.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class PinCuesPanel extends RelativeLayout {
    private float pixelDensity;
    private float screenSWDP;
    private Context context;
    /**
     * Read from the "DeviceType" key; true selects the smaller phone layout and the phone
     * background.
     */
    private boolean isPhone;
    private boolean editInProgress;
    /**
     * The label that an edit tap hid, so that restoreOriginal can show it again.
     */
    private TextView selectedLabelRef;

    //Shared preferences
    private SharedPreferences cueNotesSharedPrefs;

    /**
     * Read once, in the constructor, so a later change to the toggle does not reach this panel.
     */
    private boolean soundEffectsON;

    /**
     * Parallel lists indexed by grid slot: slot i holds the label in cueLblsArrList and the
     * drawable id in cueImgsArrList.
     */
    private ArrayList<String> cueLblsArrList;
    private ArrayList<Integer> cueImgsArrList;

    /**
     * Fixed at construction. It chooses the panel height, the row spacing, what a tap does, and
     * whether a close button is added.
     */
    private boolean editing;

    public PinCuesPanel(Context context, boolean cueTemplatesContainerEditable) {
        super(context);
        this.context = context;
        editing = cueTemplatesContainerEditable;

        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        pixelDensity = sharedPreferences.getFloat("PixelDensity", 1.0F);
        isPhone = sharedPreferences.getBoolean("DeviceType", false);
        screenSWDP = sharedPreferences.getFloat("ScreenSWDP", 320);
        cueNotesSharedPrefs = context.getSharedPreferences("com.dalranex.musiclessonnoter.CUE_TEMPLATES", Context.MODE_PRIVATE);
        SharedPreferences toggleOptions = context.getSharedPreferences("com.dalranex.musiclessonnoter.APPLICATION_TOGGLE_OPTIONS", Context.MODE_PRIVATE);
        soundEffectsON = toggleOptions.getBoolean("SoundEffects", true);
        init();

        renderCueTemplates();
        // The close button asks the lesson to close the panel, so only the lesson's panel has it.
        if (!editing) renderCloseButton();
    }

    private void init() {
    /*
    Initializes view size, background frame image and touch
    event to consume.
     */
        int wValue = (int)(400F * pixelDensity);
        int hValue = (int)(300F * pixelDensity);

        // Tablets get 400 × 300 dp. Phones get 320 × 200 dp when editing and 320 × 300 dp in
        // lesson mode.
        if (isPhone) {
            wValue = (int)(320F * pixelDensity);
            hValue = (int)(200F * pixelDensity);
            if (!editing) {
                hValue = (int)(300F * pixelDensity);
            }
        }

        LayoutParams params = new LayoutParams(wValue, hValue);
        setLayoutParams(params);
        if (!isPhone) {
            setBackgroundResource(R.drawable.cues_panel);
        } else {
            setBackgroundResource(R.drawable.cues_panel_ph);
        }

        // The empty listener makes the panel clickable, so taps on its blank areas stop at the
        // panel.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            /*
            consuming touch events
             */
            }
        });
    }

    private void renderCueTemplates() {
    /*
    Renders the cue templates in a grid of four columns. Spacing between cues
    depends on device type and editing mode.
     */
        int cueTmplsCount = cueNotesSharedPrefs.getAll().size();
        // A re-render reuses the lists, so they are cleared before being refilled.
        if (cueLblsArrList != null) {
            cueLblsArrList.clear();
            cueImgsArrList.clear();
        } else {
            // Placeholders let set(tagOffset, ...) fill slots in any order. With fewer than sixteen
            // entries, a slot past them gets placeholders up to it first.
            cueLblsArrList = new ArrayList<String>(cueTmplsCount);
            cueImgsArrList = new ArrayList<Integer>(cueTmplsCount);
        }

        // One empty label and one zero id per stored entry give the set calls below slots to
        // overwrite.
        for (int i=0; i < cueTmplsCount; i++) {
            cueLblsArrList.add("");
        }
        for (int i=0; i < cueTmplsCount; i++) {
            cueImgsArrList.add(0);
        }

        int cueTemplateID;
        int tagOffset = 0;
        boolean consistencyExceptionOcurred = false;
        for (Map.Entry<String, ?> entry : cueNotesSharedPrefs.getAll().entrySet()) {
            // Each stored value must be an Integer; any other type makes this cast throw
            // ClassCastException.
            cueTemplateID = (Integer)entry.getValue();
            switch (cueTemplateID) {
                case R.drawable.cue_red:
                    tagOffset = 0;
                break;

                case R.drawable.cue_green:
                    tagOffset = 1;
                break;

                case R.drawable.cue_blue:
                    tagOffset = 2;
                break;

                case R.drawable.cue_beige:
                    tagOffset = 3;
                break;

                case R.drawable.cue_purple:
                    tagOffset = 4;
                break;

                case R.drawable.cue_aqua:
                    tagOffset = 5;
                break;

                case R.drawable.cue_orange:
                    tagOffset = 6;
                break;

                case R.drawable.cue_violet:
                    tagOffset = 7;
                break;

                case R.drawable.cue_gray:
                    tagOffset = 8;
                break;

                case R.drawable.cue_beige_gray:
                    tagOffset = 9;
                break;

                case R.drawable.cue_burgundy:
                    tagOffset = 10;
                break;

                case R.drawable.cue_aqua_gray:
                    tagOffset = 11;
                break;

                case R.drawable.cue_black:
                    tagOffset = 12;
                break;

                case R.drawable.cue_purple_gray:
                    tagOffset = 13;
                break;

                case R.drawable.cue_swamp:
                    tagOffset = 14;
                break;

                case R.drawable.cue_green_gray:
                    tagOffset = 15;
                break;

                // For an unknown colour, defaults are written and the grid is rendered again. The
                // flag ends this pass, so it neither uses the stale entries nor adds a second set
                // of views.
                default:
                    /**
                     * Something wrong with preferences at this time. View must be initialised to default.
                     */
                    resetTemplatesToDefault();
                    consistencyExceptionOcurred = true;
                break;
            }

            // resetTemplatesToDefault has already rebuilt the grid by the time this returns. The
            // defaults all use known colours, so the nested render ends without resetting again.
            if (consistencyExceptionOcurred) return;
            // For example, with 3 stored entries, a cue_black entry goes to slot 12, so both lists
            // grow from 3 to 13. A slot with no template keeps id 0 and an empty label, and
            // setBackgroundResource(0) draws no image for it. If two entries share a colour, the
            // later one overwrites the earlier.
            while (cueImgsArrList.size() <= tagOffset) { cueImgsArrList.add(0); cueLblsArrList.add(""); }
            cueImgsArrList.set(tagOffset, cueTemplateID);
            cueLblsArrList.set(tagOffset, entry.getKey());
        }

        // Slot i sits in column i % 4 and row i / 4. On a tablet, slot 5 is at x = 28 + 96 * 1 =
        // 124 dp and y = 30 + 66 * 1 = 96 dp.
        float offsetX = 96F * pixelDensity;
        float interval = 66F * pixelDensity;
        if (isPhone) {
            offsetX = 74F * pixelDensity;
            if (editing) {
                // Phone editing rows are 44 dp apart when the smallest screen width is above 320
                // dp, and 42 dp apart otherwise.
                if (screenSWDP > 320) {
                    interval = 44F * pixelDensity;
                } else {
                    interval = 42F * pixelDensity;
                }
            }
        }
        Typeface fnt = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-CondensedItalic.ttf");
        // The loop covers every slot, including placeholders, so the number of cells can exceed
        // the number of stored entries.
        for (int i=0; i < cueImgsArrList.size(); i++) {
    /*
    Construct iterable relative layout parameters attributes
    corresponding to cue sequence number
     */
            float cueTemplateXPos = (28F * pixelDensity) + offsetX * (i % 4);
            float cueTemplateYPos = (30F * pixelDensity) + interval * (i / 4);
            if (isPhone) {
                cueTemplateXPos = (19F * pixelDensity) + offsetX * (i % 4);
                // Phone lesson mode keeps the 30 dp top offset but uses the 66 dp tablet row
                // spacing.
                if (editing) cueTemplateYPos = (10F * pixelDensity) + interval * (i / 4);
            }

            ImageView bkgImage = new ImageView(context);
            bkgImage.setBackgroundColor(Color.WHITE);
            int bkgWValue = (int)(70F * pixelDensity);
            int bkgHValue = (int)(44F * pixelDensity);
            int bkgXPos = (int)(cueTemplateXPos - 6F * pixelDensity);
            // The white backing box sits 6 dp left of the cue. The 2 (and the 9 on phones) added
            // to y is not multiplied by density, so it is in pixels.
            int bkgYPos = (int)(2F + cueTemplateYPos);
            if (isPhone) {
                bkgWValue = (int)(62F * pixelDensity);
                bkgHValue = (int)(38F * pixelDensity);
                bkgXPos = (int)(cueTemplateXPos - 1F * pixelDensity);
                bkgYPos = (int)(9F + cueTemplateYPos);
            }
            LayoutParams bkgParams = new LayoutParams(bkgWValue, bkgHValue);
            bkgParams.setMargins(bkgXPos, bkgYPos, 0, 0);
            addView(bkgImage, bkgParams);

            final ImageView cueTemplateImg = new ImageView(context);
            cueTemplateImg.setBackgroundResource(cueImgsArrList.get(i));
            // The id is the slot index, which the click handler uses to read this cue's image and
            // label.
            cueTemplateImg.setId(i);
            LayoutParams params = new LayoutParams((int)(60F * pixelDensity), (int)(48F * pixelDensity));
            params.setMargins((int)cueTemplateXPos, (int)cueTemplateYPos, 0, 0);
            addView(cueTemplateImg, params);

            final TextView cueTemplateLbl = new TextView(context);
            cueTemplateLbl.setLines(1);
            cueTemplateLbl.setHorizontallyScrolling(false);
            cueTemplateLbl.setText(cueLblsArrList.get(i));
            cueTemplateLbl.setTypeface(fnt);
            cueTemplateLbl.setTextSize(16F);
            cueTemplateLbl.setGravity(Gravity.CENTER);
            cueTemplateLbl.setTextColor(Color.WHITE);
            cueTemplateLbl.setShadowLayer(1F, 1F, 1F, Color.BLACK);
            LayoutParams lblParams = new LayoutParams((int)(58F * pixelDensity), (int)(20F * pixelDensity));
            // Uses the same 58 × 20 dp label with 1 dp and 14 dp offsets as PinCueMarker, so a
            // chosen cue looks the same once pinned.
            lblParams.setMargins((int)(cueTemplateXPos + 1F * pixelDensity), (int)(cueTemplateYPos + 14F * pixelDensity), 0, 0);
            addView(cueTemplateLbl, lblParams);

            cueTemplateImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // editInProgress blocks further taps until restoreOriginal or updateTemplatesSet
                    // clears it.
                    if (editInProgress) return;
                    // In lesson mode the context must be an Activity_Lesson_Practice, and in
                    // editing mode an Activity_CustomSettings; any other context makes the cast
                    // throw.
                    if (!editing) {
                        ((Activity_Lesson_Practice)context).transmitSelectedCueInfo(cueImgsArrList.get(v.getId()), cueLblsArrList.get(v.getId()));
                    } else {
                        // The flag is set before the activity is called, so any tap arriving while
                        // the input controls are open is ignored.
                        editInProgress = true;
                        selectedLabelRef = cueTemplateLbl;
                        cueTemplateLbl.setVisibility(INVISIBLE);
                        int[] coords = new int[2];
                        // Gives the cue's position in window coordinates, so the activity can
                        // place its input controls over the cue.
                        v.getLocationInWindow(coords);
                        ((Activity_CustomSettings)context).renderCueLabelInputControls(cueImgsArrList.get(v.getId()), cueLblsArrList.get(v.getId()), coords[0], coords[1]);
                    }

                    // The click plays in both modes. Each tap creates its own MediaPlayer, which
                    // releases itself when playback completes.
                    if (soundEffectsON) {
                        //Construct 'click' sound player
                        final MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.click);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mediaPlayer.release();
                            }
                        });
                        // Starting media player
                        mediaPlayer.start();
                    }
                }
            });
        }
    }

    private void renderCloseButton() {
    /*
    Close the cues panel in response to close button tapping.
     */
        //Construct close button image & set attributes
        ImageView closeBtnImg = new ImageView(context);
        closeBtnImg.setLayoutParams(new ViewGroup.LayoutParams((int)(40F * pixelDensity), (int)(40F * pixelDensity)));
        closeBtnImg.setImageResource(R.drawable.panel_close_btn_img);
        // The 40 dp button sits 4 dp from the right edge on both panel widths: 356 + 40 = 396 of
        // 400 dp, and 276 + 40 = 316 of 320 dp.
        closeBtnImg.setX(356F * pixelDensity);
        if (isPhone) closeBtnImg.setX(276F * pixelDensity);
        closeBtnImg.setY(4F * pixelDensity);
        addView(closeBtnImg);

        //Close panel listener
        closeBtnImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity_Lesson_Practice)context).requestClosingPanels();
            }
        });
    }

    private void resetTemplatesToDefault() {
    /*
    Fix cue template preferences to default when error has ocurred.
     */
        writeDefaultTemplates(context);
        // This runs during the map loop, before the failed pass has added any view, so the rebuilt
        // grid is the only one.
        renderCueTemplates();
    }

    /**
     * Replaces the stored cue templates with the 16 defaults. The start screen writes them on first
     * run, so that the cue panels have cues to show.
     */
    static void writeDefaultTemplates(Context context) {
        SharedPreferences.Editor preferencesEditor =
                context.getSharedPreferences("com.dalranex.musiclessonnoter.CUE_TEMPLATES", Context.MODE_PRIVATE).edit();
        // Stale keys go too, or the re-render would meet them again.
        preferencesEditor.clear();
        //Cue templates colors init
        preferencesEditor.putInt("Pitch", R.drawable.cue_red);
        preferencesEditor.putInt("Rhythm", R.drawable.cue_green);
        preferencesEditor.putInt("Tone", R.drawable.cue_blue);
        preferencesEditor.putInt("Dynamic", R.drawable.cue_beige);
        preferencesEditor.putInt("Tempo", R.drawable.cue_purple);
        preferencesEditor.putInt("Phrasing", R.drawable.cue_aqua);
        preferencesEditor.putInt("Articul'n", R.drawable.cue_orange);
        preferencesEditor.putInt("Agogic", R.drawable.cue_violet);
        preferencesEditor.putInt("Position", R.drawable.cue_purple_gray);
        preferencesEditor.putInt("Shifting", R.drawable.cue_gray);
        preferencesEditor.putInt("Vibrato", R.drawable.cue_burgundy);
        preferencesEditor.putInt("Bowing", R.drawable.cue_swamp);
        preferencesEditor.putInt("Fingering", R.drawable.cue_aqua_gray);
        preferencesEditor.putInt("Posture", R.drawable.cue_black);
        preferencesEditor.putInt("Ensemble", R.drawable.cue_green_gray);
        preferencesEditor.putInt("Express'n", R.drawable.cue_beige_gray);

        //Storing settings and initialising the view
        preferencesEditor.commit();
        // commit() stores the values before returning, so the render that follows reads the
        // defaults just written.
    }

    public void restoreOriginal() {
        // selectedLabelRef is only set by a tap in editing mode, so this must follow such a tap.
        selectedLabelRef.setVisibility(VISIBLE);
        editInProgress = false;
    }

    /**
     * Re-reads the stored templates into a new grid in place of the old one and re-enables taps
     * after a label edit.
     */
    public void updateTemplatesSet() {
        // All children are removed before the render, because renderCueTemplates only adds views;
        // without this, the new grid would be stacked on the old one.
        removeAllViews();
        renderCueTemplates();
        editInProgress = false;
    }
}
