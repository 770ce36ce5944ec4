/*
 * Shows the about screen with up navigation in the action bar and handles three taps from its
 * layout. Each tap starts an external activity: an email composer addressed to a string-resource
 * address, or a browser on a link from string resources. A short toast appears if starting the
 * activity throws.
 */
package com.talrovik.mp_8085;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

public class About extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void launchFeedbackEmail(View view) {
        // ACTION_SENDTO with a mailto URI limits the choices to apps that handle email addresses,
        // with the subject and body filled in.
        Intent email = new Intent(Intent.ACTION_SENDTO);
        String uriText = "mailto:" + getString(R.string.gmail);
        email.setData(Uri.parse(uriText));
        email.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        email.putExtra(Intent.EXTRA_TEXT, "Your feedback!");
        try {
            startActivity(Intent.createChooser(email, "Send mail using..."));
        } catch (Exception e) {
            Toast.makeText(About.this, "Sorry, unable to connect", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The facebook and twitter handlers differ only in which string resource supplies the link.
     */
    public void launchFacebook(View view) {
        String facebook_url = getString(R.string.facebook);
        Uri uri = Uri.parse(facebook_url);
        Intent openInBrowser = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(openInBrowser);
        } catch (Exception e) {
            Toast.makeText(About.this, "Sorry, unable to connect", Toast.LENGTH_SHORT).show();
        }
    }

    public void launchTwitter(View view) {
        String twitter_url = getString(R.string.twitter);
        Uri uri = Uri.parse(twitter_url);
        Intent openInBrowser = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(openInBrowser);
        } catch (Exception e) {
            Toast.makeText(About.this, "Sorry, unable to connect", Toast.LENGTH_SHORT).show();
        }
    }
}
