/*
 * Holds a row's label view and its adapter; MenuAdapter stores one as each row's tag.
 */
package com.cybevel.android.egalaxautocalib;

import android.widget.TextView;

public final class ViewHolder 
{
    final MenuAdapter adapter;
    TextView label;
    
    public ViewHolder( MenuAdapter adapterIn ) 
    {
    	adapter = adapterIn;
    }
}
