/*
 * A string list that also carries a tag, a target range and a comment flag.
 */
package com.talrovik.mp_8085.recomander;

import java.util.ArrayList;

public class TokenList extends ArrayList<String> {
    public int TAG = 0;
    public int TARGET_START = 0;
    public int TARGET_END = 0;
    public boolean IS_COMMENT = false;
}
