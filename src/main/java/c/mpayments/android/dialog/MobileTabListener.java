/*
 * When clicked, records tab 0, swaps the adapter's rows for the dialog's primary items and has the
 * list redrawn.
 */
package c.mpayments.android.dialog;

import android.view.View;

/**
 * Click on the Mobile tab: shows the primary items.
 */
class MobileTabListener implements View.OnClickListener {

	private final DropdownDialog dialog;

	MobileTabListener( DropdownDialog dialog ) {
		this.dialog = dialog;
	}

	@Override
	public void onClick( View v ) {
		dialog.selectedTab = 0;
		dialog.adapter.clear();
		for ( Object item : dialog.primaryItems ) {
			// Each item is cast to String, so primaryItems must hold only strings.
			dialog.adapter.add( (String) item );
		}
		dialog.adapter.notifyDataSetChanged();
	}

}
