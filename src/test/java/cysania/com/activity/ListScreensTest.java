/*
 * Exercises the list screens that take a "kinds" extra: SmsMessageActivity, PhoneNumberActivity,
 * SoundSelectActivity and InfoActivity. list() builds a screen with the extra and returns its
 * first ListView. text() reads a row's "number" field. Tests type into rows and tap their
 * "button", "check", "edit" and "play" views. The stored values are then read back through
 * Setting, where keys carry the kind as prefix, as in finder_message and hotline_message.
 */
package cysania.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class ListScreensTest extends OnPhone {
	/**
	 * kinds may be null, which is how InfoActivity is built.
	 */
	static ListView list(Class<? extends CommonActivity> screen, String kinds) {
		CommonActivity a = Robolectric.buildActivity(screen, new Intent().putExtra("kinds", kinds)).setup().get();
		return find(a.getWindow().getDecorView(), ListView.class);
	}

	static String text(ListView list, int row) {
		return ((EditText) list.getChildAt(row).findViewWithTag("number")).getText().toString();
	}

	@Test
	public void editedFinderMessageShowsInFinderListOnlyAndCheckStoresIndex() {
		ListView finder = list(SmsMessageActivity.class, "finder");
		assertEquals(6, finder.getAdapter().getCount());
		EditText first = (EditText) finder.getChildAt(0).findViewWithTag("number");
		// Row 0 is editable, while row 2 holds a fixed message and cannot take focus.
		assertTrue(first.isFocusable());
		assertFalse(finder.getChildAt(2).findViewWithTag("number").isFocusable());
		first.setText("Call me at home");
		// The done action commits the edited text, so a freshly built finder list shows it in row
		// 0.
		first.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Tapping row 3's button stores index 3 and closes the screen.
		finder.getChildAt(3).findViewWithTag("button").performClick();
		assertEquals(3, Setting.getInt(finder.getContext(), "finder_message"));
		assertTrue(((SmsMessageActivity) finder.getContext()).isFinishing());

		assertEquals("Call me at home", text(list(SmsMessageActivity.class, "finder"), 0));
		ListView hotline = list(SmsMessageActivity.class, "hotline");
		// The hotline list keeps its own row 0 text, so the edit was saved for the finder kind
		// only.
		assertEquals("Please input the message.", text(hotline, 0));
		assertEquals("Send my location.", text(hotline, 2));
		hotline.getChildAt(4).findViewWithTag("button").performClick();
		assertEquals(4, Setting.getInt(hotline.getContext(), "hotline_message"));
		// Storing the hotline index leaves finder_message at 3.
		assertEquals(3, Setting.getInt(hotline.getContext(), "finder_message"));
	}

	static Uri contact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		// The inserted contact's Uri later serves as the data of a contact-picker result.
		return RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
	}

	@Test
	public void numbersTypedOrPickedAreSavedAndChecked() {
		contact("Mom", "01099998888");
		Uri dad = contact("Dad", "01077776666");
		ListView list = list(PhoneNumberActivity.class, "hotline");
		PhoneNumberActivity screen = (PhoneNumberActivity) list.getContext();
		assertEquals(5, list.getAdapter().getCount());
		EditText first = (EditText) list.getChildAt(0).findViewWithTag("number");
		first.setText("0101112222");
		// The done action both saves the number and marks the slot selected, and the row's toggle
		// shows it.
		first.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("0101112222", Setting.getString(screen, "hotline_phone_number_0"));
		assertTrue(Setting.getBoolean(screen, "hotline_phone_selected_0", false));
		assertTrue(((ToggleButton) list.getChildAt(0).findViewWithTag("check")).isChecked());

		EditText second = (EditText) list.getChildAt(1).findViewWithTag("number");
		second.requestFocus();
		second.setText("0103334444");
		// Moving focus away from a field saves it too, without any editor action.
		list.getChildAt(2).findViewWithTag("number").requestFocus(); // leaves the field
		assertEquals("0103334444", Setting.getString(screen, "hotline_phone_number_1"));
		assertTrue(Setting.getBoolean(screen, "hotline_phone_selected_1", false));

		// Tapping the check again clears that slot's selection.
		list.getChildAt(0).findViewWithTag("check").performClick();
		assertFalse(Setting.getBoolean(screen, "hotline_phone_selected_0", true));

		list.getChildAt(3).findViewWithTag("edit").performClick();
		// Row 3's edit starts an ACTION_PICK for a result. The answer carries dad's Uri, and its
		// number must land in slot 3.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the contact picker answers with the second contact
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(dad));
		assertEquals("01077776666", Setting.getString(screen, "hotline_phone_number_3"));
		assertTrue(Setting.getBoolean(screen, "hotline_phone_selected_3", false));
	}

	@Test
	public void pickedNumberReachesItsSlotWhenTheScreenWasRecreated() {
		Uri mom = contact("Mom", "01099998888");
		ActivityController<PhoneNumberActivity> screen = Robolectric.buildActivity(PhoneNumberActivity.class, new Intent().putExtra("kinds", "hotline")).setup();
		find(screen.get().getWindow().getDecorView(), ListView.class).getChildAt(2).findViewWithTag("edit").performClick();
		// The result arrives at the recreated instance with request code 2000, yet it must still
		// land in slot 2, the slot picked before recreation.
		screen.recreate().get().onActivityResult(2000, Activity.RESULT_OK, new Intent().setData(mom));
		assertEquals("01099998888", Setting.getString(screen.get(), "hotline_phone_number_2"));
	}

	@Test
	public void soundCheckStoresIndexAndPlayPreviews() {
		ListView list = list(SoundSelectActivity.class, "hotline");
		SoundSelectActivity screen = (SoundSelectActivity) list.getContext();
		assertEquals(3, list.getAdapter().getCount());
		list.getChildAt(2).findViewWithTag("check").performClick();
		idle();
		assertEquals(2, Setting.getInt(screen, "hotline_sound"));
		assertFalse(((ToggleButton) list.getChildAt(0).findViewWithTag("check")).isChecked());
		assertTrue(((ToggleButton) list.getChildAt(2).findViewWithTag("check")).isChecked());

		list.getChildAt(1).findViewWithTag("play").performClick();
		idle();
		// soundPool is private, so it is read by reflection. Previewing row 1 must play
		// emergency002.
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(screen, "soundPool")).wasResourcePlayed(R.raw.emergency002));
	}

	@Test
	public void infoListsEnglishTitlesAndRowOpensItsDetail() {
		ListView list = list(InfoActivity.class, null);
		assertEquals(8, list.getAdapter().getCount());
		// Adapter items are the English title strings.
		assertEquals("Camera remote", list.getAdapter().getItem(0));
		list.performItemClick(list.getChildAt(3), 3, 3);
		Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, open).setup().get();
		TextView title = detail.getWindow().getDecorView().findViewWithTag("title");
		assertEquals("Emergency SMS", title.getText().toString());
		// The content image is the third child of the title's parent. Row 3 opens info_content_04.
		ImageView content = (ImageView) ((ViewGroup) title.getParent()).getChildAt(2);
		assertEquals(R.drawable.info_content_04, shadowOf(content.getDrawable()).getCreatedFromResId());
	}
}
