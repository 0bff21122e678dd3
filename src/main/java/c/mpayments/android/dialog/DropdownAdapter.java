/*
 * Turns each string of the backing list into a platform single-line text row. The tab listeners
 * refill that list through clear and add, and getView recolours every row it hands back.
 */
package c.mpayments.android.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for the rows of the dropdown dialog: one line of dark text each, on the white list.
 */
class DropdownAdapter extends ArrayAdapter<String> {

	/**
	 * Constructor for the adapter.
	 * @param context
	 * a context.
	 * @param items
	 * the list of strings the rows show; clear and add change it.
	 */
	DropdownAdapter( Context context, List items ) {
		super( context, android.R.layout.simple_list_item_1, items );
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		// Recycled rows come back through super.getView with their old settings, so the colour is
		// set on every call. The cast holds because simple_list_item_1 is a bare TextView.
		final TextView row = (TextView) super.getView( position, convertView, parent );
		row.setTextColor( Color.BLACK );
		return row;
	}

}
