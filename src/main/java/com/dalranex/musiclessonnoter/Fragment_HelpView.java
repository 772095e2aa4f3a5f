/*
 * Shows a help page. The static factory stores the page location and the subject in the fragment's
 * arguments Bundle, and onCreate copies them into fields. onCreateView then loads the location
 * into a WebView and shows the subject as its heading. Instances come from the factory, because
 * onCreate expects the arguments Bundle to be set.
 */
package com.dalranex.musiclessonnoter;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows a help page in a WebView under a subject heading.
 * */
public class Fragment_HelpView extends Fragment {

    private ViewGroup fragmentViewContainer;
    private Context context;

    private String helpFilePath;
    private String helpFileSubject;

    /**
     * The factory writes both arguments under these keys and onCreate reads them back, so both
     * sides share these constants.
     */
    private static final String HELP_FILE_URI = "com.dalranex.musiclessonnoter.help_file_uri";
    private static final String HELP_FILE_SUBJECT = "com.dalranex.musiclessonnoter.help_file_subject";

    public static Fragment_HelpView openHelpView (String filePath, String subject) {
    //creates the help fragment with the page location and subject as arguments

        Fragment_HelpView helpViewFrgm = new Fragment_HelpView();
        Bundle arguments = new Bundle();
        arguments.putString(HELP_FILE_URI, filePath);
        arguments.putString(HELP_FILE_SUBJECT, subject);
        // The framework keeps the arguments and restores them when it re-creates the fragment,
        // which constructor parameters would not survive.
        helpViewFrgm.setArguments(arguments);

        return helpViewFrgm;
    }



    @Override
    public void onCreate (Bundle savedState) {
        super.onCreate(savedState);

        helpFilePath = getArguments().getString(HELP_FILE_URI);
        helpFileSubject = getArguments().getString(HELP_FILE_SUBJECT);

        context = getActivity();

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentViewContainer = (ViewGroup)inflater.inflate(R.layout.frgm_helpview, container, false);

        WebView helpBody = fragmentViewContainer.findViewById(R.id.context_helpview);
        // The path goes to loadUrl unchanged, so it must be a URL the WebView can load.
        helpBody.loadUrl(helpFilePath);

        TextView subjectView = fragmentViewContainer.findViewById(R.id.help_subject);
        subjectView.setText(helpFileSubject);

        return fragmentViewContainer;
    }
}
