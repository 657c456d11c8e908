/*
 * Backs a menu list with a fixed string array. Each row is inflated from a template layout and
 * shows its string with a leading space, in white. Rows are greyed according to the mode set by
 * setMode, and each row's position serves as its id.
 */
package com.cybevel.android.egalaxautocalib;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * This class contains information linking the itemList to itemView
 * Has methods for accessing items in the list and view by position 
 *
 */
public final class MenuAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private String[] items;
    private int mode = 0;
    
    /** initialize the adapter with a variable to store the passed in value */
    public MenuAdapter( Context context, String[] strings ) 
    {
		// The inflater comes from the given context and is reused for every new row.
		inflater = LayoutInflater.from( context );
		
		items = strings;
    }
    
    /** set display mode that greys out some of the items */
    public final void setMode( int displayMode ) 
    {
    	// Mode 1 greys rows 1 to 4, mode 2 greys rows 2 and 3, and any other value greys none; a
    	// mode applies to rows drawn after this call.
    	mode = displayMode;
    }

    /**
     * Get the number of rows int the listView
     */
    @Override
    public final int getCount() 
    {
    	return items.length;
    }

    /**
     * Get the data item from the adapter as specified by position
     */
    @Override
    public final Object getItem( int position ) 
    {
    	return( items[position] );
    }

    /**
     * Return the id for the list item specified by position.
     */
	@Override
	public final long getItemId( int position )
	{
        return( position );
    }

    /**
     * Prepare and return the inflated view to be displayed on the screen
     */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Only create a view when none is given for reuse
		if ( convertView == null ) 
		{
			// Prepare the view holder for this row
			holder = new ViewHolder( this );

			/** Load a template menu item */
			convertView = inflater.inflate( R.layout.list_item_medium, null );

			/** Add a custom view holder */
			holder.label = convertView.findViewById( R.id.myCheckedTextView1 );

			// Bind the custom view holder to this convertView
			convertView.setTag( holder );
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Build the label text
		String newLabel = " " + items[ position ];

		holder.label.setText( newLabel );
		holder.label.setTextColor( Color.WHITE );

		// Row 0 is never greyed; in mode 2, for example, rows 0, 1 and 4 stay white.
		if ( mode == 1 &&
				( position == 1 ||
				position == 2 ||
				position == 3 ||
				position == 4 ) )
		{
			holder.label.setTextColor( Color.DKGRAY );
		}
		else
		if ( mode == 2 &&
				( position == 2 ||
				position == 3 ) )
		{
			holder.label.setTextColor( Color.DKGRAY );
		}

		// Return the inflated resource
		return convertView;
    }


}
