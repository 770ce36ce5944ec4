package com.talrovik.mp_8085.functions;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.talrovik.mp_8085.R;

/**
 * Shows the settings layout and nothing else.
 */
public class Settings extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
    }

    /**
     * Named by the settings layout. It edits the default preferences that IDEActivity and IDE
     * read: vibrate and font_size.
     */
    public static class Preferences extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
