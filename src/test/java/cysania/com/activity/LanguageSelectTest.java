/*
 * Opens LanguageSelectActivity and finds its list with list(), a depth-first search of the view
 * tree. It then checks that tapping the Korean row's "check" toggle does three things: stores
 * language 1, moves the check from row 0 to row 1, and swaps the "subject" image to the Korean
 * drawable.
 */
package cysania.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LanguageSelectTest extends OnPhone {
	@Test
	public void tappingKoreanRowStoresItAndMovesCheck() {
		LanguageSelectActivity screen = Robolectric.buildActivity(LanguageSelectActivity.class).setup().get();
		ListView list = list(screen.getWindow().getDecorView());
		assertEquals(2, list.getChildCount());
		// With the language reset by the base class, row 0 starts checked.
		assertTrue(check(list, 0).isChecked());
		assertFalse(check(list, 1).isChecked());

		check(list, 1).performClick();
		idle();
		assertEquals(1, Setting.getLanguage(screen));
		assertFalse(check(list, 0).isChecked());
		assertTrue(check(list, 1).isChecked());
		ImageView subject = screen.getWindow().getDecorView().findViewWithTag("subject");
		assertEquals(R.drawable.subject_lang_ko, shadowOf(subject.getDrawable()).getCreatedFromResId());
	}

	private static ToggleButton check(ListView list, int row) {
		return list.getChildAt(row).findViewWithTag("check");
	}

	/**
	 * Returns the first ListView in depth-first order, or null when the tree has none.
	 */
	private static ListView list(View view) {
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = list(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}
}
