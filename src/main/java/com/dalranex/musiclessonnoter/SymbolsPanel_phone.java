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
 * Phone-sized version of SymbolsPanel, with four columns, smaller tiles and two of the listed
 * files left out.
 */
public class SymbolsPanel_phone extends RelativeLayout {
    private Context context;
    private float pixelDensity;
    private boolean editing, soundEffectsON;

    // Constructor:
    public SymbolsPanel_phone(Context context, boolean editing) {
        super(context);

        this.context = context;
        this.editing = editing;

        // Recall the screen metrics:
        SharedPreferences savedMetrics = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        // Density defaults to 1 when no metrics were saved.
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
        LayoutParams panelParams = new LayoutParams((int) (320*pixelDensity), (int) (380*pixelDensity));
        // The panel is 320 by 380 units scaled by density, taller than it is wide to suit a
        // portrait screen.
        this.setLayoutParams(panelParams);
        // Set the image of the symbols_panel:
        this.setBackgroundResource(R.drawable.symbols_panel_ph);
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
        // In name order, as every reader of a symbol index lists them; list() keeps no order.
        Arrays.sort(symbolFileNames);
        int symbols_count = symbolFileNames.length;
        ArrayList<String> symbolsPaths = new ArrayList<>();
        for (int z=0; z<symbols_count; z++) {
            // Files at positions 20 and 25 of the sorted listing are skipped, so the grid holds two
            // fewer tiles than there are files.
            if (z != 20 && z != 25) {
                symbolsPaths.add(symbolsDirectory.getAbsolutePath() + "/" + symbolFileNames[z]);
            }
        }
        // The pixel dimensions to add to locate each symbol:
        float columnStep = 74*pixelDensity;
        // Four columns, with steps of 74 across and 46 down. For example, tile 5 is column 1, row
        // 1, so x = 19 + 74 = 93 and y = 46 + 46 = 92 before scaling.
        float rowStep = 46*pixelDensity;

        // Fill the symbols_panel with the symbols:
        for (int z = 0; z < symbolsPaths.size(); z++) {
            // The x-position of the symbol:
            float x = 19*pixelDensity + (z%4)*columnStep;
            // The y-position of the symbol:
            float y = 46*pixelDensity + (z/4)*rowStep;
            // Create a mini-panel to hold the symbol:
            ImageView symbolContainer = new ImageView(context);
            // Initialize the size of the mini-panel:
            ViewGroup.LayoutParams panelParams = new ViewGroup.LayoutParams((int) (60*pixelDensity), (int) (26*pixelDensity));
            // Transform the properties of the mini-panel:
            symbolContainer.setLayoutParams(panelParams);
            symbolContainer.setX(x);
            symbolContainer.setY(y);
            // Assign the symbol id (skipping the indices of the left-out symbols):
            if (z < 20) {
                symbolContainer.setId(z);
            }
            else if (z < 24) {
                symbolContainer.setId(z+1);
            }
            else {
                symbolContainer.setId(z+2);
            }
            // Transform the properties of the mini-panel:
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
                        // Each click creates a new player that releases itself when done.
                        MediaPlayer SFXPlayer = MediaPlayer.create(context, R.raw.click);
                        SFXPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        SFXPlayer.start();
                    }

                    // The id sent is the file index, not the tile position.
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
        // 280 + 40 = 320, so the close button lines up with the right edge of the panel.
        closeButton.setX(280*pixelDensity);
        closeButton.setY(0);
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
