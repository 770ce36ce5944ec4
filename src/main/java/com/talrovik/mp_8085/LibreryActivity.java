/*
 * Library screen with three tabs backed by MiddleTabAdapter in a ViewPager, shown only once
 * external-storage write permission is granted. Without the permission it asks for it on Android M
 * and later and shows a layout whose reload button runs init again. With the permission it links
 * the pager and the action-bar tabs in both directions, makes the floating button open IDEActivity
 * for a new file, and copies the bundled reference and example programs from string arrays into
 * folders. The copy runs on the first init that gets past the permission check.
 */
package com.talrovik.mp_8085;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.talrovik.mp_8085.BasicView.IntermediateView.MiddleTabAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LibreryActivity extends AppCompatActivity implements ActionBar.TabListener {

    ViewPager mViewPager;

    public static final String[] titles = {"Yours", "Examples", "Reference"};
    MiddleTabAdapter adapter;
    int item = 0;
    /**
     * Cleared by setUpFile, so repeated init calls from reload or the permission result do not
     * copy the files again.
     */
    boolean not_saved=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init(){
        // On versions below M no request is made, so the check only passes again when reload runs
        // init after the permission is granted elsewhere.
        if(ActivityCompat.checkSelfPermission(LibreryActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},123);
            }
            setContentView(R.layout.no_permission);

            ImageButton reload = findViewById(R.id.reload);

            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    init();
                }
            });

            // Returning leaves tab setup and the file copy for a later init that passes the check.
            return;
        }

        setContentView(R.layout.middle_view);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToNext = new Intent(LibreryActivity.this, IDEActivity.class);
                goToNext.putExtra(getString(R.string.is_empty), true);
                goToNext.putExtra(getString(R.string.read_flag), true);
                goToNext.putExtra(getString(R.string.title), "New File");
                goToNext.putExtra("new", true);
                startActivity(goToNext);
            }
        });

        final ActionBar actionBar = getSupportActionBar();
        mViewPager = findViewById(R.id.pager);
        adapter = new MiddleTabAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        Intent intent = getIntent();
        // The starting tab comes from the tab extra and defaults to 0, the first tab.
        item = intent.getIntExtra(getString(R.string.tab), 0);
        mViewPager.setCurrentItem(item);
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);

            // Swipes select the matching tab here, and taps move the pager in onTabSelected, so
            // both always show the same page.
            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    actionBar.setSelectedNavigationItem(position);
                }
            });
            for (int i = 0; i < adapter.getCount(); i++) {
                actionBar.addTab(
                        actionBar.newTab()
                                .setText(adapter.getPageTitle(i))
                                .setTabListener(this));
            }
            actionBar.setSelectedNavigationItem(item);
        }

        if(not_saved)
            setUpFile();
    }

    /**
     * Each string array holds alternating names and contents, so six entries make three .asm
     * files. A missing folder is created and filled. An existing folder is rewritten only when its
     * file count differs from half the array length, e.g. three files against eight entries. A
     * count that matches leaves changed contents untouched.
     */
    public void setUpFile(){
        try {
            // Sets MainActivity.reference and MainActivity.example_path, which are read just
            // below.
            MainActivity.initPath(this);
            String[] refs = getResources().getStringArray(R.array.ref);
            String[] examples = getResources().getStringArray(R.array.example);
            File ref = new File(MainActivity.reference);
            File example = new File(MainActivity.example_path);

            if(!ref.exists()) {
                boolean success = ref.mkdirs();
                // mkdirs also returns false if the folder appeared meanwhile, so it stops only
                // when the folder is still absent.
                if (!success && !ref.exists()) {
                    return;
                }

                for(int i=0;i<refs.length;i+=2){
                    writeTo(ref, refs[i], refs[i+1]);
                }
            }else{
                File[] list = ref.listFiles();
                if(list!=null) {
                    if (list.length * 2 != refs.length) {
                        for (File file : list)
                            file.delete();
                        for(int i=0;i<refs.length;i+=2){
                            writeTo(ref, refs[i], refs[i+1]);
                        }
                    }
                }
            }

            if(!example.exists()) {
                boolean success = example.mkdirs();
                if (!success && !example.exists()) {
                    return;
                }

                for(int i=0;i<examples.length;i+=2){
                    writeTo(example, examples[i], examples[i+1]);
                }
            }else{
                File[] list = example.listFiles();
                if(list!=null) {
                    if (list.length * 2 != examples.length) {
                        for (File file : list)
                            file.delete();
                        for(int i=0;i<examples.length;i+=2){
                            writeTo(example,examples[i], examples[i+1]);
                        }
                    }
                }
            }

        }catch (Exception e){}
        // Reached even when the copy failed partway, so it is not retried in this activity. A folder
        // that could not be made returns before this, so the copy is tried again on the next init.
        not_saved=false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 123 with a granted result reruns init; otherwise the no-permission layout
        // stays up and a toast explains why.
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            init();
        } else {
            Toast.makeText(LibreryActivity.this, "You have to allow Permission", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction arg1) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction arg1) {
    }

    /**
     * Logs each element of an array, or else the object itself, under one tag.
     */
    public void d(Object s){
        if (s instanceof Object[]){
            Object[] array = (Object[]) s;
            for(Object ss: array)
                Log.d("8085_permission",ss.toString());
        }else{
            Log.d("8085_permission",s.toString());
        }
    }

    /**
     * The file is name plus .asm inside dir. FileWriter without append mode replaces any earlier
     * contents. An IOException is logged and not thrown, so one failed file does not stop the
     * loops in setUpFile.
     */
    public static void writeTo(File dir, String name, String data){
        File file = new File(dir,name+".asm");

        try {
            if(!file.exists()){
                file.createNewFile();
            }
            try (FileWriter fileWriter = new FileWriter(file)) {
                fileWriter.append(data);
                fileWriter.flush();
            }
        }catch (IOException e){
            Log.d("IDEAct", e.getMessage());
        }
    }

}
