package com.Fentato.Processor2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
    /**
     * The time stamp shown beside each log message, e.g. "14:05:09".
     */
    public static String time() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }
}
