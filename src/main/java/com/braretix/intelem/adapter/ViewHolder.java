/*
 * Holds a single TextView reference so a row's widget can be reused without looking it up again.
 */
package com.braretix.intelem.adapter;

import android.widget.TextView;

public class ViewHolder {  
    public TextView textView;  
}
