package com.talrovik.mp_8085.functions;

import android.app.Activity;
import android.os.Bundle;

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
}
