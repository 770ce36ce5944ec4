/*
 * A Dialog subclass laid out from R.layout.warning whose look is chosen by a type code. setType
 * shows or hides the input, description and check box, and fills in a default title, text, hint
 * and button labels. Every overloaded constructor runs the base constructor first, then setType,
 * then any title, text or listeners, so values passed in replace the type's defaults. For
 * TYPE_EXECUTE_INPUT the title and status icon depend on the shared static load state in IDE.
 * Callers read the result through getInputData and isChecked.
 */
package com.talrovik.mp_8085.functions.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talrovik.mp_8085.R;
import com.talrovik.mp_8085.functions.IDE;

 class Warning extends Dialog{
	
	TextView title , context  ;
	
	Button ok, cancel ;
	
	EditText input ;
	
	CheckBox check_box ;
	
	public static final int TYPE_WARNING = 0, TYPE_UPDATE = 1 , TYPE_NOT_SAVE = 2,
	TYPE_SAVE_NEW = 3, TYPE_ASSEMBLE_INPUT = 4, TYPE_EXECUTE_INPUT = 5 , TYPE_TITLE_ONLY = 6 ;
	
	/**
	 * requestFeature must come before setContentView, because Android refuses feature requests
	 * after content is added.
	 */
	public Warning( Context cont ) {
		super(cont);
		Window win = getWindow();
		win.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.warning);
		title = findViewById(R.id.title);
		context = findViewById(R.id.description);
		ok = findViewById(R.id.ok);
		// The cancel button is the view with id ems.
		cancel = findViewById(R.id.ems);
		input = findViewById(R.id.input);
		check_box = findViewById(R.id.checkBox);
	}
	/**
	 * setTitle runs after setType, so for TYPE_UPDATE the given title replaces "File has
	 * Modified".
	 */
	public Warning( Context cont , int type ,String title ) {
		this(cont);
		setType(type);
		setTitle(title);
		
	}
	
	/**
	 * setHeads runs after setType, so the given strings replace both the type's default title and
	 * its description text.
	 */
	public Warning( Context cont , int type ,String title , String text ) {
		this(cont);
		setType(type);
		setHeads(title, text);
		
	}
	
	
	public Warning( Context cont , int type  ) {
		this(cont);
		setType(type);
		
	}
	
	/**
	 * Chains through the type constructor, so the type's layout is set before the buttons get
	 * their listeners.
	 */
	public Warning( Context cont , int type ,View.OnClickListener ok_click , View.OnClickListener cancel_click ) {
		this(cont,type);
		setListeners(ok_click, cancel_click);
	}
	
	public Warning( Context cont , int type ,View.OnClickListener ok_click , View.OnClickListener cancel_click , View.OnClickListener check_lis  ) {
		this(cont,type);
		setListeners(ok_click, cancel_click,check_lis);
	}
	
	public String getInputData(){
		return input.getText().toString();
	}
	
	public void setCheckListener( View.OnClickListener listener ) {
		check_box.setOnClickListener(listener);
	}
	
	/**
	 * Both listeners replace whatever the buttons had before; passing null leaves a button with no
	 * click action.
	 */
	public void setListeners( View.OnClickListener ok_click , View.OnClickListener cancel_click ) {
		setPositiveAction(ok_click);
		setNegativeAction(cancel_click);
	}
	
	public boolean isChecked() {
	return check_box.isChecked();
	}
	
	public void setListeners( View.OnClickListener ok_click , View.OnClickListener cancel_click , View.OnClickListener check_lis  ) {
		setPositiveAction(ok_click);
		setNegativeAction(cancel_click);
		
		setCheckListener(check_lis);
	}
	
	public void setPositiveAction( View.OnClickListener action ) {
		ok.setOnClickListener( action );
	}
	
	public void setNegativeAction(View.OnClickListener action){
		cancel.setOnClickListener( action );
	}
	
	public void setHeads( String Title , String Context ) {
		setTitle(Title);
		setContext(Context);
	}
	
	public void setTitle( String Title ) {
		title.setText(Title);
	}
	
	public void setContext( String Context ) {
		context.setText(Context);
	}
	
	/**
	 * Only touches the views that a type names, and the other views keep their earlier state.
	 * Calling setType twice can therefore leave settings from the first call. TYPE_WARNING sets no
	 * title or description and leaves them to setTitle or setHeads.
	 */
	public void setType( int type ) {
		switch( type ) {
		case TYPE_WARNING :	input.setVisibility(View.GONE);
		                    context.setVisibility(View.VISIBLE);
							ok.setText("OK");
							check_box.setVisibility(View.GONE);
							break;
		case TYPE_UPDATE :  title.setText("File has Modified");
		                    input.setVisibility(View.GONE);
							context.setVisibility(View.VISIBLE);
							context.setText("Do you want to update");
							ok.setText("Update");
							check_box.setVisibility(View.GONE);
							break;
		case TYPE_NOT_SAVE : title.setText("File is not saved");
							input.setVisibility(View.GONE);
							context.setVisibility(View.VISIBLE);
							context.setText("Do you want to save file");
							ok.setText("Save");
							check_box.setVisibility(View.GONE);
							break;
		case TYPE_SAVE_NEW : title.setText("Enter file name");
		                    input.setVisibility(View.VISIBLE);
							context.setVisibility(View.GONE);
							ok.setText("Save");
							input.setHint("File Name...");
							check_box.setVisibility(View.GONE);
							break;
		// Unlike the save types, this one leaves the check box's visibility as it was and only
		// relabels it "Don't ask again".
		case TYPE_ASSEMBLE_INPUT : title.setText("Enter Load Address");
		                    input.setVisibility(View.VISIBLE);
							context.setVisibility(View.GONE);
							ok.setText("Start");
							input.setHint("Start Address...");
							input.setGravity(Gravity.CENTER);
							check_box.setText("Don't ask again");
							break;
		// Sets no default title of its own. The title comes from IDE.LOAD below, or stays as set
		// earlier if LOAD matches none of the three states.
		case TYPE_EXECUTE_INPUT : 
		                    input.setVisibility(View.VISIBLE);
							context.setVisibility(View.GONE);
							ok.setText("Start");
							input.setHint("Start Address...");
							input.setGravity(Gravity.CENTER);
							check_box.setText("Don't ask again");
							// load state: 0 not loaded, 2 loaded with errors, 1 loaded
							if(IDE.LOAD == IDE.NOT_LOAD) {
							findViewById(R.id.warning).setVisibility(View.VISIBLE);
							title.setText("Please Load First");
							}else if(IDE.LOAD == IDE.ERROR) {
							findViewById(R.id.error).setVisibility(View.VISIBLE);
							title.setText("Loaded with errors");
							}else if(IDE.LOAD == IDE.LOADED) {
							findViewById(R.id.done).setVisibility(View.VISIBLE);
							title.setText("Enter Run Address");
							}
							break;
		// Hides the description with INVISIBLE rather than GONE, so its space stays in the layout.
		// It then falls through into the empty default.
		case TYPE_TITLE_ONLY : 
                             
		                     input.setVisibility(View.GONE);
							 context.setVisibility(View.INVISIBLE);
							 check_box.setVisibility(View.GONE);
							 ok.setText("OK");
							 cancel.setText("Cancel");
		default :
         
       }
}

    /**
     * Moves the cursor to the end of the new text; for example, "2000" puts it at offset 4.
     */
    public void setInput( String text ) {
		   input.setText(text);
		   input.setSelection(text.length());
	}
	
	/**
	 * Writes the value as lowercase hex with no prefix or padding. For example, 0x20A0 becomes
	 * "20a0" and the cursor lands at offset 4.
	 */
	public void setInput( int hex ) {
		   input.setText(Integer.toHexString(hex));
		   input.setSelection(Integer.toHexString(hex).length());
	}
	
	public void setOkText( String text ) {
		ok.setText( text );
	
	}
	
	public void setCancelText( String text ) {
		cancel.setText( text );
		
	}


}
