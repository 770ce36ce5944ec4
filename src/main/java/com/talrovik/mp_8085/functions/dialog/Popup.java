/*
 * Wraps an untitled Dialog built from R.layout.popup and exposes its views as public fields, so
 * callers can fill them in before calling show. Each setter makes its view visible as it sets it,
 * so a caller builds a dialog by calling only the setters it needs. Failures during construction
 * are swallowed and leave later fields null. The setters and show test for null, while dismiss
 * does not.
 */
package com.talrovik.mp_8085.functions.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovik.mp_8085.R;

public class Popup{
	
    public  Dialog popup ;
	
    public	TextView title , description ;
	
	public EditText input ;
	
	public CheckBox checkBox ;
	
	public Button ok, cancel  ;
	
	public ImageView error,warning,no_error;
	
	
	/**
	 * Codes for setStateIcon; each one reveals the icon that matches it.
	 */
	public static int ERROR = 1 , WARNING = 2, NO_ERROR = 3 ;
	
	public Popup( Context context ) {
		try {
		  popup = new Dialog( context );
		// requestFeature has to run before setContentView, because Android rejects feature
		// requests once content is set. A failure here is logged and building continues.
		try {
		Window win = popup.getWindow();
		if (win != null) {
            win.requestFeature(Window.FEATURE_NO_TITLE);
        }
		}catch(Exception e) {
			e.printStackTrace();
		}
			popup.setContentView(R.layout.popup);
			
			title=popup.findViewById(R.id.title);
			description=popup.findViewById(R.id.description);
			input=popup.findViewById(R.id.input);
			checkBox=popup.findViewById(R.id.checkBox);
			ok=popup.findViewById(R.id.ok);
			cancel=popup.findViewById(R.id.cancel);
			error=popup.findViewById(R.id.error);
			warning=popup.findViewById(R.id.warning);
			no_error=popup.findViewById(R.id.no_error);
			
			// A ready-made cancel action that callers can pass to setActionCancel. It only
			// dismisses the dialog and ignores any exception from doing so.
			CANCEL_DEFAULT = new View.OnClickListener(){
				public void onClick(View v) {
					try {
					popup.dismiss();
					}catch(Exception e) {}
				}
			} ;
			
		}catch(Exception e) {}
	}
	
	public void show(){
		if(popup!=null)
		popup.show();
	}
	
	public void dismiss(){
		popup.dismiss();
	}
	
	public void setTitle( String str ) {
		if(title!=null) {
		title.setVisibility(View.VISIBLE);		
		title.setText( str );
		}
	}
	
	public void setDescription( String text ) {
		if(description != null) {
			description.setVisibility(View.VISIBLE);
			description.setText(text);
		}
	}
	
	public void setInputHint(String text){
		if(input!=null) {
		input.setVisibility(View.VISIBLE);			
		input.setHint( text );
		}
		
	}
	
	public void setActionOk(String str , View.OnClickListener listener ) {
		if(ok !=null) {
		ok.setVisibility(View.VISIBLE);		
		ok.setText( str );
		ok.setOnClickListener(listener);
		}
	}
	
	public void setActionCancel(String str , View.OnClickListener listener ) {
		if(cancel !=null) {
			cancel.setVisibility(View.VISIBLE);
		cancel.setText( str );
		cancel.setOnClickListener(listener);
		}
	}
	
	public void setCheckBox(String str , boolean state ) {
		if(checkBox!=null) {
		checkBox.setVisibility(View.VISIBLE);
		checkBox.setText( str );
		checkBox.setChecked(state);
		}
	}
	
	/**
	 * Icons are only ever made visible here, so calling this twice with different codes leaves
	 * both icons showing. An unknown code does nothing.
	 */
	public void setStateIcon(int state) {
		if(state == ERROR ) {
			if(error!=null)
				error.setVisibility(View.VISIBLE);
			
		}else if(state == WARNING) {
			if(warning!=null)
			warning.setVisibility(View.VISIBLE);
		}else if(state ==  NO_ERROR){
			if(no_error!=null)
			no_error.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * Stays null if the constructor fails before it assigns this.
     */
    public View.OnClickListener CANCEL_DEFAULT ;

}
