/*
 * Rebuilds InfoActivity for language 0 and then 1, after Setting.setLanguage. Each pass checks
 * three things against the matching row of expected: the resolved image entry, the first list
 * title, and the title of an error dialog.
 */
package cysania.com.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LanguageResourcesTest extends OnPhone {
	@Test
	public void infoScreenResolvesBothLanguages() {
		String[][] expected = { { "info_content_01", "Camera remote", "Notice" }, { "info_content_01_ko", "카메라 리모컨", "알림" } };
		for (int language = 0; language < 2; language++) {
			Setting.setLanguage(RuntimeEnvironment.getApplication(), language);
			InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
			// For language 1, getImageName resolves the base name to the "_ko" image entry. For
			// language 0 it keeps the plain entry.
			assertEquals(expected[language][0], info.getResources().getResourceEntryName(Setting.getImageName(info, "info_content_01")));
			assertEquals(8, info.listAdapter.getCount());
			TextView title = info.listAdapter.getView(0, null, null).findViewWithTag("title");
			assertEquals(expected[language][1], title.getText().toString());
			info.error("x");
			assertEquals(expected[language][2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		}
	}
}
