/*
 * Reads the saved remarks list from the app's external files directory and lays each remark out as
 * a RemarkLabel, with thin blue dividers between rows. The rows are spaced more tightly on phones
 * than on tablets. A tapped label calls back into the hosting activity: the practice screen gets
 * the label text, and the custom settings screen gets the full stored string. Each call also
 * passes the label's position in the window.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

//The scroll view takes a single child, so the remarks are laid out in this relative layout rather than in the panel itself.
public class RemarksScrollerContentContainer extends RelativeLayout {
    private Context context;
    private float pixelDensity;
    private boolean isPhone,soundEffectsON, editing;
    private int remarksColor;

    public RemarksScrollerContentContainer(Context context, int remarksColor, boolean editing) {
        super(context);
        this.context = context;
        this.editing = editing;
        this.remarksColor = remarksColor;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        isPhone = sharedPreferences.getBoolean("DeviceType", false);
        pixelDensity = sharedPreferences.getFloat("PixelDensity", 1.0f);
        soundEffectsON = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE)
                .getBoolean("SoundEffects", true);
        if (!isPhone) setLayoutParams(new LayoutParams((int) (260 * pixelDensity), (int) (640 * pixelDensity)));
        else setLayoutParams(new LayoutParams((int) (220 * pixelDensity), (int) (640 * pixelDensity)));
        renderRemarksTable();
    }

    private void renderRemarksTable() {
        File directory = new File(context.getExternalFilesDir(null), "Remarks List");
        File file = new File(directory, "RemarksArrayList");
        //Deserializing the array list
        ArrayList<String> remarksArrayList = new ArrayList<>();
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            // Deserialisation only resolves ArrayList and String; any other class in the stream
            // throws InvalidClassException.
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!name.equals(ArrayList.class.getName()) && !name.equals(String.class.getName())) {
                        throw new InvalidClassException(name, "Unexpected class in the remarks list");
                    }
                    return super.resolveClass(desc);
                }
            };
            // remarksArrayList is replaced only when the read succeeds.
            remarksArrayList = (ArrayList<String>) objectInputStream.readObject();
            objectInputStream.close();
        } catch (Exception e) {
            // A missing file, a rejected class or any other read error leaves the list empty, so
            // no rows are drawn.
            e.printStackTrace();
        }
        //Rendering the table of the remarks
        View divider;
        float labelY = 10 * pixelDensity;
        for (int i = 0; i < remarksArrayList.size(); i++) {
            // For n remarks, n − 1 dividers are drawn.
            if (i < remarksArrayList.size() - 1) {//No need to add divider after the last item
                divider = new View(context);
                divider.setLayoutParams(new ViewGroup.LayoutParams((int) (260 * pixelDensity), (int) (1 * pixelDensity)));
                // On a tablet the first label is at 10 dp and its divider at 46 dp, with the next
                // label at 50 dp. On a phone the divider falls at 40 dp, the same height as the
                // next label's top.
                if (isPhone) divider.setY(labelY + (30 * pixelDensity));
                else divider.setY(labelY + (36 * pixelDensity));
                divider.setBackgroundColor(0xFF004488);
                addView(divider);
            }
            final String completeStr = remarksArrayList.get(i);
            // Every stored string must have at least three characters, since the first three are
            // dropped for display; a shorter string throws here.
            final String labelStr = remarksArrayList.get(i).substring(3);
            RemarkLabel remarkLabel = new RemarkLabel(context, labelStr, remarksColor);
            remarkLabel.setX(10 * pixelDensity);
            remarkLabel.setY(labelY);
            addView(remarkLabel);
            if (isPhone) labelY += (30 * pixelDensity);
            else labelY += (40 * pixelDensity);
            remarkLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Location of the tapped label in the window
                    int[] viewLocation = new int[2];
                    v.getLocationInWindow(viewLocation);
                    int viewX = viewLocation[0], viewY = viewLocation[1];
                    if (!editing) {//Called from ActivityLessonPractice
                        ((Activity_Lesson_Practice) context).transmitSelectedRemarkDataForPresenting(labelStr, viewX, viewY);
                    } else {//Called from ActivityCustomSettings
                        // Only the settings screen gets the 8 dp downward shift, and it receives
                        // the whole stored string rather than the trimmed label.
                        viewY += (int) (8 * pixelDensity);
                        ((Activity_CustomSettings) context).transmitSelectedRemarkData(completeStr, viewX, viewY);
                    }
                }
            });
        }
    }
}
