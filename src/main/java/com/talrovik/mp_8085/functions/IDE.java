/*
 * Backs one assembly-editor tab. The consol text area holds the program. An assistant panel builds
 * an instruction from a command list, operand lists and a hex keypad, and inserts it as a new
 * line. Background tasks recolor pattern matches and work out what the suggestion bar shows at the
 * caret. Load and run buttons ask for a hex address, store it in the activity's preferences and
 * pass the text to the activity. Files are stored as name + ".asm" under saved_url, and is_saved
 * and is_modified decide which save, update, close or open prompt appears.
 */
package com.talrovik.mp_8085.functions;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Fentato.Processor.Assembler.Assembler;
import com.Fentato.Processor.Assembler.Engine.data.data;
import com.Fentato.Processor2.Core;
import com.talrovik.mp_8085.IDEActivity;
import com.talrovik.mp_8085.MainActivity;
import com.talrovik.mp_8085.R;
import com.talrovik.mp_8085.functions.assistant.AssistantData;
import com.talrovik.mp_8085.functions.assistant.ListAdapter;
import com.talrovik.mp_8085.functions.dialog.Popup;
import com.talrovik.mp_8085.functions.open_manager.IDEOpenAdapter;
import com.talrovik.mp_8085.recomander.CenterLayoutManager;
import com.talrovik.mp_8085.recomander.RecomAdapter;
import com.talrovik.mp_8085.recomander.Recomander;
import com.talrovik.mp_8085.recomander.TokenList;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Each instance is one editor tab. The activity set in the constructors, and again in
 * onCreateView, is cast to IDEActivity, which supplies core, preferences, drawer3 and the load and
 * run calls.
 */
public class IDE extends Tab{
    Core core;
    /**
     * LOAD is static, so a single value is shared by every IDE instance in the process, and it
     * starts at NOT_LOAD.
     */
    public static final int ERROR = 2;
    public static final int LOADED = 1;
    public static final int NOT_LOAD = 0;
    public static int LOAD = NOT_LOAD;
    public boolean is_modified = false; //if user modified the content
    public boolean is_saved = false; //if file content is already saved the it returns true
    public String saved_url = ""; //the URL where file is saved
    public String saved_name = ""; //the name of saved file
    /**
     * initialize() sets this to the negation of the prompt_load preference, and getBackUpData
     * carries it across a restore.
     */
    boolean is_fixed_assemble = false; //for saving load address
    /**
     * Both addresses default to 0x8000. initialize() replaces them with the load_value and
     * run_value preferences, and the address prompts write them back after a valid entry.
     */
    int fixed_assemble_address = 0x8000; //for saving load address
    boolean is_fixed_run =false; //for saving run address
    int fixed_run_address = 0x8000; //for saving run address
    boolean new_file_flag = false; //if start new file
    /**
     * Each flag is true while a SuggestionProvider or Highlighter it started is running. The next
     * edit cancels that task before starting another, and the task clears its flag in
     * onPostExecute.
     */
    boolean suggestion = false;
    boolean highlight = false;
    public LineText consol;
    /**
     * Holds the foreground spans found at the character just before the caret. A non-empty result
     * makes SuggestionProvider skip lexing for that run.
     */
    ForegroundColorSpan [] span;
    SuggestionProvider suggestionProvider;
    LinearLayout root;
    CardView suggest;
    /**
     * The Editable of consol. It is taken again in onCreateView and open(), and SuggestionProvider
     * queries spans on it.
     */
    Editable editable;
    Highlighter highlighter;
    /**
     * Index the suggestion bar scrolls to. It is taken from Recomander.DATA_MAP when a typed data
     * token is being replaced, and is otherwise reset to 0.
     */
    int pos = 0;
    RecomAdapter adapter;
    RecyclerView recom;
    /**
     * Results of the last SuggestionProvider run. START and END are the typed token's range in the
     * whole text when REPLACE is set, POS is the caret offset, PRESENT_STAT is the input kind from
     * Recomander.INPUT_TYPE, and SPACE means the caret is at the end of its line.
     */
    public boolean SPACE = false;
    public boolean REPLACE = false;
    public int START = 0;
    public int END = 0;
    public int POS = 0;
    public int PRESENT_STAT = 0;
    View rootView;
    FloatingActionButton compile, run;
    Intent intent;
    public RecyclerView cmd_list, op1_list, op2_list;
    public LinearLayout assistant;
    public TextView cmd, arg1, arg2;
    /**
     * arg is the operand the keypad edits, 1 or 2. arg1_len and arg2_len are how many hex digits
     * that operand keeps, 0 for register operands. current_arg_stat is the form code of the chosen
     * command, and arg1_en and arg2_en say whether each operand accepts keypad digits.
     */
    public int arg = 1;
    public int arg1_len = 2, arg2_len = 2;
    public int current_arg_stat = 5;
    public boolean arg1_en = true;
    public boolean arg2_en = false;
    public Button insert;
    LinearLayout numpad;
    Button insert_button, remove_button;
    public FloatingActionButton assis_close, assis_open;
    public RelativeLayout recom_view;
    /**
     * Chooses between the assistant panel and the suggestion bar. IDEStat stores it, so the choice
     * is kept when the view is created again.
     */
    public boolean assis_visible = true;
    /**
     * setStat fills these before the view exists. onCreateView writes stat_data into consol when
     * stat is true, and getStat returns this_stat while consol is still null.
     */
    public String stat_data = "";
    public boolean stat = false;
    IDEStat this_stat;

    interface OnSave{void onSave();}
    /**
     * Callback run after a save, update or close prompt finishes. It chains the follow-up step: a
     * new file, closing the tab, opening a file or finishing the activity.
     */
    interface OnClose{void action();}

    /**
     * Any exception from the cast is ignored here, because onCreateView assigns activity again
     * from getActivity() before using it.
     */
    public IDE(){
        stat = false;
        try {
            activity = (IDEActivity) getActivity();
        }catch (Exception e){}
    }

    /**
     * Hands the activity and title to Tab. With stat false, onCreateView starts from empty text
     * unless setStat is called first.
     */
    public IDE(IDEActivity activity, String title){
        super(activity, title);
        stat = false;
    }

    public void init(){
        init(null);
    }

    /**
     * Only stores the intent. initialize(), run from onCreateView, reads its extras to open a file
     * and then clears the field, so this must happen before the view is created to have any
     * effect.
     */
    public void init(Intent intent){
        this.intent = intent;
        Log.d("***", "IS_SAVED is modified from IDE() of ");
    }

    /**
     * Binds every view and wires all listeners, then runs initialize(), which may load a file into
     * consol. It must therefore come after consol and editable are set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ide, container, false);
        activity = (IDEActivity) getActivity();
        core = activity.core;
        recom_view = rootView.findViewById(R.id.recom_view);
        assistant = rootView.findViewById(R.id.assistant);
        assis_open = rootView.findViewById(R.id.assis_open);
        assis_close = rootView.findViewById(R.id.assis_close);
        // The assistant panel and the suggestion bar share one area. Only one of them is shown,
        // chosen by assis_visible, and the close and open buttons switch it.
        if(assis_visible){
            assistant.setVisibility(View.VISIBLE);
            recom_view.setVisibility(View.GONE);
        }
        else {
            assistant.setVisibility(View.GONE);
            recom_view.setVisibility(View.VISIBLE);
        }

        run = rootView.findViewById(R.id.run_fab);
        compile = rootView.findViewById(R.id.load_fab);
        consol = rootView.findViewById(R.id.consol);
        // Puts back text from a setStat snapshot. The Highlighter started next then colors
        // whatever text is present.
        if(stat)consol.setText(stat_data);
        new Highlighter().execute();
        root = rootView.findViewById(R.id.root);
        suggest = rootView.findViewById(R.id.suggest);
        recom = rootView.findViewById(R.id.recom); //suggestion list
        cmd = rootView.findViewById(R.id.cmd);
        arg1 = rootView.findViewById(R.id.op1);
        arg2 = rootView.findViewById(R.id.op2);
        cmd_list = rootView.findViewById(R.id.cmd_list);
        op1_list = rootView.findViewById(R.id.arg_1_list);
        op2_list = rootView.findViewById(R.id.arg_2_list);
        insert_button = rootView.findViewById(R.id.insert);
        remove_button = rootView.findViewById(R.id.remove);
        numpad = rootView.findViewById(R.id.numpad);

        // Builds the instruction from the command, then " " plus operand 1 and ", " plus operand 2
        // when each view is visible. For example, MVI with B and 05H gives "MVI B, 05H".
        insert_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = consol.getText().toString();
                String insert = (String)cmd.getText();
                if(arg1.getVisibility() == View.VISIBLE){
                    insert += " " + arg1.getText();
                }
                if(arg2.getVisibility() == View.VISIBLE){
                    insert += ", " + arg2.getText();
                }
                if(str.length() == 0){
                    consol.setText(insert);
                    consol.setSelection(insert.length());
                }
                else{
                    // Adds a new line after the caret's line. Stepping back one character means a
                    // caret just after a newline counts as being on the line above. For "MOV
                    // A,B\nHLT" with the caret at 3 or at 8, position stops at the newline at 7,
                    // the text becomes "MOV A,B\nNEW\nHLT", and the caret lands at the end of the
                    // inserted line.
                    int position = consol.getSelectionStart();
                    if(position > 0){
                        position--;
                    } else position = 0;
                    while(position < str.length() && str.charAt(position)!='\n'){
                        position++;
                    }
                    int sel = position + insert.length() + 1;
                    str = str.substring(0, position) + "\n" + insert + str.substring(position);
                    consol.setText(str);
                    consol.setSelection(sel);
                }
            }
        });

        // Deletes the caret's line together with the newline before it. For "MOV A,B\nHLT\nNOP"
        // with the caret at 10, position walks back to 7 and position2 forward to 11, which leaves
        // "MOV A,B\nNOP". On the first line position stops at 0, so that line's text goes but the
        // newline after it stays.
        remove_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String str = consol.getText().toString();
                    if(str.length() > 0){
                        int start = consol.getSelectionStart();
                        int position = (start>0)?(start-1):0;
                        while(position > 0 && str.charAt(position)!='\n'){
                            position--;
                        }
                        int position2 = start;
                        while(position2 < str.length() && str.charAt(position2)!='\n'){
                            position2++;
                        }
                        str = str.substring(0, position) + str.substring(position2);
                        consol.setText(str);
                        consol.setSelection(position);
                    }
                }catch (Exception e){}

            }
        });

        // Picking an item in either operand list copies its text into the matching operand view.
        // The command listener below changes these adapters' types to change what they offer.
        ListAdapter op1 = new ListAdapter(ListAdapter.TYPE_OP_R, new ListAdapter.OnClick() {
            @Override
            public void onClick(View view, int position) {
                arg1.setText(((TextView)view).getText());
            }
        });

        ListAdapter op2 = new ListAdapter(ListAdapter.TYPE_OP_RP, new ListAdapter.OnClick() {
            @Override
            public void onClick(View view, int position) {
                arg2.setText(((TextView)view).getText());
            }
        });

        cmd_list.setLayoutManager(new LinearLayoutManager(activity));
        // Sets the command and reconfigures the operand views from AssistantData.arg_type. Default
        // operand text is written only when the form code changes (is_diff), so picking another
        // command of the same form keeps the operands already entered.
        cmd_list.setAdapter(new ListAdapter(ListAdapter.TYPE_CMD, new ListAdapter.OnClick() {
            @Override
            public void onClick(View view, int position) {
                cmd.setText(AssistantData.cmd[position]);
                boolean is_diff = (current_arg_stat != AssistantData.arg_type[position]);
                current_arg_stat = AssistantData.arg_type[position];
                //1-r, 2-r r, 3-rp, 4-r data8, 5-data8, 6-data16, 7-r data16, 8-rp data16, 9-none, 10-rst, 11-rp2, 12-rp3
                switch (AssistantData.arg_type[position]){
                    case 11:
                        op1.setType(ListAdapter.TYPE_OP_RP2);
                        // With both enable flags false, onKey ignores the keypad, and arg is left
                        // as it was.
                        arg1_en = false;
                        arg2_en = false;
                        arg1_len = 0;
                        arg2_len = 0;
                        op1_list.setVisibility(View.VISIBLE);
                        op2_list.setVisibility(View.INVISIBLE);
                        if(is_diff)arg1.setText("BC");
                        arg1.setVisibility(View.VISIBLE);
                        arg2.setVisibility(View.INVISIBLE);
                        numpad.setVisibility(View.INVISIBLE);
                        break;
                    case 12:
                        op1.setType(ListAdapter.TYPE_OP_RP3);
                        arg1_en = false;
                        arg2_en = false;
                        arg1_len = 0;
                        arg2_len = 0;
                        op1_list.setVisibility(View.VISIBLE);
                        op2_list.setVisibility(View.INVISIBLE);
                        if(is_diff)arg1.setText("BC");
                        arg1.setVisibility(View.VISIBLE);
                        arg2.setVisibility(View.INVISIBLE);
                        numpad.setVisibility(View.INVISIBLE);
                        break;
                    case 10:
                        op1.setType(ListAdapter.TYPE_RST);
                        arg1_en = false;
                        arg2_en = false;
                        arg1_len = 0;
                        arg2_len = 0;
                        op1_list.setVisibility(View.VISIBLE);
                        op2_list.setVisibility(View.INVISIBLE);
                        if(is_diff)arg1.setText("1");
                        arg1.setVisibility(View.VISIBLE);
                        arg2.setVisibility(View.INVISIBLE);
                        numpad.setVisibility(View.INVISIBLE);
                        break;
                    // This form has no operands, so both operand views are hidden and insert adds
                    // only the command.
                    case 9:
                        arg1_en = false;
                        arg2_en = false;
                        arg1_len = 0;
                        arg2_len = 0;
                        op1_list.setVisibility(View.INVISIBLE);
                        op2_list.setVisibility(View.INVISIBLE);
                        arg1.setVisibility(View.INVISIBLE);
                        arg2.setVisibility(View.INVISIBLE);
                        numpad.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        op1.setType(ListAdapter.TYPE_OP_R);
                        arg1_en = false;
                        arg2_en = false;
                        arg1_len = 0;
                        arg2_len = 0;
                        op1_list.setVisibility(View.VISIBLE);
                        op2_list.setVisibility(View.INVISIBLE);
                        if(is_diff)arg1.setText("B");
                        arg1.setVisibility(View.VISIBLE);
                        arg2.setVisibility(View.INVISIBLE);
                        numpad.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        op1.setType(ListAdapter.TYPE_OP_R);
                        op2.setType(ListAdapter.TYPE_OP_R);
                        arg1_en = false;
                        arg2_en = false;
                        arg1_len = 0;
                        arg2_len = 0;
                        op1_list.setVisibility(View.VISIBLE);
                        op2_list.setVisibility(View.VISIBLE);
                        if(is_diff){
                            arg1.setText("B");
                            arg2.setText("C");
                        }
                        arg1.setVisibility(View.VISIBLE);
                        arg2.setVisibility(View.VISIBLE);
                        numpad.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        op1.setType(ListAdapter.TYPE_OP_RP);
                        arg1_en = false;
                        arg2_en = false;
                        arg1_len = 0;
                        arg2_len = 0;
                        op1_list.setVisibility(View.VISIBLE);
                        op2_list.setVisibility(View.INVISIBLE);
                        if(is_diff)arg1.setText("BC");
                        arg1.setVisibility(View.VISIBLE);
                        arg2.setVisibility(View.INVISIBLE);
                        numpad.setVisibility(View.INVISIBLE);
                        break;
                    case 4:
                        op1.setType(ListAdapter.TYPE_OP_R);
                        // Register followed by 8-bit data: the list picks the register while the
                        // keypad fills operand 2, which keeps two hex digits.
                        arg = 2;
                        arg1_en = false;
                        arg2_en = true;
                        arg1_len = 0;
                        arg2_len = 2;
                        op1_list.setVisibility(View.VISIBLE);
                        op2_list.setVisibility(View.INVISIBLE);
                        if(is_diff){
                            arg1.setText("B");
                            arg2.setText("00H");
                        }
                        arg1.setVisibility(View.VISIBLE);
                        arg2.setVisibility(View.VISIBLE);
                        numpad.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        arg = 1;
                        arg1_en = true;
                        arg2_en = false;
                        arg1_len = 2;
                        arg2_len = 0;
                        op1_list.setVisibility(View.INVISIBLE);
                        op2_list.setVisibility(View.INVISIBLE);
                        if(is_diff)arg1.setText("00H");
                        arg1.setVisibility(View.VISIBLE);
                        arg2.setVisibility(View.INVISIBLE);
                        numpad.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        arg = 1;
                        arg1_en = true;
                        arg2_en = false;
                        // Form 6 is 16-bit data on its own: the keypad edits operand 1 and keeps
                        // four digits, starting from "0000H".
                        arg1_len = 4;
                        arg2_len = 0;
                        op1_list.setVisibility(View.INVISIBLE);
                        op2_list.setVisibility(View.INVISIBLE);
                        if(is_diff)arg1.setText("0000H");
                        arg1.setVisibility(View.VISIBLE);
                        arg2.setVisibility(View.INVISIBLE);
                        numpad.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        op1.setType(ListAdapter.TYPE_OP_R);
                        arg = 2;
                        arg1_en = false;
                        arg2_en = true;
                        arg1_len = 0;
                        arg2_len = 4;
                        op1_list.setVisibility(View.VISIBLE);
                        op2_list.setVisibility(View.INVISIBLE);
                        if(is_diff){
                            arg1.setText("B");
                            arg2.setText("0000H");
                        }
                        arg1.setVisibility(View.VISIBLE);
                        arg2.setVisibility(View.VISIBLE);
                        numpad.setVisibility(View.VISIBLE);
                        break;
                    // Form 8 is a register pair plus 16-bit data: the list supplies the pair and
                    // the keypad fills operand 2 with four digits.
                    case 8:
                        arg1_en = false;
                        arg2_en = true;
                        arg1_len = 0;
                        arg2_len = 4;
                        arg = 2;
                        op1.setType(ListAdapter.TYPE_OP_RP);
                        op1_list.setVisibility(View.VISIBLE);
                        op2_list.setVisibility(View.INVISIBLE);
                        if(is_diff){
                            arg1.setText("BC");
                            arg2.setText("0000H");
                        }
                        arg1.setVisibility(View.VISIBLE);
                        arg2.setVisibility(View.VISIBLE);
                        numpad.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }));
        op1_list.setLayoutManager(new LinearLayoutManager(activity));
        op1_list.setAdapter(op1);
        op2_list.setLayoutManager(new LinearLayoutManager(activity));
        op2_list.setAdapter(op2);
        CenterLayoutManager layoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setIde(this);
        adapter = new RecomAdapter(this);
        recom.setLayoutManager(layoutManager);
        recom.setAdapter(adapter);

        saved_url = MainActivity.save_path;
        // A restored tab or a recreated view keeps the name of its file.
        if(saved_name.length() == 0)saved_name = "New File";
        // initialize() runs only after consol is bound and editable is taken, because it may
        // replace the text through open().
        editable = consol.getText();
        initialize();

        assis_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recom_view.setVisibility(View.VISIBLE);
                assistant.setVisibility(View.GONE);
                assis_visible=false;
            }
        });

        assis_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assistant.setVisibility(View.VISIBLE);
                recom_view.setVisibility(View.GONE);
                assis_visible=true;
            }
        });

        // Tapping an operand makes it the keypad target when it accepts digits, then shows the
        // list or the keypad that edits it for the current form. Form codes not listed here, such
        // as 9 and 12, leave the visibility unchanged.
        arg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(arg1_en)arg = 1;
                switch (current_arg_stat){
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 7:
                    case 10:
                    case 11:
                        op1_list.setVisibility(View.VISIBLE);
                        numpad.setVisibility(View.INVISIBLE);
                        break;
                    case 5:
                    case 6:
                        op1_list.setVisibility(View.INVISIBLE);
                        op2_list.setVisibility(View.INVISIBLE);
                        numpad.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        op1_list.setVisibility(View.VISIBLE);
                        op2_list.setVisibility(View.INVISIBLE);
                        numpad.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });
        // Only forms 2, 4, 7 and 8 react. For 4, 7 and 8 the keypad is shown for the data operand,
        // and the lists are hidden.
        arg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(arg2_en)arg = 2;
                switch (current_arg_stat){
                    case 2:
                        op2_list.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                    case 7:
                    case 8:
                        op1_list.setVisibility(View.INVISIBLE);
                        op2_list.setVisibility(View.INVISIBLE);
                        numpad.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Returning false leaves each touch to the list's normal handling.
        recom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        compile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assembleMessage();
            }
        });
        run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runMessage();
            }
        });

        // A tap can move the caret, so suggestions are computed again. A provider that is still
        // running is cancelled first, so only the newest result updates the bar.
        consol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (suggestion) {
                        suggestionProvider.cancel(true);
                    }
                    suggestion = true;
                    suggestionProvider = new SuggestionProvider();
                    suggestionProvider.execute();
                }catch (Exception e){}
            }
        });

        // onTextChanged marks the tab modified only once the text is non-empty, and nothing here
        // clears the flag again. afterTextChanged restarts both background tasks after every edit.
        consol.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0 && !is_modified){
                    is_modified = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (suggestion) {
                        suggestionProvider.cancel(true);
                    }
                    suggestion = true;
                    suggestionProvider = new SuggestionProvider();
                    suggestionProvider.execute();
                    if (highlight) highlighter.cancel(true);
                    highlight = true;
                    highlighter = new Highlighter();
                    highlighter.execute();
                }
                catch (Exception e){}
            }
        });
        // When the window's root view is more than 160 pixels taller than this layout, the space
        // is taken as the soft keyboard being open, and only then is the suggestion card shown.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = root.getRootView().getHeight() - root.getHeight();
                if(heightDiff > 160)suggest.setVisibility(View.VISIBLE);
                else suggest.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    /**
     * Adds the pressed key's label to the active operand, whose text ends in "H". The last
     * character is dropped, the digit is added, and only the last arg_info characters are kept
     * before "H" goes back on. With arg1_len 2 and "05H", pressing 3 gives "053", which is cut to
     * "53" and becomes "53H".
     */
    public void onKey(View v) {
        try {
            if (!arg1_en && !arg2_en) {
                return;
            }
            TextView te = null;
            int arg_info = 0;
            if (arg == 1) {
                te = arg1;
                arg_info = arg1_len;
            }
            else {
                te = arg2;
                arg_info = arg2_len;
            }
            String str = te.getText().toString();
            // Empty operand text makes substring throw here, and the catch leaves the operand
            // unchanged.
            str = str.substring(0, str.length() - 1) + ((Button) v).getText().toString();
            if(str.length() > arg_info){
                str = str.substring(str.length() - arg_info);
            }
            str += "H";
            te.setText(str);
        }catch (Exception e){}
    }

    /**
     * Asks for a hex load address, filled in with the last one used. Both buttons accept only 0 to
     * ffff, store the value as load_value and close the prompt. "Load" hands the text to
     * activity.load at that address, and "Run" calls the activity's run at that address without
     * loading.
     */
    public void assembleMessage(){
        Popup on_load = new Popup(activity);
        on_load.setTitle("Enter Load address");
        on_load.setInputHint("enter load address");
        on_load.input.setText(Integer.toHexString(fixed_assemble_address));
        on_load.setCheckBox("Log for run", true);
        on_load.setActionCancel("Load", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Parsing uses radix 16, so "8000" means 0x8000. Empty or non-hex text lands
                    // in the catch, and "-1" parses but fails the range check.
                    int value = Integer.parseInt(on_load.input.getText().toString(), 16);
                    if(value >= 0 && value <= 0xffff) {
                        fixed_assemble_address = value;
                        SharedPreferences.Editor editor = activity.preferences.edit();
                        editor.putInt("load_value", fixed_assemble_address);
                        editor.apply();
                        on_load.dismiss();
                        activity.load(consol, fixed_assemble_address, null);
                    }
                    else Toast.makeText(activity, "Invalid range", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    Toast.makeText(activity, "Invalid input address", Toast.LENGTH_SHORT).show();
                }
            }
        });
        on_load.setActionOk("Run", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    int value = Integer.parseInt(on_load.input.getText().toString(), 16);
                    if(value >= 0 && value <= 0xffff){
                        fixed_assemble_address = value;
                        SharedPreferences.Editor editor = activity.preferences.edit();
                        editor.putInt("load_value", fixed_assemble_address);
                        editor.apply();
                        on_load.dismiss();
                        // The checkbox picks logging. When it is unchecked the run is silent and
                        // the top drawer is opened.
                        if(!on_load.checkBox.isChecked()){
                            activity.runSilent(fixed_assemble_address);
                            activity.drawer3.openDrawer(Gravity.TOP);
                        }
                        else {
                            activity.run(fixed_assemble_address);
                        }
                    }
                    else Toast.makeText(activity, "Invalid range", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    Toast.makeText(activity, "Invalid input address", Toast.LENGTH_SHORT).show();
                }
            }
        });
        on_load.show();
    }

    /**
     * Unlike assembleMessage, the single button first loads the text at the address. The
     * OnLoadFinish callback then runs from that same address once loading is done.
     */
    public void runMessage(){
        Popup on_run = new Popup(activity);
        on_run.setInputHint("enter run address");
        on_run.input.setText(Integer.toHexString(fixed_run_address));
        on_run.setTitle("Enter run Address");
        on_run.setCheckBox("Log (uncheck for speed up)", true);
        on_run.setActionOk("Load and Run", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    int value = Integer.parseInt(on_run.input.getText().toString(), 16);
                    if(value >= 0 && value <= 0xffff){
                        fixed_run_address = value;
                        SharedPreferences.Editor editor = activity.preferences.edit();
                        // The checkbox state is read when the button is tapped, so the callback
                        // uses the choice made at that moment.
                        boolean silent = !on_run.checkBox.isChecked();
                        editor.putInt("run_value", value);
                        editor.apply();
                        on_run.dismiss();
                        activity.load(consol, fixed_run_address, new IDEActivity.OnLoadFinish() {
                            @Override
                            public void execute() {
                                if(silent){
                                    activity.runSilent(fixed_run_address);
                                }
                                else activity.run(fixed_run_address);
                            }
                        });
                    }
                    else Toast.makeText(activity, "Invalid range", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    Toast.makeText(activity, "Invalid input address", Toast.LENGTH_SHORT).show();
                }
            }
        });
        on_run.show();
    }

    /**
     * Clears the editor for a new file. With unsaved edits, closeWarning comes first, and newFile
     * runs after a successful save or update, or after "No".
     */
    public void createFile(){
        if(is_modified){
            closeWarning(new OnClose() {
                @Override
                public void action() {
                    newFile();
                }
            });
        }
        else newFile();
    }

    /**
     * Lists saved files from saved_url in a dialog. The adapter's onOpen override closes the
     * dialog, and an adapter count of 0 replaces the list with the empty message.
     */
    public void open(){
        try {
            Dialog dialog = new Dialog(activity);
            Window window = dialog.getWindow();
            if(window!=null)window.requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.ide_open_view);
            RecyclerView list = dialog.findViewById(R.id.open_list);
            list.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
            IDEOpenAdapter adapter = new IDEOpenAdapter(this, saved_url) {
                @Override
                public void onOpen() {
                    dialog.dismiss();
                }
            };
            list.setAdapter(adapter);
            TextView empty_message = dialog.findViewById(R.id.empty);
            if(adapter.count == 0) {
                list.setVisibility(View.GONE);
                empty_message.setVisibility(View.VISIBLE);
            }
            else {
                list.setVisibility(View.VISIBLE);
                empty_message.setVisibility(View.GONE);
            }
            dialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The first save asks for a name, and later saves overwrite saved_name in place.
     * activity.saveSat() runs right after either call, before any name prompt has been answered.
     */
    public void save() {
        if(!is_saved) saveFile();
        else updateFile();
        activity.saveSat();
    }

    /**
     * Always asks for a name, even when the file was saved before.
     */
    public void saveAs() {
        saveFile();
        activity.saveSat();
    }

    public void closeTab() {
        closeTabWarning();
    }

    /**
     * Prompts for a name and saves as name + ".asm" in saved_url. onClose is varargs, so it may be
     * omitted. Only its first entry runs, and only after a successful save, through SAVE with a new
     * name or through the overwrite "Yes".
     */
    public void saveFile(final OnClose... onClose){
        // Two prompts are prepared up front. The overwrite prompt reads the file name from
        // save_file's input, so both must share this scope.
        final Popup save_file = new Popup(activity);
        final Popup update_warning = new Popup(activity);
        update_warning.setTitle("This filename already exist!");
        update_warning.setStateIcon(Popup.WARNING);
        update_warning.setDescription("Do you want to Override?");
        // The overwrite path does not check whether the file exists again; it writes over the file
        // named in the save prompt's input.
        update_warning.setActionOk("Yes", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (save_file.input != null){
                    String filename = save_file.input.getText().toString();
                    if(filename.length() > 0) {
                        if (saveFile(filename)) {
                            update_warning.dismiss();
                            if(onClose != null && onClose.length > 0 && onClose[0] != null)onClose[0].action();
                        }
                    } else Toast.makeText(activity, "Please enter an filename!", Toast.LENGTH_LONG).show();
                }
            }
        });
        update_warning.setActionCancel("No", update_warning.CANCEL_DEFAULT);

        save_file.setTitle("Enter filename");
        save_file.setInputHint("file name");
        save_file.setActionOk("SAVE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (save_file.input != null){
                    String filename = save_file.input.getText().toString();
                    if(filename.length() > 0){
                        // Checks filename + ".asm" because writeTo adds that extension, so "sum"
                        // is looked up as "sum.asm".
                        if (!isExists(saved_url, filename + ".asm")) {
                            if (saveFile(filename)) {
                                save_file.dismiss();
                                if(onClose != null && onClose.length > 0 && onClose[0] != null)onClose[0].action();
                            }
                        }
                        else {
                            // An existing name hands over to the overwrite prompt. The save prompt
                            // is dismissed, but its input is still read from there.
                            save_file.dismiss();
                            update_warning.show();
                        }
                    } else Toast.makeText(activity, "Please enter an filename!", Toast.LENGTH_LONG).show();
                }
            }
        });
        save_file.setActionCancel("Cancel", save_file.CANCEL_DEFAULT);
        save_file.show();
    }

    /**
     * Sets saved_name before writing, so the new name stays even when the write fails. On success
     * writeTo has already set is_saved and cleared is_modified, and this method also clears
     * new_file_flag and renames the current tab.
     */
    public boolean saveFile(String filename) {
        saved_name = filename; //if is_exists then it will update otherwise it will save the file;
        boolean res = writeTo(saved_url, filename);
        if(!res)Toast.makeText(activity, "Error in saving", Toast.LENGTH_SHORT).show();
        else {
            new_file_flag = false;
            is_saved = true;
            Toast.makeText(activity, "File saved", Toast.LENGTH_SHORT).show();
            activity.setPageTitle(activity.current_tab_position, saved_name);
        }
        return res;
    }

    /**
     * For a saved file, "Yes" updates it and runs onClose only if the update succeeded. For an
     * unsaved file, "Yes" opens the save prompt, and a successful save runs onClose. "No" always
     * runs onClose.
     */
    public void closeWarning(final OnClose onClose) {
        final Popup on_close = new Popup(activity);
        if(is_saved) {
            on_close.setTitle("Modified!");
            on_close.setDescription("Do you want to update?");
            on_close.setActionOk("Yes", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (updateFile()) {
                        on_close.dismiss();
                        if (onClose != null) onClose.action();
                    }
                }
            });
        }
        else {
            on_close.setTitle("Not Saved!");
            on_close.setDescription("Do you want to save?");
            on_close.setActionOk("Yes", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // saveFile returns as soon as its prompt is shown, so this prompt closes at
                    // once and the save prompt decides whether onClose runs.
                    saveFile(onClose);
                    on_close.dismiss();
                }
            });
        }
        on_close.setActionCancel("No", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_close.dismiss();
                if(onClose!=null) onClose.action();
            }
        });
        on_close.show();

    }

    /**
     * Returns true to let the back press go ahead. With unsaved edits it shows closeWarning, whose
     * callback finishes the activity, and returns false to hold the press.
     */
    public boolean onBackButton(){
        if(is_modified){
            closeWarning(new OnClose() {
                @Override
                public void action() {
                    activity.finish();
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Rewrites saved_name + ".asm" in saved_url. Unlike saveFile(String), it leaves the tab title
     * and saved_name as they are.
     */
    public boolean updateFile(){
        boolean res = writeTo(saved_url, saved_name);
        if(!res)Toast.makeText(activity, "Error in Update!", Toast.LENGTH_SHORT).show();
        else {
            Toast.makeText(activity, "File updated", Toast.LENGTH_SHORT).show();
        }
        return res;
    }

    /**
     * Setting empty text fires the text watcher, which leaves is_modified alone for empty text.
     * The flag is then cleared here so any earlier edit no longer counts.
     */
    public void newFile(){
        consol.setText("");
        is_saved = false;
        is_modified = false;
        saved_name = "";
        activity.setPageTitle(activity.current_tab_position, "New File");
        activity.saveSat();
    }

    /**
     * Reads filename + ".asm" one character at a time with the platform default charset. Any
     * failure, such as a missing file, is printed, and the text read so far is returned, possibly
     * empty.
     */
    public String readFrom(String path, String filename){
        File dataDir = new File(path);
        File consol_file = new File(dataDir, filename + ".asm");
        StringBuilder data = new StringBuilder();

        try (FileReader fileReader = new FileReader(consol_file)) {
            while (true){
                int ch = fileReader.read();
                if(ch == -1)break;
                data.append((char) ch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * Creates the folder and the file when they are missing, then replaces the file's content with
     * consol's text. A FileWriter opened without append mode truncates, so append here writes from
     * the start.
     */
    public boolean writeTo(String path, String filename) {
        boolean res = true;
        try {
            File dataDir = new File(path);
            if(!dataDir.exists()){
                res = dataDir.mkdirs();
            }
            File consol_file = new File(dataDir, filename + ".asm");
            // A failed mkdirs or createNewFile only sets res to false; the write below is still
            // attempted.
            if (!consol_file.exists() && !consol_file.createNewFile()){
                res = false;
            }
            try (FileWriter fileWriter = new FileWriter(consol_file)) {
                fileWriter.append(consol.getText());
                fileWriter.flush();
            }
        } catch (IOException e) {
            res = false;
        }
        // Only a fully successful write marks the tab as saved and unmodified.
        if(res){
            is_saved = true;
            is_modified = false;
        }
        return res;
    }
    /**
     * Takes the full file name, extension included. It returns true only for an existing regular
     * file, so a folder with that name counts as absent.
     */
    public boolean isExists(String path, String filename){
        try {
            File dataDir = new File(path);
            File file = new File(dataDir, filename);
            return file.isFile();
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Recolors every match of Assembler.pattern with the ide_comment color. onPreExecute and
     * onPostExecute work on the Editable, while doInBackground scans only a String copy, so the
     * match offsets refer to the text as it was when the task began.
     */
    private class Highlighter extends AsyncTask<Void, Void, Void> {
        ArrayList<Integer> area = new ArrayList<>();
        Editable editable = null;
        String text = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            editable = consol.getText();
            text = editable.toString();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Start and end of each match are added in turn, so entries come in pairs: s0, e0, s1,
            // e1 and so on.
            area = new ArrayList<>();
            Matcher matcher = Assembler.pattern.matcher(text);
            while (matcher.find()){
                area.add(matcher.start());
                area.add(matcher.end());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                super.onPostExecute(aVoid);
                // All foreground spans are removed first, so colors from the previous pass do not
                // pile up.
                removeSpan(editable, ForegroundColorSpan.class);
                for (int i=0;i<area.size();i+=2){
                    if(editable!=null){
                        editable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ide_comment)), area.get(i), area.get(i+1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }catch (Exception e){}
            // Cleared even when setting a span fails, so the next edit starts a new task without
            // cancelling this one.
            highlight =false;
        }
    }

    /**
     * Finds what the suggestion bar should offer at the caret. onPreExecute captures the caret
     * offset and the current line. doInBackground lexes the line, finds the command and the
     * operand position at the caret, and writes SPACE, REPLACE, START, END, POS and PRESENT_STAT.
     * onPostExecute refreshes the adapter and scrolls to the returned index.
     */
    private class SuggestionProvider extends AsyncTask<Void, ArrayList<Integer>, Integer> {
        String string ="";
        boolean first = true;
        int length = 0;
        boolean next = true;

        @Override
        protected void onPreExecute() {
            try {
                first = true;
                // length starts as the caret offset in the whole text and is turned into a line
                // offset in doInBackground.
                length = consol.getSelectionEnd();
                string = consol.getCurrentLine();
            }catch (Exception e){}
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            SPACE = false;
            int line_start = length;
            int token_index = 0, form=0;
            TokenList list = null;
            String target = "";
            try {
                if(length > 0){
                    // Subtracting LineText.LINE_START turns length from an offset in the whole
                    // text into one within string; line_start keeps that base to convert back. With
                    // LINE_START 20 and the caret at 27, length becomes 7, string.charAt(6) is
                    // checked, spans are queried at 26 and POS ends as 27. A caret at offset 0
                    // leaves both at 0 and nothing is lexed.
                    line_start = LineText.LINE_START;
                }
                this.length -= line_start;
                // Only the single character before the caret is checked. Any foreground span there
                // makes the branch below skip lexing and treat the caret as starting a new token.
                span = editable.getSpans(LineText.LINE_START + length - 1, LineText.LINE_START + length - 1, ForegroundColorSpan.class);
                if(length > 0 && span.length == 0){
                    // Recomander.INVALID, indexed by the character before the caret, sets next.
                    // When next is false, REPLACE is set and the typed token's range is recorded.
                    // When it is true, START and END are reset to 0.
                    next = Recomander.INVALID[string.charAt(length - 1)];
                    // SPACE is set only when the caret sits at the end of its line.
                    if(string.length() == length)SPACE = true;
                    list = lex(string, length);
                    // A comment at the caret, or a line that yields no tokens, sets string to
                    // "Comment" and skips the command lookup.
                    if(!list.IS_COMMENT && list.size()>0) {
                        int tag = list.TAG;
                        if (next) {
                            // Walks back from the token before TAG to the nearest command whose
                            // argument count reaches the gap. token_index is the operand position after
                            // that command, 1 for the first operand.
                            for (int i = tag - 1; i >= 0; i--) {
                                if (Recomander.CMD_FORM.containsKey(list.get(i).toUpperCase())) {
                                    if ((tag - i) <= Recomander.getArgCount(list.get(i).toUpperCase())) {
                                        form = Recomander.CMD_FORM.get(list.get(i).toUpperCase());
                                        token_index = tag - i;
                                        break;
                                    }
                                }
                            }
                        } else {
                            target = list.get(tag);
                            // Starts at TAG itself, so the typed token may be the command, giving
                            // token_index 0.
                            for (int i = tag; i >= 0; i--) {
                                if (Recomander.CMD_FORM.containsKey(list.get(i).toUpperCase())) {
                                    if ((tag - i) <= Recomander.getArgCount(list.get(i).toUpperCase())) {
                                        form = Recomander.CMD_FORM.get(list.get(i).toUpperCase());
                                        token_index = tag - i;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    else string = "Comment";
                }
                else {
                    // Caret at offset 0, or a span just before it: next is forced true, so nothing
                    // is replaced.
                    next = true;
                }
            }catch (Exception e){
                Log.d("***", e.getMessage());
            }
            try{
                // With no command found, form and token_index stay 0 and INPUT_TYPE[0][0] is used.
                PRESENT_STAT = Recomander.INPUT_TYPE[form][token_index];
                if(!next) {
                    REPLACE = true;
                    // TARGET_START and TARGET_END are offsets in string; adding line_start makes them
                    // offsets in the whole text.
                    START = list.TARGET_START + line_start;
                    END = list.TARGET_END + line_start;
                    // For input kind 0 the typed token is looked up in DATA_MAP to find its entry
                    // in the bar. A token that is not in the map leaves pos at its previous value.
                    if(PRESENT_STAT == 0){
                        if(Recomander.DATA_MAP.containsKey(target.toUpperCase())) {
                            pos = Recomander.DATA_MAP.get(target.toUpperCase());
                        }
                    }
                    else pos = 0;
                }
                else {
                    REPLACE = false;
                    START = 0;
                    END = 0;
                    pos = 0;
                }
                // Turns the line offset back into an offset in the whole text.
                POS = (length + line_start);
            }catch (Exception e){
                Log.d("***", e.getMessage());
            }
            return pos;
        }

        /**
         * Runs only for a task that was not cancelled. That is why clearing suggestion here is
         * left to whichever task finishes.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            try {
                adapter.notifyDataSetChanged();
                // Only input kinds below 3 scroll the bar to the returned index.
                if(PRESENT_STAT < 3)recom.scrollToPosition(integer);
            }catch (Exception e){}
            suggestion = false;
        }
    }

    /**
     * Starts a fresh SuggestionProvider without storing it or setting the suggestion flag, so
     * later edits cannot cancel it.
     */
    public void highlight(){
        try {
            new SuggestionProvider().execute();
        } catch (Exception e) {}
    }

    /**
     * Hooks this tab's back handling into the activity, then loads the addresses, the prompt flags
     * and the font size from preferences. Then, if an intent is pending, it applies the intent's
     * file details.
     */
    public void initialize(){
        activity.setBackButtonListener(new IDEActivity.OnBackButtonListener() {
            @Override
            public boolean onBackButtonClick() {
                return onBackButton();
            }
        });
        is_fixed_run = !activity.preferences.getBoolean("prompt_run", true);
        fixed_run_address = activity.preferences.getInt("run_value", 0x8000);
        is_fixed_assemble = !activity.preferences.getBoolean("prompt_load", true);
        fixed_assemble_address = activity.preferences.getInt("load_value", 0x8000);
        try {
            // font_size is stored as a string with the default "18". Text that is not a number is
            // ignored, and the current size is kept.
            consol.setTextSize(Integer.parseInt(activity.preferences.getString("font_size", "18")));
        }catch (Exception e){}
        // The title extra becomes saved_name, and the file is read from the url extra unless
        // is_empty is true or missing.
        if (intent != null){
            saved_name = intent.getStringExtra(activity.getString(R.string.title));
            saved_url = MainActivity.save_path;
            if(!intent.getBooleanExtra(activity.getString(R.string.is_empty), true)){
                open(intent.getStringExtra(activity.getString(R.string.url)),saved_name);
            }
            // is_saved is the opposite of read_flag, which counts as false when the extra is
            // missing.
            is_saved = !intent.getBooleanExtra(activity.getString(R.string.read_flag), false);

            if(highlight)highlighter.cancel(true);
            highlight = true;
            highlighter = new Highlighter();
            highlighter.execute();
            // Clearing the intent stops a later onCreateView from opening the file again over the
            // current text.
            intent = null;
        }
    }

    /**
     * Goes through openWarning, so unsaved edits are offered a save or update before filename
     * replaces them.
     */
    public void openFile(final String filename) {
        openWarning(filename);
    }

    /**
     * Asks only when there are edits. For unsaved text, "Yes" asks for a name and closes the tab
     * after a successful save. For saved text, "Yes" updates the file and closes the tab whatever
     * updateFile returns. "No" closes the tab without writing.
     */
    public void closeTabWarning(){
        final Popup close_tab = new Popup(activity);
        if(is_modified){
            if(!is_saved){
                close_tab.setTitle("Not Saved");
                close_tab.setDescription("Do you want to save?");
                close_tab.setActionOk("Yes", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveFile(new OnClose() {
                            @Override
                            public void action() {
                                activity.closeTab();
                            }
                        });
                        activity.saveSat();
                        close_tab.dismiss();
                    }
                });
            }
            else {
                close_tab.setTitle("Modified!");
                close_tab.setDescription("Do you want to update?");
                close_tab.setActionOk("Yes", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The result of updateFile is not checked, so the tab closes even when the
                        // update failed.
                        updateFile();
                        activity.closeTab();
                        close_tab.dismiss();
                    }
                });
            }
            close_tab.setActionCancel("No", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.closeTab();
                    close_tab.dismiss();
                }
            });
            close_tab.show();
        }
        else {
            activity.closeTab();
        }

    }

    /**
     * Offers the same choices as closeTabWarning but ends by loading filename from saved_url into
     * this tab. On the unsaved path the file opens only after a successful save.
     */
    public void openWarning(final String filename){
        final Popup close_tab = new Popup(activity);
        if(is_modified){
            if(!is_saved){
                close_tab.setTitle("Not Saved!");
                close_tab.setDescription("Do you want to save?");
                close_tab.setActionOk("Yes", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveFile(new OnClose() {
                            @Override
                            public void action() {
                                open(saved_url, filename);
                            }
                        });
                        close_tab.dismiss();
                    }
                });
            }
            else {
                close_tab.setTitle("Modified!");
                close_tab.setDescription("Do you want to update?");
                close_tab.setActionOk("Yes", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // open runs after this even when the update failed.
                        updateFile();
                        close_tab.dismiss();
                        open(saved_url, filename);
                    }
                });
            }
            close_tab.setActionCancel("No", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(saved_url, filename);
                    close_tab.dismiss();
                }
            });
            close_tab.show();
        }
        else {
            open(saved_url, filename);
        }
    }

    /**
     * Replaces the editor text with filename + ".asm" from folder. is_saved and the name are set
     * even when the read fails and returns empty text.
     */
    public void open(String folder, String filename) {
        is_saved = true;
        // setText fires the text watcher, which can set is_modified, so the flag is cleared after
        // it. editable is taken again so SuggestionProvider queries spans on the new text.
        consol.setText(readFrom(folder,filename));
        editable = consol.getText();
        is_modified = false;
        saved_name = filename;
        activity.setPageTitle(activity.current_tab_position, filename);
        activity.setHeading(filename);
    }

    //////////////////////////////////////////////////////////
    ///////Lexer/////////////////Lexer//////////////////Lexer///
    //////////////////////////////////////////////////////////

    public int forwardTextAnalyzer(String string, int position, int max){
        // Counts newlines from position up to position + max - 1. For example, position 4 and max
        // 3 check offsets 4, 5 and 6, and the range must stay inside the string or charAt throws.
        int location = 0;
        for(int i = position;i<position+max;i++){
            if(string.charAt(i)=='\n')location++;
        }
        return location;
    }
    /**
     * Counts newlines from position down to position - max + 1. For example, position 10 and max 3
     * check offsets 10, 9 and 8.
     */
    public int backwardTextAnalyzer(String string, int position, int max){
        int location = 0;
        for(int i = position;i>position-max;i--){
            if(string.charAt(i)=='\n')location++;
        }
        return location;
    }

    public TokenList lex(String text, int caret){
        // The extra character gives the loop one position past the last typed character, so a
        // token running to the end can still meet a separator.
        text += " ";
        TokenList list = new TokenList();

        StringBuilder earned = new StringBuilder(text);
        int start = 0;
        int comment_start = 0;
        char before = '*';
        boolean is_slash_star = false;
        // TAG stays true while tokens end before the caret. Take separators at 3 and 5 with the
        // caret at 5: the first token gives local 1 and TAG 1. The second ends at 5, which is not
        // before the caret, so local becomes 2, is stepped back to 1, TAG stays 1, and TARGET is
        // [4,5). If every token ends before the caret, TAG equals the token count.
        boolean TAG = true;
        int local = 0;
        int count = earned.length();
        for(int index = 0; index < count; index++) {
            char ch = earned.charAt(index);
            if (is_slash_star){
                if(before == '*' && ch == '/'){
                    // The caret is inside this block comment when it lies after the opening '/'
                    // and at or before the closing '/'. Otherwise lexing resumes just after the
                    // comment.
                    if(caret > comment_start && caret <= index) {
                        list.IS_COMMENT = true;
                        break;
                    } else {
                        is_slash_star = false;
                        start = index + 1;
                        // the closing '/' is not kept as the previous character
                        continue;
                    }
                }
            } else {
                if(before == '/'){
                    if(ch == '*'){
                        is_slash_star = true;
                        comment_start = index -1;
                        continue;
                    }
                    else if(ch == '/'){
                        // "//" ends lexing. IS_COMMENT is set only when the caret is after the
                        // first '/'.
                        if(caret > index - 1)list.IS_COMMENT = true;
                        break;
                    }
                }
                // Only characters below 0xff are looked up, so any higher character counts as part
                // of a token.
                if(ch < 0xff && !data.VALID_CHARACTER[ch]){
                    if(start != index){
                        try {
                            String token = earned.substring(start, index);
                            // Exceptions, such as a character outside the table's range, are
                            // swallowed, and the token is skipped.
                            if(!data.INVALID_CHARACTER[token.charAt(0)]){
                                list.add(token);
                                if(TAG) {
                                    local++;
                                    if (index >= caret) {
                                        TAG = false;
                                        if(local > 0)local--;
                                    }
                                    list.TAG = local;
                                    list.TARGET_START = start;
                                    list.TARGET_END = index;
                                }
                            }
                        }catch (Exception e){}
                    }
                    start = index + 1;
                }
                before = ch;
                continue;
            }
            before = ch;
        }
        if(is_slash_star && comment_start < caret) list.IS_COMMENT = true;
        return list;
    }

    /**
     * The order is fixed and must match setBackUpData: is_modified, is_saved, new_file_flag,
     * is_fixed_assemble, is_fixed_run, SPACE, REPLACE.
     */
    public boolean[] getBackUpData(){
        return new boolean[]{
                is_modified,
                is_saved,
                new_file_flag,
                is_fixed_assemble,
                is_fixed_run,
                SPACE,
                REPLACE
        };
    }

    /**
     * Needs at least seven entries in getBackUpData's order; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setBackUpData(boolean[] boolArray){
        this.is_modified = boolArray[0];
        this.is_saved = boolArray[1];
        this.new_file_flag = boolArray[2];
        this.is_fixed_assemble = boolArray[3];
        this.is_fixed_run = boolArray[4];
        this.SPACE = boolArray[5];
        this.REPLACE = boolArray[6];
    }

    /**
     * The order must match setAddress: load address, run address, START, END, POS, PRESENT_STAT.
     */
    public int[] getAddress(){
        return new int[]{
                fixed_assemble_address,
                fixed_run_address,
                START,
                END,
                POS,
                PRESENT_STAT
        };
    }

    /**
     * Needs at least six entries in getAddress's order.
     */
    public void setAddress(int[] intArray){
        this.fixed_assemble_address = intArray[0];
        this.fixed_run_address = intArray[1];
        this.START = intArray[2];
        this.END = intArray[3];
        this.POS = intArray[4];
        this.PRESENT_STAT = intArray[5];
    }

    /**
     * getSpans returns an array, so removing spans inside the loop does not disturb the iteration.
     */
    public void removeSpan(Editable editable, Class<? extends CharacterStyle> type){
        CharacterStyle[] spans = editable.getSpans(0, editable.length(), type);
        for(CharacterStyle style:spans){
            editable.removeSpan(style);
        }
    }

    public void markComment(){
        Editable editable = consol.getText();
        StringBuilder earned = new StringBuilder(consol.getWrapText());
        int comment_start = 0;
        char before = '*';
        boolean is_slash_star = false;
        boolean is_slash_slash = false;
        for(int index = 0; index < earned.length(); index++) {
            char ch = earned.charAt(index);
            if (is_slash_star || is_slash_slash){
                if(before == '*' && ch == '/' && is_slash_star){
                    editable.setSpan(new ForegroundColorSpan(0x9F047012), comment_start, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    is_slash_star = false;
                } else if(ch == '\n' && is_slash_slash){
                    editable.setSpan(new ForegroundColorSpan(0x9F047012), comment_start, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    is_slash_slash = false;
                }
            } else {
                if(before == '/'){
                    if(ch == '*'){
                        is_slash_star = true;
                        // comment_start is index - 1, so the opening '/' is inside the colored
                        // range.
                        comment_start = index -1;
                    } else if(ch == '/'){
                        is_slash_slash = true;
                        comment_start = index -1;
                    }
                }
                before = ch;
                continue;
            }
            before = ch;
        }
        if(is_slash_star || is_slash_slash) {
            editable.setSpan(new ForegroundColorSpan(0x9F047012), comment_start, earned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            earned.delete(comment_start, earned.length());
        }
    }

    public void showMenu() {
    }

    /**
     * Takes a snapshot of the live tab once its view exists. Before that, while consol is null, it
     * returns the snapshot last given to setStat, or null if none was given.
     */
    public IDEStat getStat(){
        if(consol != null) {
            IDEStat stat = new IDEStat();
            stat.is_saved = is_saved;
            stat.saved_name = saved_name;
            stat.data = consol.getText().toString();
            stat.title = title;
            stat.assis_visible = assis_visible;
            stat.is_modified = is_modified;
            return stat;
        }
        return this_stat;
    }

    /**
     * The flags, name, title and panel choice take effect at once. The text waits in stat_data
     * until onCreateView puts it into consol.
     */
    public void setStat(IDEStat stat){
        is_saved = stat.is_saved;
        saved_name = stat.saved_name;
        stat_data = stat.data;
        this.stat = true;
        title = stat.title;
        assis_visible = stat.assis_visible;
        is_modified = stat.is_modified;
        this_stat = stat;
    }

    /**
     * Reports this tab as the Tab.IDE kind.
     */
    @Override
    public int getTabType() {
        return Tab.IDE;
    }
}
