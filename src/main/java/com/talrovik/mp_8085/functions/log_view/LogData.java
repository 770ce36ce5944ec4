/*
 * Holds one log row: a Core type constant, its text columns in data and, for executed steps, a
 * Trace. previous and next find neighbours by searching LogAdapter.log_data, so they return null
 * at either end or when the entry is no longer in that list.
 */
package com.talrovik.mp_8085.functions.log_view;

import com.Fentato.Processor.Assembler.Converter.converter;
import com.Fentato.Processor2.Trace;

public class LogData {
    public static boolean is_address_able = false;
    Trace trace;
    public boolean is_id = false;
    boolean init = false;
    public boolean current;
    public int type;
    public String data[];
    public LogHolder holder;

    public LogData(int type, Trace trace, String... strings) {
        this.type = type;
        this.data = strings;
        this.trace = trace;
        // is_address_able is a one-shot static flag: set before construction, it marks only the
        // next entry as is_id, because every constructor clears it.
        if(is_address_able){
            is_id= true;
        }
        is_address_able = false;
    }

    public void updateAddress(int high, int low) {
        // Drops the last six characters of column 3 and appends high and low as converter.int2str
        // strings joined by a space, so data[3] must be at least six characters long.
        String p = data[3];
        p = p.substring(0, p.length() - 6);
        p = p + converter.int2str(high) + " " + converter.int2str(low);
        data[3] = p;
    }

    public LogData previous() {
        int d = LogAdapter.log_data.indexOf(this) - 1;
        if (d >= 0) {
            return LogAdapter.log_data.get(d);
        }
        return null;
    }

    public LogData next() {
        int d = LogAdapter.log_data.indexOf(this);
        if (d >= 0 && d + 1 < LogAdapter.log_data.size()) {
            return LogAdapter.log_data.get(d + 1);
        }
        return null;
    }
}
