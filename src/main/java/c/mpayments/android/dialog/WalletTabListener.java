/*
 * When clicked, records tab 1, swaps the adapter's rows for the dialog's secondary items and has
 * the list redrawn.
 */
package c.mpayments.android.dialog;

import android.view.View;

/**
 * Click on the Wallet tab: shows the secondary items.
 */
class WalletTabListener implements View.OnClickListener {

	private final DropdownDialog dialog;

	WalletTabListener( DropdownDialog dialog ) {
		this.dialog = dialog;
	}

	@Override
	public void onClick( View v ) {
		dialog.selectedTab = 1;
		dialog.adapter.clear();
		for ( Object item : dialog.secondaryItems ) {
			// Each item is cast to String, so secondaryItems must hold only strings.
			dialog.adapter.add( (String) item );
		}
		dialog.adapter.notifyDataSetChanged();
	}

}
