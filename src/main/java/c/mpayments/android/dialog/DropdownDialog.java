package c.mpayments.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import mpayments.android.util.ResourceHelper;
import mpayments.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Dialog that presents a list of items, with optional Mobile and Wallet tabs.
 */
public class DropdownDialog extends Dialog {

	/** The tab bar holding the mobile and wallet buttons. */
	private LinearLayout tabBar;

	/** The mobile tab button. */
	private Button mobileButton = null;

	/** The wallet tab button. */
	private Button walletButton = null;

	/** The main content list view. */
	ListView listView;

	/** The primary items used to fill the first tab. */
	List primaryItems;

	/** The secondary items used to fill the second tab. */
	List secondaryItems;
	private boolean rightToLeft = false;

	/**
	 * 0 means the primary list is shown, 1 the secondary.
	 */
	int selectedTab = 0;

	private View.OnClickListener mobileClickListener = new MobileTabListener(this);
	private View.OnClickListener walletClickListener = new WalletTabListener(this);
	Context context;
	DropdownAdapter adapter;
	private int sdkVersion;

	/**
	 * Constructor for dropdown.
	 * @param context
	 * a context.
	 */
	public DropdownDialog( Context context ) {
		super(context);
		
		this.context = context;

		rightToLeft = "true".equalsIgnoreCase(
				ResourceHelper.getString( context, "right_to_left" ) );

		sdkVersion = Build.VERSION.SDK_INT;

		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

		final LinearLayout root = DialogLayouts.createContainer(context);
		
		root.setBackgroundDrawable(
				ResourceHelper.getDrawable(context, "dropdown_list_bg") );

		// Constructs the main container that will allows to horizontal orientation.
		this.tabBar = new LinearLayout( context );
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);  
		this.tabBar.setId(6);
		this.tabBar.setLayoutParams(params);
		this.tabBar.setOrientation(LinearLayout.HORIZONTAL);
		// Mobile carries the left cap and Wallet the right one, so the locale must not mirror the bar.
		this.tabBar.setLayoutDirection( View.LAYOUT_DIRECTION_LTR );

		// Both tabs share this one params object with weight 10, so they split the bar evenly.
		LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 10.0F);
		this.mobileButton = new Button(context);
		this.mobileButton.setLayoutParams(tabParams);
		this.mobileButton.setText("Mobile");
		this.mobileButton.setBackgroundDrawable(createButtonBackground("left_btn", "full_btn_pressed"));
		this.mobileButton.setTextColor(Color.WHITE);
		this.mobileButton.setId(198001508);
		this.mobileButton.setOnClickListener( this.mobileClickListener );

		this.walletButton = new Button(context);
		this.walletButton.setLayoutParams(tabParams);
		this.walletButton.setText("Wallet");
		this.walletButton.setBackgroundDrawable(createButtonBackground("right_btn", "right_btn_pressed"));
		this.walletButton.setTextColor(Color.WHITE);
		this.walletButton.setId(198001509);
		this.walletButton.setOnClickListener( this.walletClickListener );

		this.tabBar.addView( this.mobileButton );
		this.tabBar.addView( this.walletButton );

		// Hidden until both lists are non-empty, as setItemsWithTabs decides.
		this.tabBar.setVisibility( View.GONE );

		this.listView = new ListView(context);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		listParams.setMargins( 0, 0, 0, 0 );
		listView.setLayoutParams(listParams);
		listView.setBackgroundResource(android.R.color.white);
		listView.setDivider( null );
		// The cache hint matches the white background, so scrolling does not flash another color.
		listView.setCacheColorHint( Color.WHITE );
		// A fully transparent selector, so a touched row shows no highlight.
		listView.setSelector( new ColorDrawable( Color.TRANSPARENT ) );
		listView.setPadding(0, 0, 0, 0);

		// Starts empty. setItemsWithTabs fills it.
		this.adapter = new DropdownAdapter( context, new ArrayList() );
		listView.setAdapter( this.adapter );

		// Unlike the message dialog, the list is mirrored only on API 11 and above.
		if ( sdkVersion>=Build.VERSION_CODES.HONEYCOMB && rightToLeft ) {
			ViewUtils.applyRightToLeft( listView );
		}

		root.addView(tabBar);
		root.addView(listView);

		setContentView( root );
		setCancelable( true );
	}

	private StateListDrawable createButtonBackground(String drawableName, String drawableNamePressed){
		int[] stateNotPressed = new int[]{-android.R.attr.state_pressed};
		int[] statePressed = new int[]{android.R.attr.state_pressed};
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(stateNotPressed, ResourceHelper.getStateDrawable(context, drawableName, true));

		drawable.addState(statePressed, ResourceHelper.getStateDrawable(context, drawableNamePressed, true));

		drawable.addState(new int[0], ResourceHelper.getStateDrawable(context, drawableName, false));

		return drawable;
	}

	/**
	 * Retrieved current state of tab that has been selected.
	 * @return the selected tab.
	 */
	public int getSelectedTab() {
		return this.selectedTab;
	}

	/**
	 * Configures list of items (primary tab only) that will be presented.
	 * @param items
	 * a list of string.
	 * @param clickListener
	 * the on click listener.
	 */
	public void setItems( List items, AdapterView.OnItemClickListener clickListener ) {
		this.setItemsWithTabs(items, null, clickListener);
	}

	/**
	 * Configures list of primary and secondary items that will be presented.
	 * @param primaryItems
	 * a list of string.
	 * @param secondaryItems
	 * the secondary list of string.
	 * @param clickListener
	 * the on click listener.
	 */
	public void setItemsWithTabs( List primaryItems, List secondaryItems, AdapterView.OnItemClickListener clickListener ) {
		// Shows the primary list if it is non-empty, otherwise the secondary list if that is
		// non-empty. When both are empty, chosenList stays primaryItems and selectedTab keeps its
		// old value, so primaryItems must not be null in that case.
		this.primaryItems = primaryItems;
		this.secondaryItems = secondaryItems;

		List chosenList = primaryItems;

		if ( primaryItems!=null && primaryItems.size()>0 ) {
			this.selectedTab = 0;
			chosenList = primaryItems;
		} else if ( secondaryItems!=null && secondaryItems.size()>0 ){
			this.selectedTab = 1;
			chosenList = secondaryItems;
		}

		if ( primaryItems!=null && primaryItems.size()>0
				&& secondaryItems!=null && secondaryItems.size()>0 ) {
			this.tabBar.setVisibility( View.VISIBLE );
		} else {
			this.tabBar.setVisibility( View.GONE );
		}

		// Clears the old rows so that repeated calls replace the list instead of appending to it.
		adapter.clear();

		Iterator iterator = chosenList.iterator();

		while( iterator.hasNext() ) {
			// Every element must be a String; any other type throws ClassCastException.
			String item = (String) iterator.next();
			adapter.add( item );
		}

		adapter.notifyDataSetChanged();

		// Replaces any listener set by an earlier call.
		this.listView.setOnItemClickListener( clickListener );
	}

}
