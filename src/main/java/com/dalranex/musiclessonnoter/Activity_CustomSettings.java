/*
 * Runs the settings screen. On creation it loads three on/off options from a private preference
 * file and shows them on switches. Each switch change is written back to that file, with a click
 * sound when sound effects are on. Buttons open editing panels (cue labels, remark labels, symbol
 * import, help) as fragments added to one container under string tags, and all but the help panel
 * hide the general controls. Public methods find an open panel by its tag and forward data to it,
 * and returnToSettingsStandby removes a panel and shows the controls again.
 */
package com.dalranex.musiclessonnoter;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Methods that take a View match the click-handler signature; the others forward data to, or
 * close, the panel fragments.
 */
public class Activity_CustomSettings extends Activity {

    public static final String HELP_FILE =
            "com.dalranex.musiclessonnoter.HELPFILE";

    /**
     * Ids set on the switches at runtime, replacing their layout ids, so
     * updateAppToggleOptionsPrefs can tell the switches apart in one switch statement.
     */
    @IdRes private static final int SCREEN_ON = 501;
    @IdRes private static final int SAMPLE_PROJECT = 502;
    @IdRes private static final int HINT_LABELS = 503;
    @IdRes private static final int SOUND_EFFECTS = 504;

    /**
     * Views hidden while an editing panel is open and shown again by returnToSettingsStandby.
     */
    private Group settingsGeneralControls;
    /**
     * Preference file through which every toggle write in updateAppToggleOptionsPrefs goes.
     */
    private SharedPreferences appToggleOptions;
    /**
     * Loaded once in onCreate, each defaulting to true when its key was never stored. They only
     * seed the switches and are not updated when a switch changes.
     */
    private boolean screenOn,
                    sampleProject,
                    soundEffects;

    private FragmentManager fragmentManager;

    //----------------------------------LIFE CYCLE-------------------------------------------------

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_customsettings );

        //customizing Title font
        TextView title = findViewById( R.id.settings_screen_title );
        Typeface font = Typeface.createFromAsset( getAssets(),
                "fonts/AppTitleFont.ttf" );
        title.setTypeface( font );

        // The keys read here must match the ones written in updateAppToggleOptionsPrefs, or the
        // switches keep showing the default true.
        appToggleOptions = getSharedPreferences(
                "com.dalranex.musiclessonnoter.APPLICATION_TOGGLE_OPTIONS", MODE_PRIVATE );
        screenOn = appToggleOptions.getBoolean(
                "ScreenON", true );
        sampleProject = appToggleOptions.getBoolean(
                "SampleProject", true );
        soundEffects = appToggleOptions.getBoolean(
                "SoundEffects", true );

        settingsGeneralControls = findViewById( R.id.settings_general_controls );

        // Must come after the three fields above are loaded, since it uses them for the switches'
        // first state.
        setToggleOptionsSwitches();

        // Every panel method uses this field, so none of them can run before onCreate has set it.
        fragmentManager = getFragmentManager();
    }

    //------------------------------HANDLING SETTINGS MAIN VIEW------------------------------------

    //sets the stored values of the toggle options and listens for changes of the switches
    private void setToggleOptionsSwitches() {
        // setChecked runs before the listener is attached, so restoring the stored value writes
        // nothing and plays no click.
        Switch screenOnSwitch = findViewById( R.id.screen_on_switch );
        screenOnSwitch.setChecked( screenOn );
        // From here on the switch no longer has the id R.id.screen_on_switch, and its callback
        // reports SCREEN_ON instead.
        screenOnSwitch.setId( SCREEN_ON );
        screenOnSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton compoundButton, boolean isChecked ) {
                updateAppToggleOptionsPrefs( compoundButton.getId(), isChecked );
            }
        } );

        Switch sampleProjectSwitch = findViewById( R.id.sample_project_switch );
        sampleProjectSwitch.setChecked( sampleProject );
        sampleProjectSwitch.setId( SAMPLE_PROJECT );
        sampleProjectSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton compoundButton, boolean isChecked ) {
                updateAppToggleOptionsPrefs( compoundButton.getId(), isChecked );
            }
        } );

        Switch soundEffectsSwitch = findViewById( R.id.sound_effects_switch );
        soundEffectsSwitch.setChecked( soundEffects );
        soundEffectsSwitch.setId( SOUND_EFFECTS );
        soundEffectsSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton compoundButton, boolean isChecked ) {
                updateAppToggleOptionsPrefs( compoundButton.getId(), isChecked );
            }
        } );
    }

    //This method updates the SharedPreferences file
    private void updateAppToggleOptionsPrefs( int switchId, boolean isChecked ) {
        // The sound check reads the file named by the string resource before the commit below, so
        // it sees the SoundEffects value stored before this change.
        SharedPreferences prefs = getSharedPreferences(
                getString( R.string.application_toggle_options ), MODE_PRIVATE );
        if ( prefs.getBoolean( "SoundEffects", true ) ) {
            // A new player is made for each toggle and releases itself when playback ends, so
            // quick toggles each get their own player.
            MediaPlayer switchEffectSound = MediaPlayer.create( this, R.raw.click );

            switchEffectSound.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion( MediaPlayer mediaPlayer ) {
                    mediaPlayer.release();
                }
            } );
            switchEffectSound.start();
        }
        // An id other than the three constants puts no key, so the commit below then writes
        // nothing new.
        SharedPreferences.Editor editor = appToggleOptions.edit();
        switch ( switchId ) {
            case SCREEN_ON:
                editor.putBoolean( "ScreenON", isChecked );
                break;
            case SAMPLE_PROJECT:
                editor.putBoolean( "SampleProject", isChecked );
                break;
            case SOUND_EFFECTS:
                editor.putBoolean( "SoundEffects", isChecked );
                break;
        } // end of switch
        // commit writes the file before returning, so the new value is stored by the time this
        // method ends.
        editor.commit();
    }

    // method for customizing labels for cues in the working tools panel
    public void launchCustomizingCuesFragment( View view ) {
        //making invisible rest of the controls
        settingsGeneralControls.setVisibility( View.GONE );
        //creating and committing transactions
        FragmentTransaction transactionClickCues = fragmentManager.beginTransaction();
        // The panel is added, not swapped in, and the tag editing_cues_labels is the one
        // renderCueLabelInputControls looks up.
        transactionClickCues.add( R.id.settings_fragments_container,
                Fragment_EditingCueLabels.createCustomCueLabelsControls(),
                "editing_cues_labels" );
        transactionClickCues.commit();
    }

    //Launching input fragment for cue label
    public void renderCueLabelInputControls( int key, String value, float x, float y ) {
        // The cue panel must already be open; findFragmentByTag gives null when no fragment holds
        // the tag.
        Fragment_EditingCueLabels cueLabelInputView = ( Fragment_EditingCueLabels )
                fragmentManager.findFragmentByTag( "editing_cues_labels" );
        cueLabelInputView.launchCueLabelInput( key, value, x, y );
    }

    /**
     * Opens the import panel at once when the storage permission is held; otherwise it asks for it
     * and onRequestPermissionsResult continues.
     */
    public void initImportingSymbolos( View view ) {
        //Checking is permission WRITE_EXTERNAL_STORAGE granted; if not, a request is issued
        if ( ContextCompat.checkSelfPermission( this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE )
                != PackageManager.PERMISSION_GRANTED ) {
            // The request code must equal the 803 tested in onRequestPermissionsResult, or the
            // answer is ignored.
            ActivityCompat.requestPermissions( this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    803 );
        } else {
            launchImportSymbolsFragment();
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions,
                                            @NonNull int[] grantResults ) {
        //803 is the request code used for importing symbols
        if ( requestCode == 803 ) {
            // An empty result array means the request was cut off, so it is handled like a denial.
            if ( grantResults.length > 0
                    && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) {
                launchImportSymbolsFragment();

            } else {
                //--------------------------------------------------------------------------\
                // If permission is not granted, the appropriate message is issued to users  \
                //----------------------------------------------------------------------------\
                Toast message =
                        Toast.makeText( this,
                                "Dear User,\nWithout permission to access photo collections" +
                                    "\nyou can NOT import an image from those collections." +
                                    "\nYou can change permissions in Application Manager.",
                                Toast.LENGTH_LONG );
                // Centering keeps the long three-line message in the middle of the screen.
                message.setGravity( Gravity.CENTER, 0, 0 );
                message.show();
            }
        }
    }

    /**
     * Same steps as the other panel launchers: hide the general controls, then add the fragment
     * under its tag.
     */
    private void launchImportSymbolsFragment() {
        //hiding the general controls and opening the symbols importing fragment
        settingsGeneralControls.setVisibility( View.GONE );
        FragmentTransaction transactionImportSymbols = fragmentManager.beginTransaction();
        // The tag "editing_symbols" is shared with transmitSelectedSymbolIndex,
        // requestClosingSymbolsPanel and launchSettingsGenHelpView.
        transactionImportSymbols.add( R.id.settings_fragments_container,
                Fragment_EditingSymbols.createImportNewSymbolsControls(), "editing_symbols" );
        transactionImportSymbols.commit();
    }

    //passing the index of a selected symbol to the symbols editing fragment
    public void transmitSelectedSymbolIndex( int index ) {
        // The import panel must already be open under editing_symbols, or the lookup gives null.
        Fragment_EditingSymbols symbolsFragmentView = ( Fragment_EditingSymbols )
                fragmentManager.findFragmentByTag( "editing_symbols" );
        symbolsFragmentView.setNewSymbolIndex( index );
    }

    // method for customizing labels for remarks in the working tools panel
    public void launchRemarkLabelsEditing( View view ) {
        //making invisible rest of the controls
        settingsGeneralControls.setVisibility( View.GONE );
        //creating and committing transactions
        FragmentTransaction transactionClickRemarks = fragmentManager.beginTransaction();
        // The tag editing_remarks is the one transmitSelectedRemarkData looks up.
        transactionClickRemarks.add( R.id.settings_fragments_container,
                Fragment_EditingRemarkLabels.createRemarkEditingControls(),
                "editing_remarks" );
        transactionClickRemarks.commit();
    }

    //------------------------------METHOD FOR HANDLING EDITING REMARK LABELS----------------------

    public void transmitSelectedRemarkData( String remarkLabel, int x, int y ) {
        // The remark panel must already be open; the coordinates go through to the panel
        // unchanged.
        Fragment_EditingRemarkLabels inputEditedRemarkLabelView = ( Fragment_EditingRemarkLabels )
                fragmentManager.findFragmentByTag( "editing_remarks" );
        inputEditedRemarkLabelView.launchRemarkLabelInput(
                remarkLabel, x, y );
    }

    //------------------------------METHOD FOR HANDLING SYMBOLS EDITING----------------------------

    //asking the symbols editing fragment to close its working panel
    public void requestClosingSymbolsPanel() {
        // Like the other lookups, this needs the symbols panel open under its tag.
        Fragment_EditingSymbols symbolsFragmentView = ( Fragment_EditingSymbols )
                fragmentManager.findFragmentByTag( "editing_symbols" );
        symbolsFragmentView.removeSymbolsPanel();
    }

    //method for returning to Settings main view from a commited fragment
    public void returnToSettingsStandby( Fragment currFrag ) {
        // Removal works on the instance passed in, so any panel can close itself without knowing
        // its tag.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove( currFrag );
        transaction.commit();
        //showing toggle options
        settingsGeneralControls.setVisibility( View.VISIBLE );
    }

    //--------------------------LAUNCH AND CLOSE SOFTWARE GUIDE TO CUSTOMIZING--------------------------

    //launching popup window with software guide
    public void launchSettingsGenHelpView( View view ) {
        // Unlike the editing panels, help is added without hiding the general controls, so those
        // stay visible behind it.
        FragmentTransaction transactionTextHelpView = fragmentManager.beginTransaction();
        transactionTextHelpView.add( R.id.settings_fragments_container, Fragment_HelpView.openHelpView(
                "file:///android_asset/help_files/SettingsHelp_andr.html",
                "Customizing Working Tools Help" ),
                "help_fragment" );
        transactionTextHelpView.commit();

        //dismissing the hint label when the Help file is opened
        if ( fragmentManager.findFragmentByTag( "editing_symbols" ) != null ) {
            Fragment_EditingSymbols symbolsFragmentView = ( Fragment_EditingSymbols )
                    fragmentManager.findFragmentByTag( "editing_symbols" );
            symbolsFragmentView.dismissHintLabel();
        }
    }

    //method for closing the help view of this module
    public void closeHelpViewFragment( View view ) {
        FragmentTransaction transactionRemoveHelpView = fragmentManager.beginTransaction();
        // Expects the help panel to be open; it was added under the tag help_fragment by
        // launchSettingsGenHelpView.
        transactionRemoveHelpView.remove( fragmentManager.findFragmentByTag( "help_fragment" ) );
        transactionRemoveHelpView.commit();
    }

    //navigating up to the parent activity
    public void returnToMain( View view ) {
        // NavUtils goes to the parent activity declared for this one and ends this screen.
        NavUtils.navigateUpFromSameTask( this );
    }
}
