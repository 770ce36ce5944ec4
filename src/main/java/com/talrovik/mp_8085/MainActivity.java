package com.talrovik.mp_8085;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.talrovik.mp_8085.functions.Settings;

import java.io.File;

/**
 * The launcher. Its buttons open the Library on one of its tabs, Settings and About.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Folders under the app's external storage: saved programs, the copied examples and
     * references, and data_path where IDEStat keeps the open tabs.
     */
    public static String save_path, example_path, reference, data_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        initPath(this);
    }

    /**
     * The example and reference folders are left for LibreryActivity, which copies the bundled
     * files when it creates them.
     */
    public static void initPath(Context context) {
        File root = context.getExternalFilesDir(null);
        save_path = new File(root, "Saved").getAbsolutePath();
        example_path = new File(root, "Examples").getAbsolutePath();
        reference = new File(root, "Reference").getAbsolutePath();
        data_path = new File(root, "data").getAbsolutePath();
        new File(save_path).mkdirs();
        new File(data_path).mkdirs();
    }

    /**
     * The button's tag is the Library tab to open: 0 Yours, 1 Examples, 2 Reference.
     */
    public void openLibrary(View view) {
        Intent intent = new Intent(this, LibreryActivity.class);
        intent.putExtra(getString(R.string.tab), Integer.parseInt(view.getTag().toString()));
        startActivity(intent);
    }

    public void openSettings(View view) {
        startActivity(new Intent(this, Settings.class));
    }

    public void openAbout(View view) {
        startActivity(new Intent(this, About.class));
    }
}
