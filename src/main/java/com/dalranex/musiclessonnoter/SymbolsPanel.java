package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pop-up grid of graphic symbol images read from the app's external "Graphic Symbols" folder, plus
 * a close button. The editing flag picks which activity receives the clicks.
 */
public class SymbolsPanel extends RelativeLayout {
    private Context context;
    private float pixelDensity;
    private boolean editing, soundEffectsON;

    // Constructor:
    public SymbolsPanel(Context context, boolean editing) {
        super(context);

        this.context = context;
        // When editing is false the context must be an Activity_Lesson_Practice, and when true an
        // Activity_CustomSettings, because the click listeners cast it to one of these.
        this.editing = editing;

        // Recall the screen metrics:
        SharedPreferences savedMetrics = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        // Density defaults to 1 when no metrics were saved, so every size below falls back to the
        // unscaled numbers.
        pixelDensity = savedMetrics.getFloat("PixelDensity", 1);

        // Recall options from the shared preferences:
        SharedPreferences options = context.getSharedPreferences("com.dalranex.musiclessonnoter.APPLICATION_TOGGLE_OPTIONS", Context.MODE_PRIVATE);
        soundEffectsON = options.getBoolean("SoundEffects", true);

        // Initialize the symbols_panel:
        init();

        // Render the components of the symbols_panel:
        renderSymbolsTemplates();
        renderCloseButton();
    }

    private void init() {
        // Set the size of the symbols_panel:
        LayoutParams panelParams = new LayoutParams((int) (600*pixelDensity), (int) (400*pixelDensity));
        // The panel is 600 by 400 units scaled by density, so a density of 2 gives 1200 by 800
        // pixels.
        this.setLayoutParams(panelParams);
        // Set the image of the symbols_panel:
        this.setBackgroundResource(R.drawable.symbols_panel);
        // Set preventing the click events from propagating through:
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing but prevent the click events from propagating through the SymbolsPanel
            }
        });
    }

    private void renderSymbolsTemplates() {
        // Recall the symbols names and paths:
        File symbolsDirectory = new File(context.getExternalFilesDir(null), "Graphic Symbols");
        String[] symbolFileNames = symbolsDirectory.list();
        // list() keeps no order, so the names are sorted; each tile's id is its position in that order.
        Arrays.sort(symbolFileNames);
        final int symbols_count = symbolFileNames.length;
        ArrayList<String> symbolsPaths = new ArrayList<>();
        for (int z=0; z<symbols_count; z++) {
            symbolsPaths.add(symbolsDirectory.getAbsolutePath() + "/" + symbolFileNames[z]);
        }
        // The pixel dimensions to add to locate each symbol:
        float columnStep = 92*pixelDensity;
        float rowStep = 70*pixelDensity;

        // Fill the symbols_panel with the symbols:
        for (int z = 0; z < symbols_count; z++) {
            // The x-position of the symbol:
            float x = 36*pixelDensity + (z%6)*columnStep;
            // The y-position of the symbol:
            float y = 50*pixelDensity + (z/6)*rowStep;
            // Create a mini-panel to hold the symbol:
            ImageView symbolContainer = new ImageView(context);
            // Initialize the size of the mini-panel:
            ViewGroup.LayoutParams panelParams = new ViewGroup.LayoutParams((int) (70*pixelDensity), (int) (30*pixelDensity));
            // Transform the properties of the mini-panel:
            symbolContainer.setLayoutParams(panelParams);
            symbolContainer.setX(x);
            symbolContainer.setY(y);
            // The id is the file's index and is passed on as the symbol code, so a change in file
            // order changes what each tile means.
            symbolContainer.setId(z);
            symbolContainer.setBackgroundColor(0xFFFFFFFF);
            // Load the symbol template into the mini-panel:
            Bitmap symbolImage = BitmapFactory.decodeFile(symbolsPaths.get(z));
            symbolContainer.setImageBitmap(symbolImage);
            // Render the symbol:
            this.addView(symbolContainer);
            // Set the listener to pass the symbol information code once it is clicked:
            symbolContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (soundEffectsON) {
                        // Each click creates a new player that releases itself when done, so quick
                        // repeated clicks play overlapping sounds.
                        MediaPlayer SFXPlayer = MediaPlayer.create(context, R.raw.click);
                        SFXPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        SFXPlayer.start();
                    }

                    if (editing == false) {
                        ((Activity_Lesson_Practice)context).transmitSelectedSymbolInfo(v.getId());
                    }
                    else {
                        ((Activity_CustomSettings)context).transmitSelectedSymbolIndex(v.getId());
                    }
                }
            });
        }
    }

    private void renderCloseButton() {
        // Create a container to hold the button:
        ImageView closeButton = new ImageView(context);
        // Initialize the size of the closeButton:
        ViewGroup.LayoutParams closeButtonParams = new ViewGroup.LayoutParams((int) (40*pixelDensity), (int) (40*pixelDensity));
        // Transform the properties of the closeButton:
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setImageResource(R.drawable.panel_close_btn_img);
        // 556 + 40 = 596, so the close button ends just inside the 600-wide panel.
        closeButton.setX(556*pixelDensity);
        closeButton.setY(2*pixelDensity);
        // Render the closeButton:
        this.addView(closeButton);
        // Set the CloseButton listener:
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editing == false) {
                    ((Activity_Lesson_Practice)context).requestClosingPanels();
                }
                else {
                    ((Activity_CustomSettings)context).requestClosingSymbolsPanel();
                }
            }
        });
    }
}
