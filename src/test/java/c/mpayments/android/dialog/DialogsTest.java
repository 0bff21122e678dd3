/*
 * Robolectric tests for the library's code-built MessageDialog, LoadingDialog and DropdownDialog.
 * Each test builds a dialog on a set-up Activity, shows it and finds its views by the fixed ids
 * the dialogs assign. The tests then check text, visibility, click order and layout. Tests that
 * read positions or animation frames idle the main looper first, so pending layout and posted work
 * have run.
 */
package c.mpayments.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	/**
	 * JUnit creates a new test instance, and so a new Activity, for each test, so dialogs from one
	 * test never affect another.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Also reads Button labels, since Button extends TextView.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void messageDialogShowsTitleTextAndButtonsThatCallTheirListeners() {
		List<String> clicks = new ArrayList<String>();
		MessageDialog dialog = new MessageDialog(activity);
		dialog.setTitle("Payment");
		dialog.setMessage("Pay 1.00 EUR by SMS?");
		dialog.setYesButton("Pay", v -> clicks.add("yes"));
		dialog.setNoButton("Cancel", v -> clicks.add("no"));
		dialog.setCloseButton("Later", v -> clicks.add("close"));
		dialog.show();

		// Id 1 is the title, id 2 the content holder whose first child is the message, and id 3
		// the button row.
		assertEquals("Payment", text(dialog.findViewById(1)));
		assertEquals("Pay 1.00 EUR by SMS?", text(((ViewGroup) dialog.findViewById(2)).getChildAt(0)));
		ViewGroup buttons = dialog.findViewById(3);
		// The setters ran yes, no, close, yet the row reads yes, close, no, so each button keeps a
		// fixed slot.
		assertEquals(Arrays.asList("Pay", "Later", "Cancel"),
				Arrays.asList(text(buttons.getChildAt(0)), text(buttons.getChildAt(1)), text(buttons.getChildAt(2))));
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, buttons.getChildAt(i).getVisibility());
			buttons.getChildAt(i).performClick();
		}
		// Clicking the slots left to right shows that each button calls its own listener; the
		// middle slot gives "close".
		assertEquals(Arrays.asList("yes", "close", "no"), clicks);
		// An empty label takes the yes button away again.
		dialog.setYesButton("", null);
		// Only the yes slot hides while no stays visible, so each button is hidden on its own.
		assertEquals(View.GONE, buttons.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, buttons.getChildAt(2).getVisibility());

		TextView custom = new TextView(activity);
		dialog.setCustomView(custom);
		// The custom view takes the content holder's first slot, where the message was.
		assertEquals(custom, ((ViewGroup) dialog.findViewById(2)).getChildAt(0));

		// Without buttons set, Close shows and dismisses the dialog.
		MessageDialog plain = new MessageDialog(activity);
		plain.show();
		// 198001505 is the close button, as the next test names it; with no buttons set, it alone
		// closes the dialog.
		plain.findViewById(198001505).performClick();
		assertFalse(plain.isShowing());
	}

	@Test
	public void dialogsAreRightToLeftWhereRightToLeftSaysTrue() {
		Configuration arabic = new Configuration(activity.getResources().getConfiguration());
		arabic.setLocale(new Locale("ar"));
		// The dialog is built on this Arabic-locale context, and its content comes out right to
		// left.
		Context context = activity.createConfigurationContext(arabic);
		MessageDialog dialog = new MessageDialog(context);
		dialog.setMessage("الدفع");
		dialog.setYesButton("Yes", v -> { });
		dialog.setNoButton("No", v -> { });
		dialog.show();
		// Runs pending main-looper work, including layout, so that getLeft and getRight hold real
		// positions.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.LAYOUT_DIRECTION_RTL, ((ViewGroup) dialog.findViewById(2)).getChildAt(0).getLayoutDirection());
		// On screen, left to right: No (left cap), Close, Yes (right cap).
		TextView yes = dialog.findViewById(198001504), close = dialog.findViewById(198001505), no = dialog.findViewById(198001506);
		assertEquals(View.GONE, close.getVisibility());
		// The labels keep the buttons' own typeface, like the title and message.
		assertEquals(close.getTypeface(), yes.getTypeface());
		// No starts at x 0 and Yes starts exactly where No ends, so with close gone the two
		// buttons touch.
		assertEquals(0, no.getLeft());
		assertEquals(no.getRight(), yes.getLeft());
		dialog.setCloseButton("Close", v -> { });
		shadowOf(Looper.getMainLooper()).idle();
		// Setting a close label makes close visible and places it between No and Yes.
		assertTrue(no.getLeft() < close.getLeft() && close.getLeft() < yes.getLeft());

		// The tabs keep Mobile (left cap) left of Wallet (right cap); the list is right to left.
		DropdownDialog dropdown = new DropdownDialog(context);
		dropdown.setItemsWithTabs(Arrays.asList("Operator A"), Arrays.asList("Wallet X"), null);
		dropdown.show();
		shadowOf(Looper.getMainLooper()).idle();
		// 198001508 is the Mobile tab, whose label the last test reads, and 198001509 the Wallet
		// tab; their order stays unmirrored.
		assertTrue(dropdown.findViewById(198001508).getLeft() < dropdown.findViewById(198001509).getLeft());
		View tabs = dropdown.findViewById(6);
		// Child 1 of the tab row's parent is the list, which is right to left.
		assertEquals(View.LAYOUT_DIRECTION_RTL, ((ViewGroup) tabs.getParent()).getChildAt(1).getLayoutDirection());
	}

	@Test
	public void loadingDialogShowsItsMessageAndAnimatesItsBar() {
		LoadingDialog dialog = new LoadingDialog(activity);
		dialog.setMessage("Please wait…");
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please wait…", text(dialog.findViewById(5)));

		ProgressBar bar = (ProgressBar) ((ViewGroup) dialog.findViewById(5).getParent()).getChildAt(0);
		AnimationDrawable animation = (AnimationDrawable) bar.getIndeterminateDrawable();
		// The bar's indeterminate drawable is a four-frame AnimationDrawable.
		assertEquals(4, animation.getNumberOfFrames());
		// The window manager tells the window it is visible; the bar then starts its animation.
		dialog.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(animation.isRunning());
		assertEquals(animation.getFrame(0), animation.getCurrent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Frame 0 shows right after start and frame 1 after 100 ms of looper time, so the first
		// frame lasts no more than 100 ms.
		assertEquals(animation.getFrame(1), animation.getCurrent());

		dialog.dismiss();
		// dismiss takes effect at once; no idling is needed before checking isShowing.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void dropdownDialogListsItemsAndItsTabsSwitchTheList() {
		List<String> picked = new ArrayList<String>();
		DropdownDialog dialog = new DropdownDialog(activity);
		dialog.setItems(Arrays.asList("Operator A", "Operator B"), (parent, view, position, id) -> picked.add((String) parent.getItemAtPosition(position)));
		dialog.show();
		View tabs = dialog.findViewById(6);
		ListView list = (ListView) ((ViewGroup) tabs.getParent()).getChildAt(1);
		// With plain setItems the tab row, id 6, stays hidden.
		assertEquals(View.GONE, tabs.getVisibility());
		assertEquals(2, list.getCount());
		// The adapter's view for position 1 shows that each row is labelled with its item's text.
		assertEquals("Operator B", text(list.getAdapter().getView(1, null, list)));
		// Fires the item listener for position 1 without a touch; the listener reads only the
		// position, so a null view is enough.
		list.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("Operator B"), picked);

		dialog.setItemsWithTabs(Arrays.asList("Operator A"), Arrays.asList("Wallet X", "Wallet Y"), null);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		// Passing tab lists shows the tab row and starts on tab 0, the first list.
		assertEquals(0, dialog.getSelectedTab());
		dialog.findViewById(198001509).performClick();
		assertEquals(1, dialog.getSelectedTab());
		// The Wallet tab selects tab 1 and swaps in the second list.
		assertEquals(Arrays.asList("Wallet X", "Wallet Y"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
		dialog.findViewById(198001508).performClick();
		assertEquals(0, dialog.getSelectedTab());
		// Back on tab 0 the list holds only one operator, so each switch replaces the list's items
		// rather than adding to them.
		assertEquals(1, list.getCount());
		assertEquals("Operator A", list.getItemAtPosition(0));
		// The first tab is labelled "Mobile" although no label was passed.
		assertEquals("Mobile", ((Button) dialog.findViewById(198001508)).getText().toString());
	}
}
