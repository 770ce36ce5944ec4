/*
 * Drives the status panel of an 8085 emulator: it shows register and flag values, the execution
 * log and the run controls, and it writes edited register values back into Core.state. Button
 * handlers call into IDEActivity (run, pause, resume, initStep, step, cancel), and the activity
 * calls back into initRun, initStep, initLoad and finishRun to swap which buttons are visible. The
 * activity also calls setStatus to refresh the registers, and addLog and updateAddress to append
 * or patch log rows from another thread. The statics run_address, execution_speed and adapter,
 * together with LogAdapter.log_data and LogHolder.pre_data, hold the state shared with the rest of
 * the program. The fresh flag is set by Run and Step and cleared by the first checkForward call,
 * which keeps the earlier history from being stepped into.
 */
package com.talrovik.mp_8085.functions;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Fentato.Processor.Assembler.Converter.converter;
import com.Fentato.Processor2.Core;
import com.Fentato.Processor2.State;
import com.Fentato.Processor2.Trace;
import com.Fentato.Processor2.Util;
import com.talrovik.mp_8085.IDEActivity;
import com.talrovik.mp_8085.OnCancel;
import com.talrovik.mp_8085.R;
import com.talrovik.mp_8085.functions.dialog.Popup;
import com.talrovik.mp_8085.functions.log_view.LogAdapter;
import com.talrovik.mp_8085.functions.log_view.LogData;
import com.talrovik.mp_8085.functions.log_view.LogHolder;

import java.util.ArrayList;

public class StatusManeger extends Fragment {
    View rootView;
    IDEActivity activity;

    TextView tstate;
    Dialog dialog;
    TextView regA,regF,flags,regB,regC,regD,regE,regH,regL,regPC,regSP;
    /**
     * Start address for both Run and Step. It is read only when those buttons are pressed, so a
     * change made elsewhere applies from the next press.
     */
    public static int run_address = 0x8000;

    TextView speed;
    /**
     * Stored speed level, kept between 1 and MAX_SPEED. The screen shows it inverted as MAX_SPEED
     * - execution_speed + 1, so a stored 1 shows as 10 and a stored 10 shows as 1.
     */
    public static int execution_speed = 1;
    int MAX_SPEED = 10;

    public FloatingActionButton b_cancel, b_run, b_run_disable,b_pause, b_resume, b_next, b_previous , b_step;


    public static TextView head, description;

    public RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Static so that getIdAddress and the clear-log action can reach it. Each onCreateView call
     * replaces it with a new adapter bound to the new RecyclerView.
     */
    static LogAdapter adapter;

    EditText log;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.status, null);
        activity = (IDEActivity) getActivity();
        // The no-title feature has to be requested before setContentView. Android rejects
        // requestFeature once content has been added.
        dialog=new Dialog(activity);

        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setContentView(R.layout.show_dialog);


        tstate=rootView.findViewById(R.id.total_t);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(dialog.getContext());
        mLayoutManager.setReverseLayout(true);

        head = rootView.findViewById(R.id.heading);
        description = rootView.findViewById(R.id.description);

        regF = rootView.findViewById(R.id.reg_f);

        regA = rootView.findViewById(R.id.reg_a);
        regB = rootView.findViewById(R.id.reg_b);
        regC = rootView.findViewById(R.id.reg_c);
        regD = rootView.findViewById(R.id.reg_d);
        regE = rootView.findViewById(R.id.reg_e);

        regH = rootView.findViewById(R.id.reg_h);
        regL = rootView.findViewById(R.id.reg_l);

        regPC = rootView.findViewById(R.id.reg_pc);
        regSP = rootView.findViewById(R.id.reg_sp);

        flags = rootView.findViewById(R.id.flag_byte);



        // Each card's long press passes three things to setRegister: a display name, a code that
        // the Set switch maps to a Core.state field, and the TextView whose text fills the dialog.
        // The names "PC" and "SP" also switch the dialog to 16-bit limits.
        CardView card_a=rootView.findViewById(R.id.a);
        card_a.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setRegister("Accumulator",1,StatusManeger.this.regA);
                return true;
            }
        });

        CardView card_b=rootView.findViewById(R.id.b);
        card_b.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setRegister("Register B",3,regB); return true;
            }
        });

        CardView card_c=rootView.findViewById(R.id.c);
        card_c.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setRegister("Register C",4,regC); return true;
            }
        });


        CardView card_d=rootView.findViewById(R.id.d);
        card_d.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setRegister("Register D",5, StatusManeger.this.regD); return true;
            }
        });

        CardView card_e=rootView.findViewById(R.id.e);
        card_e.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setRegister("Register E",6, StatusManeger.this.regE); return true;
            }
        });

        CardView card_h=rootView.findViewById(R.id.h);
        card_h.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setRegister("Register H",7, StatusManeger.this.regH); return true;
            }
        });

        CardView card_l=rootView.findViewById(R.id.l);
        card_l.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setRegister("Register L",8, StatusManeger.this.regL); return true;
            }
        });

        CardView card_pc=rootView.findViewById(R.id.pc);
        card_pc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setRegister("PC",9, StatusManeger.this.regPC); return true;
            }
        });

        CardView card_sp=rootView.findViewById(R.id.sp);
        card_sp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setRegister("SP",10, StatusManeger.this.regSP);
                return true;
            }
        });

        CardView card_f=rootView.findViewById(R.id.f);
        card_f.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setRegister("flags",2, StatusManeger.this.regF); return true;
            }
        });



        // Uses the subclass below, which swallows index errors during layout and scrolling while
        // rows are added or cleared.
        layoutManager = new WrapContentLinearLayoutManager(activity);

        recyclerView = rootView.findViewById(R.id.log_view);

        adapter = new LogAdapter(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        b_run_disable = rootView.findViewById(R.id.run_disable);
        b_run = rootView.findViewById(R.id.run);
        b_pause = rootView.findViewById(R.id.pause);
        b_resume = rootView.findViewById(R.id.resume);
        b_step = rootView.findViewById(R.id.step);
        b_next = rootView.findViewById(R.id.next);
        b_previous = rootView.findViewById(R.id.previous);
        b_cancel = rootView.findViewById(R.id.cancel);

        final ImageButton btn_up = rootView.findViewById(R.id.increase);
        final ImageButton btn_down = rootView.findViewById(R.id.decrease);
        speed = rootView.findViewById(R.id.speed);
        // Passing 0 loads the saved level, clamps it and shows it without changing its value.
        changeExecutionSpeed(0);
        btn_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raises the shown speed. The +1 is subtracted from the stored level, so a stored
                // 3 becomes 2 and shows as 9.
                changeExecutionSpeed(1);
            }
        });

        btn_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeExecutionSpeed(-1);
            }
        });






        //ACTIONS

        b_run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("8085_error",activity.toString()+"");
                // Set before run so that the first checkForward call after this press returns
                // false and clears the flag.
                fresh=true;
                activity.run(run_address);
            }
        });


        b_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause and resume swap places. While running, initRun leaves pause visible and
                // resume hidden.
                b_pause.setVisibility(View.GONE);
                b_resume.setVisibility(View.VISIBLE);

                activity.pause();
                IDEActivity.vibrateShort();
            }
        });

        b_resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b_resume.setVisibility(View.GONE);
                b_pause.setVisibility(View.VISIBLE);

                activity.resume();
                IDEActivity.vibrateShort();
            }
        });

        b_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step sets the PC to run_address itself before handing over to initStep. Run
                // passes the address to activity.run instead.
                Core.state.pc( run_address );
                fresh=true;
                activity.initStep();
            }
        });

        b_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.step();
            }
        });

        b_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while fresh is still set. Otherwise it moves the selection back by one
                // row, but only if a row exists above and that row is an EXECUTION entry. For
                // example, with row 5 selected and row 4 an execution row: row 4 becomes current,
                // LogHolder.reverse applies it, the list scrolls to 3, then row 5 is unselected
                // and row 4 selected.
                if(fresh)return;
                int i = LogAdapter.log_data.indexOf(LogHolder.pre_data);
                if (i>0 ){
                    LogData data = LogAdapter.log_data.get(i - 1);
                    if(data.type == Core.EXECUTION) {
                        LogHolder.pre_data.current = false;
                        data.current = true;
                        LogHolder.reverse(data);
                        try {
                            if (i > 1) {
                                // Scrolls one row beyond the new selection so the row above it
                                // stays in view. At i equal to 1 there is no such row, so it
                                // scrolls to row 0.
                                recyclerView.scrollToPosition(i - 2);
                            } else {
                                recyclerView.scrollToPosition(i - 1);
                            }
                            // The short sleeps run on the click thread around the selection
                            // change. Any exception from the scroll or from a row's holder is
                            // printed, and the vibration still happens afterwards.
                            Thread.sleep(20);
                            LogAdapter.log_data.get(i).holder.unselect();
                            LogAdapter.log_data.get(i - 1).holder.select();
                            Thread.sleep(20);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        IDEActivity.vibrateShort();
                    }
                }
            }
        });

        b_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDEActivity.vibrateShort();
                activity.cancel();
            }
        });





        FloatingActionButton b_close = rootView.findViewById(R.id.close_button);
        b_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlocks the drawer first so that it can be closed toward the top and opened
                // again later.
                activity.drawer3.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                activity.drawer3.closeDrawer(Gravity.TOP);
            }
        });

        b_close.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on close clears the whole log through adapter.reset, but only after
                // the user confirms in a popup.
                final Popup clear_warning = new Popup(activity);
                clear_warning.setTitle("Do you want to clear log?");
                clear_warning.setActionCancel("No", clear_warning.CANCEL_DEFAULT);
                clear_warning.setActionOk("Clear", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatusManeger.adapter.reset();
                        clear_warning.dismiss();
                        Toast.makeText(activity,"Log has cleared",Toast.LENGTH_SHORT).show();
                    }
                });
                clear_warning.show();
                return true;
            }
        });

        return rootView;
    }



    boolean step = false;
    boolean scrolling = false;
    boolean fresh = false;

    /**
     * Returns false once right after Run or Step, clearing fresh. Otherwise it returns true if the
     * selected row has a non-null data[6], or if the row after it exists and is an EXECUTION
     * entry. Example: size 5 with i = 2 and row 3 an execution row gives true. When pre_data is
     * missing, i is -1, get throws and is ignored, and i>0 then gives false.
     */
    public boolean checkForward1(){
        if(fresh){
            fresh = false;
            return false;
        }
        int i = LogAdapter.log_data.indexOf(LogHolder.pre_data);// this will return position of current selected line
        try {
            if (LogAdapter.log_data.get(i).data[6] != null) return true;
        }catch (Exception ignored){}
        return (i>0 && (i+1)<LogAdapter.log_data.size() && LogAdapter.log_data.get(i+1).type == Core.EXECUTION);
    }
    /**
     * Works the same way as checkForward1, shifted one row ahead. It tests data[6] of the row
     * after the selection and whether row i+2 is an EXECUTION entry. When pre_data is missing, i
     * becomes 0, so only the data[6] test of row 0 can return true.
     */
    public boolean checkForward2(){
        if(fresh){
            fresh = false;
            return false;
        }
        int i = LogAdapter.log_data.indexOf(LogHolder.pre_data)+1;
        try {
            if (LogAdapter.log_data.get(i).data[6] != null) return true;
        }catch (Exception ignored){}
        return (i>0 && (i+1)<LogAdapter.log_data.size() && LogAdapter.log_data.get(i+1).type == Core.EXECUTION);
    }

    /**
     * Moves the selection forward by one row when that row is an EXECUTION entry, mirroring the
     * previous button. It returns true only if the newly selected row has a null data[6] and
     * nothing threw before that test was reached.
     */
    public boolean forwardExec(){
        int i = LogAdapter.log_data.indexOf(LogHolder.pre_data);// this will return position of current selected line
        boolean bool = false;
        if(i>0 && (i+1)<LogAdapter.log_data.size()){
            LogData data = LogAdapter.log_data.get(i+1);
            if(data.type == Core.EXECUTION) {
                LogHolder.pre_data.current = false;
                data.current = true;
                LogHolder.reverse(data);
                try {
                    // Scrolls two rows ahead when such a row exists, so the row after the new
                    // selection stays visible. Otherwise it scrolls to the new selection.
                    if ((i + 2) < adapter.getCount()) {
                        recyclerView.scrollToPosition(i + 2);
                    } else {
                        recyclerView.scrollToPosition(i+1);
                    }
                    Thread.sleep(10);
                    LogAdapter.log_data.get(i).holder.unselect();
                    if (data.data[6] == null) bool = true;
                    LogAdapter.log_data.get(i + 1).holder.select();
                } catch (Exception ignored) {
                }
            }
        }
        return bool;
    }

    /**
     * Builds a new edit dialog on each call. The register argument picks the target field in the
     * Set switch, and text only supplies the starting value.
     */
    public void setRegister(final String register_name, final int register, TextView text){
        final Dialog dialog = new Dialog(activity);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setContentView(R.layout.data_picker);

        final TextView title = dialog.findViewById(R.id.title);
        final TextView hint = dialog.findViewById(R.id.hint);

        final EditText value = dialog.findViewById(R.id.value);

        Button btn_cancel = dialog.findViewById(R.id.cancel);
        Button btn_set = dialog.findViewById(R.id.set);

        // The text is filled in before the watcher is attached, so it is never validated. set[0]
        // stays true until the user edits the field, and pressing Set before that only shows the
        // starting message.
        value.setText(text.getText());
        title.setText("Set Value of "+register_name);

        // Chosen by name: "PC" and "SP" accept 0 to 0xFFFF, and every other name accepts 0 to
        // 0xFF.
        final boolean wide;
        if (register_name.equals("PC") || register_name.equals("SP")){
            value.setHint("16b");
            wide=true;
        }else {
            value.setHint("00 to FF");
            wide=false;
        }

        // Single-element arrays let the anonymous listeners change values that they can only
        // capture as final locals.
        final boolean[] set = {true};
        final String[] msg={"Please a value!"};
        final int[] data = {0};

        value.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try{
                    // Parses the input as hex, so "1A" gives 26. An empty field or a non-hex
                    // character throws, and the catch reports the input as invalid. A leading
                    // minus parses, for example "-5" gives -5, and lands in the negative branch.
                    int mData = Integer.parseInt(s.toString(), 16);

                    if (mData < 0){
                        msg[0] = "Value should be positive!";set[0]=true;hint.setText(msg[0]);
                    }else if (wide){
                        if (mData>0xffff){
                            msg[0] = "Value should be <=0xffff";set[0]=true;hint.setText(msg[0]);
                        }else {
                            data[0]=mData;msg[0]="";set[0]=false;hint.setText(msg[0]);
                        }
                    }else{
                        // For an 8-bit register "100" parses to 256 and is rejected. "FF" gives
                        // 255 and is accepted into data[0].
                        if (mData>0xff){
                            msg[0] = "Value should be <=0xff";set[0]=true;hint.setText(msg[0]);
                        }else {
                            data[0]=mData;msg[0]="";set[0]=false;hint.setText(msg[0]);
                        }
                    }

                }catch (Exception e){
                    msg[0] = "Please check input data";set[0]=true;hint.setText(msg[0]);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        // The dialog's cancel button closes the edit dialog at once and asks whether to reset
        // every register. On confirmation, Core.state.initState clears the state and
        // activity.core.updateState refreshes the view.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Popup reset_warning = new Popup(activity);
                reset_warning.setTitle("Reset All Registers?");
                reset_warning.setActionCancel("No",reset_warning.CANCEL_DEFAULT);
                reset_warning.setActionOk("Reset", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Core.state.initState();
                        activity.core.updateState();
                        reset_warning.dismiss();
                        Toast.makeText(activity,"Registers has reset",Toast.LENGTH_SHORT).show();
                    }
                });
                reset_warning.show(); dialog.dismiss();
            }
        });
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set[0] is true when the last input was rejected or never edited. The reason is
                // shown as a toast and the return keeps the dialog open, because dismiss is
                // skipped.
                if (set[0]){
                    Toast.makeText(activity,msg[0],Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    // register selects the target: 1 is A, 2 is flags through F(), 3 to 8 are B, C, D, E,
                    // H and L, 9 is PC and 10 is SP. Any other register writes nothing, but the dialog
                    // still closes.
                    switch (register){
                        case 1:
                            Core.state.A = data[0];Core.state.core.updateState();
                            break;
                        case 2:
                            Core.state.F(data[0]);Core.state.core.updateState();
                            break;
                        case 3:
                            Core.state.B = data[0];Core.state.core.updateState();
                            break;
                        case 4:
                            Core.state.C = data[0];Core.state.core.updateState();
                            break;
                        case 5:
                            Core.state.D = data[0];Core.state.core.updateState();
                            break;
                        case 6:
                            Core.state.E = data[0];Core.state.core.updateState();
                            break;
                        case 7:
                            Core.state.H = data[0];Core.state.core.updateState();
                            break;
                        case 8:
                            Core.state.L = data[0];Core.state.core.updateState();
                            break;
                        case 9:
                            Core.state.pc = data[0];Core.state.core.updateState();
                            break;
                        case 10:
                            Core.state.sp = data[0];Core.state.core.updateState();
                            break;
                    }
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Reads the stored level (default 1) under the key from R.string.speed, subtracts d_speed,
     * clamps the result to 1..MAX_SPEED, saves it with apply and shows the inverted value. Any
     * exception, for example from getString while the fragment is detached, is printed and the
     * update stops at that point.
     */
    public void changeExecutionSpeed(int d_speed){
        try {
            SharedPreferences.Editor editor = activity.preferences.edit();
            execution_speed = activity.preferences.getInt(getString(R.string.speed), 1);
            execution_speed-=d_speed;
            if (execution_speed < 1) execution_speed = 1;
            else if (execution_speed > MAX_SPEED) execution_speed = MAX_SPEED;

            editor.putInt(getString(R.string.speed), execution_speed);
            editor.apply();

            speed.setText(String.valueOf((MAX_SPEED - execution_speed)+1));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The 8-bit registers use int2str's default width, while PC and SP pass 4 as the width. The
     * flag letters are rebuilt as coloured HTML on every call.
     */
    public void setStatus(State state){
        T(state.T_STATE);
        flags.setText(getFlagStatus(state));
        regF.setText(converter.int2str(state.F()));

        regA.setText(converter.int2str(state.A));
        regB.setText(converter.int2str(state.B));
        regC.setText(converter.int2str(state.C));
        regD.setText(converter.int2str(state.D));
        regE.setText(converter.int2str(state.E));

        regH.setText(converter.int2str(state.H));
        regL.setText(converter.int2str(state.L));
        regPC.setText(converter.int2str(state.pc,4));
        regSP.setText(converter.int2str(state.sp,4));

    }

    /**
     * Shows the T-state count handed in by setStatus.
     */
    public void T(int s){
        tstate.setText("T="+s);
        tstate.invalidate();
    }


    /**
     * Running layout: previous, next, pause and cancel are visible, while run and step are hidden.
     * It clears the activity's CANCEL and FINISH flags and installs a cancel handler that only
     * restores the idle layout through finishRun.
     */
    public void initRun(){
        b_step.setVisibility(View.GONE);

        b_previous.setVisibility(View.VISIBLE);
        b_next.setVisibility(View.VISIBLE);

        b_run.setVisibility(View.GONE);
        b_pause.setVisibility(View.VISIBLE);
        b_resume.setVisibility(View.GONE);


        b_cancel.setVisibility(View.VISIBLE);
        b_run_disable.setVisibility(View.GONE);

        activity.CANCEL = false;
        activity.FINISH = false;
        activity.on_cancel = new OnCancel() {
            @Override
            public void onCancel() {
                finishRun();
            }
        };

        invalidate();
    }

    /**
     * Stepping layout: the same as running, except that pause and resume stay hidden and
     * b_run_disable takes run's place. Cancelling here also logs an ERROR row and shows a toast
     * before finishRun.
     */
    public void initStep(){
        b_step.setVisibility(View.GONE);

        b_previous.setVisibility(View.VISIBLE);
        b_next.setVisibility(View.VISIBLE);

        b_run.setVisibility(View.GONE);
        b_pause.setVisibility(View.GONE);
        b_resume.setVisibility(View.GONE);


        b_cancel.setVisibility(View.VISIBLE);
        b_run_disable.setVisibility(View.VISIBLE);

        activity.CANCEL = false;
        activity.FINISH = false;
        // The first Next executes from the PC, also when Step comes from the Kit.
        fresh = true;
        addLog(Core.LOG,null,"Press 'Next' to execute step...", Util.time());
        activity.on_cancel = new OnCancel() {
            @Override
            public void onCancel() {
                addLog(Core.ERROR,null,"Execution Terminated by user...", Util.time());
                Toast.makeText(activity, "Execution Terminated by user...", Toast.LENGTH_SHORT).show();
                finishRun();
            }
        };

        invalidate();
    }

    /**
     * Loading layout: only cancel is shown. It clears CANCEL but leaves FINISH unchanged, and
     * cancelling stops the assembler before restoring the idle layout.
     */
    public void initLoad(){
        b_previous.setVisibility(View.GONE);
        b_step.setVisibility(View.GONE);
        b_next.setVisibility(View.GONE);

        b_run.setVisibility(View.GONE);
        b_pause.setVisibility(View.GONE);
        b_resume.setVisibility(View.GONE);
        b_run_disable.setVisibility(View.GONE);


        b_cancel.setVisibility(View.VISIBLE);

        activity.CANCEL = false;
        activity.on_cancel = new OnCancel() {
            @Override
            public void onCancel() {
                activity.core.assembler.cancel();
                finishRun();
            }
        };

        invalidate();
    }


    /**
     * Idle layout: run and step are visible, and every button used for running or stepping is
     * hidden.
     */
    public void finishRun(){
        b_previous.setVisibility(View.GONE);
        b_step.setVisibility(View.VISIBLE);
        b_next.setVisibility(View.GONE);

        b_run.setVisibility(View.VISIBLE);
        b_resume.setVisibility(View.GONE);
        b_pause.setVisibility(View.GONE);

        b_cancel.setVisibility(View.GONE);
        b_run_disable.setVisibility(View.GONE);

        invalidate();
    }

    /**
     * Sleeps 20 ms on the calling thread before and after asking the buttons to redraw. Any
     * interruption is printed and the method carries on.
     */
    public void invalidate(){
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        b_cancel.invalidate();
        b_run.invalidate();
        b_pause.invalidate();
        b_resume.invalidate();
        b_next.invalidate();
        b_step.invalidate();
        b_next.invalidate();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "SZ-A-P-C" with one font tag per flag. A set flag uses the reg_flag_select colour and
     * a clear flag the reg_flag colour, with the hex text supplied by color.
     */
    public Spanned getFlagStatus(State state){
        String text = "";
        text+="<font color="+"'#"+((state.s)?color(R.color.reg_flag_select):color(R.color.reg_flag))+"'"+">S</font>";
        text+="<font color="+"'#"+((state.z)?color(R.color.reg_flag_select):color(R.color.reg_flag))+"'"+">Z</font>"+"-";
        text+="<font color="+"'#"+((state.a)?color(R.color.reg_flag_select):color(R.color.reg_flag))+"'"+">A</font>"+"-";
        text+="<font color="+"'#"+((state.p)?color(R.color.reg_flag_select):color(R.color.reg_flag))+"'"+">P</font>"+"-";
        text+="<font color="+"'#"+((state.c)?color(R.color.reg_flag_select):color(R.color.reg_flag))+"'"+">C</font>";
        return Html.fromHtml(text);
    }

    /**
     * Posts the new LogData to the UI thread, then spins in a loop logging the flag until that
     * runnable has run. The caller therefore returns only after the adapter has taken the row.
     */
    public void addLog(final int type, final Trace trace, final String... data){
        final boolean[] flag = {true};
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("IDEAct","run started");
                adapter.add(new LogData(type, trace, data));
                Log.d("IDEAct","Flag setting: "+flag[0]);
                flag[0] = false;
            }
        });

        while (flag[0])Log.d("IDEAct","Flag: "+flag[0]);
    }

    /**
     * Sets the static LogData.is_address_able flag and returns the current row count of the shared
     * adapter.
     */
    public static int getIdAddress(){
        LogData.is_address_able=true;return adapter.getCount();
    }

    /**
     * Patches the address of the row at position only if that row exists and is marked is_id, then
     * notifies the adapter so the row is redrawn. Exceptions in the runnable are dropped, and the
     * caller waits in a loop as in addLog.
     */
    public void updateAddress(final int position, final int h, final int l){
        final boolean[] flag = {true};

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adapter.getCount()>position && adapter.get(position).is_id){
                        adapter.get(position).updateAddress(h,l);
                        adapter.notifyItemChanged(position);
                    }
                }catch (Exception e){}
                flag[0] = false;
            }
        });

        while (flag[0])Log.d("IDEAct",""+flag[0]);
    }

    /**
     * Maps the two flag colour resource ids to hex text without the leading '#'. Any other id
     * falls back to white.
     */
    String color(int color){
        try {
            if (R.color.reg_flag_select == color) return "FFFFFF";
            else if (R.color.reg_flag == color) return "66BB6A";
        }catch (Exception ignored){}
        return "ffffff";
    }

    /**
     * Disables predictive item animations. A layout pass that throws IndexOutOfBoundsException is
     * dropped instead of propagating, and a scroll that throws any exception reports 0 pixels
     * moved.
     */
    static class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
            }
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                return super.scrollVerticallyBy(dy, recycler, state);
            } catch (Exception e) {
                return 0;
            }
        }

    }

}
