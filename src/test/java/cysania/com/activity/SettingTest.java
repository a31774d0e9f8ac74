/*
 * Exercises Setting: defaults for unset keys, reading back stored values, and the message tables
 * it builds for the finder and the hotline in English and Korean. The language is cached. After
 * the first read, a changed stored value is ignored until Setting.load() runs, so the order of
 * writes, reads and load calls in this test matters.
 */
package cysania.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingTest extends OnPhone {
	@Test
	public void defaultsLanguageCacheAndMessageListsInBothLanguages() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals(2, Setting.getInt(c, "finder_message"));
		assertEquals(2, Setting.getInt(c, "hotline_message"));
		assertEquals(0, Setting.getInt(c, "finder_sound"));
		assertEquals("", Setting.getString(c, "selected_device"));
		assertFalse(Setting.getBoolean(c, "finder", false));
		Setting.setInt(c, "hotline_message", 0);
		assertEquals(0, Setting.getInt(c, "hotline_message"));

		c.getSharedPreferences("CysaNia", 0).edit().putInt("language", 1).commit();
		assertEquals(1, Setting.getLanguage(c));
		c.getSharedPreferences("CysaNia", 0).edit().putInt("language", 0).commit();
		// Still 1, because the value cached by the first getLanguage is kept until load()
		// refreshes it.
		assertEquals(1, Setting.getLanguage(c));
		Setting.load();
		assertEquals(0, Setting.getLanguage(c));

		// A saved "Hotline_1" entry in the "cysania" preferences replaces the text of the
		// hotline's row 1, while the finder's row 1 keeps its prompt.
		new Preferences(c, "cysania").savePreferences("Hotline_1", "Come quick");
		String[][] finder = Setting.getFinderMessage(c), hotline = Setting.getEmergencyMessage(c);
		assertEquals("Please input the message.", finder[1][0]);
		assertEquals("Come quick", hotline[1][0]);
		assertEquals("I've lost my phone.", finder[2][0]);
		assertEquals("Send my location.", hotline[2][0]);
		// Every row of both tables uses the same English GPS position format, with two %s slots.
		for (int i = 0; i < 6; i++) {
			assertEquals("Current GPS Position %s, %s", finder[i][1]);
			assertEquals("Current GPS Position %s, %s", hotline[i][1]);
		}

		// Storing language 1 and reloading switches both tables to Korean.
		Setting.setLanguage(c, 1);
		Setting.load();
		finder = Setting.getFinderMessage(c);
		hotline = Setting.getEmergencyMessage(c);
		assertEquals("메시지를 입력하세요.", finder[0][0]);
		assertEquals("전화기를 분실했습니다.", finder[2][0]);
		assertEquals("제 위치를 보내 드립니다.", hotline[2][0]);
		assertEquals("현재 GPS좌표는 %s, %s입니다.", hotline[5][1]);
	}
}
