/*
 * Static settings store for the app, kept in the private SharedPreferences file "CysaNia". Each
 * typed getter and setter opens that file on every call, and the setters write with commit(). The
 * language choice is also cached in a static field: getLanguage fills it lazily, setLanguage
 * overwrites it and load clears it. getImageName and the two message builders branch on that
 * language. The builders mix user texts, read through Preferences from the separate "cysania"
 * file, with fixed preset texts.
 */
package cysania.com.activity;

import android.content.Context;
import android.content.SharedPreferences;

public class Setting {
	// Language Setting Key
	public static final String Setting_Language				= "language";
	public static final int Language_English				= 0;
	public static final int Language_Korean					= 1;

	// Selected Device Key
	public static final String Setting_Selected_Device		= "selected_device";		
	public static final String Setting_FlashMode			= "flashMode";
	
	// Find My Phone Setting Key
	public static final String Setting_Finder						= "finder";	
	public static final String Setting_Finder_Phone_Number			= "finder_phone_number_";
	public static final String Setting_Finder_Phone_Selected		= "finder_pnone_selected_";	
	public static final String Setting_Finder_Message				= "finder_message";
	public static final String Setting_Finder_Sound					= "finder_sound";
	public static final String Setting_Finder_SoundMode				= "finder_soundMode";	
	public static final String Setting_Finder_Sms					= "finder_sms";
	public static final String Setting_Finder_Distance				= "finder_distance";
	public static final int	Sound_Both						= 3;
	public static final int	Sound_Sound						= 2;
	public static final int	Sound_Vib						= 4;
	
	
	// Emergency Hotline Setting Key
	public static final String Setting_Hotline					= "hotline";
	public static final String Setting_Hotline_Phone_Number		= "hotline_phone_number_";
	public static final String Setting_Hotline_Phone_Selected	= "hotline_phone_selected_";
	public static final String Setting_Hotline_Message	= "hotline_message";
	public static final String Setting_Hotline_Sound		= "hotline_sound";
	public static final String Setting_Hotline_Alert		= "hotline_alert";
	public static final String Setting_Hotline_Emergency	= "hotline_emergency";
	
	/**
	 * Cached language. Any negative value means it has not been read yet, so the next getLanguage
	 * call loads it from storage.
	 */
	public static int language	= -1;	
	
	/**
	 * Clears only the cache. The stored value is untouched and is read again on the next
	 * getLanguage call.
	 */
	public static void load() {
		language = -1;
	}
	
	/**
	 * Resolves a drawable by name, adding "_ko" in Korean mode, so "title" becomes "title_ko".
	 * Resources.getIdentifier returns 0 when no drawable of that name exists, so callers get 0
	 * rather than an exception.
	 */
	public static int getImageName(Context context, String imageName) {
		String imageNm;
    	if (getLanguage(context) == Language_Korean) {
    		imageNm = imageName + "_ko";
    	} else {
    		imageNm = imageName;
    	}

    	int drawableResourceId = context.getResources().getIdentifier(imageNm, "drawable", context.getApplicationContext().getPackageName());
        return drawableResourceId;
	}
	
	// 언어설정
	public static int getLanguage(Context context) {
		// Once the value is cached, storage is not read again until load or setLanguage changes
		// the field.
		if (language >= 0) {
			return language;
		} else {
			SharedPreferences prefs = context.getSharedPreferences("CysaNia", Context.MODE_PRIVATE);
			try {
				// With nothing stored, English is used and cached.
				language = prefs.getInt(Setting_Language, Language_English);
			} catch (NumberFormatException e) {
				language = Language_English;
			}
		}
		return language;
	}
	
	// 언어설정
	public static void setLanguage(Context context, int language) {
		// Both the cache and the file are updated, so the cached value and storage agree.
		Setting.language = language;
		SharedPreferences prefs = context.getSharedPreferences("CysaNia", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(Setting_Language, language);
		editor.commit();
	}
	
	
	// 정수형 읽기
	public static int getInt(Context context, String key) {
		int defaultValue = 0;
		// Keys are compared by reference, so the default of 2 applies only when the Setting
		// constants themselves, or the same interned literals, are passed. For example, an absent
		// Setting_Hotline_Message returns 2, while any other absent key returns 0.
		if (key == Setting_Finder_Message || key == Setting_Hotline_Message)
			defaultValue = 2;
		SharedPreferences prefs = context.getSharedPreferences("CysaNia", Context.MODE_PRIVATE);
		int value = 0;
		try {
			// If reading fails with NumberFormatException, value stays 0 rather than taking the
			// key's default.
			value = prefs.getInt(key, defaultValue);
		} catch (NumberFormatException e) {
		}
		
		return value;
	}	
	
	// 문자열 읽기
	public static String getString(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences("CysaNia", Context.MODE_PRIVATE);
		// An empty string is returned both for an absent key and when reading throws.
		String value = "";
		try {
			value = prefs.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return value;
	}	
	

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences("CysaNia", Context.MODE_PRIVATE);
		// The initial true is returned only if getBoolean throws; otherwise a missing key gives
		// defaultValue.
		boolean value = true;
		try {
			value = prefs.getBoolean(key, defaultValue);
		} catch (Exception e) {}
		return value;
	}
	
	// 정수형 저장
	public static void setInt(Context context, String key, int value) {
		// All Setting values live in the "CysaNia" file. Message texts are read from "cysania"
		// through Preferences instead.
		SharedPreferences prefs = context.getSharedPreferences("CysaNia", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	// 문자열 저장
	public static void setString(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences("CysaNia", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}	

	public static void setBoolean(Context context, String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences("CysaNia", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}	

	// 긴급 상황 메시지
	public static String[][] getEmergencyMessage(Context context) {
		// Custom texts come from the "cysania" file through Preferences, a different file from the
		// "CysaNia" file used by the getters above.
		Preferences _preferences = new Preferences(context, "cysania");
		String[][] message;
		// Builds six rows of {message, format}, where each format has two %s placeholders for the
		// GPS position. Rows 0 and 1 are the stored texts Hotline_0 and Hotline_1, or the language
		// prompt when they are unset. Rows 2 to 5 are fixed. Any language other than Korean gets
		// the English table.
		if (getLanguage(context) == Language_Korean)
			message = new String[][] {
				{_preferences.loadPreferences("Hotline_0"), "현재 휴대폰의 GPS좌표는 %s, %s입니다."},
				{_preferences.loadPreferences("Hotline_1"), "현재 휴대폰의 GPS좌표는 %s, %s입니다."},
				{"제 위치를 보내 드립니다.", "현재 GPS좌표는 %s, %s입니다."},
				{"나 여기에서 기다리고 있을게요.", "현재 GPS좌표는 %s, %s입니다."},
				{"위기에 처해 있습니다. GPS위치를 확인해서 도와주세요.", "현재 GPS좌표는 %s, %s입니다."},
				{"위기에 처해 있습니다. 메세지를 보시고 경찰서나 소방서에 신고해 주세요.", "현재 GPS좌표는 %s, %s입니다."}
			};
		else
			message = new String[][] {
				{_preferences.loadPreferences("Hotline_0"), "Current GPS Position %s, %s"},
				{_preferences.loadPreferences("Hotline_1"), "Current GPS Position %s, %s"},
				{"Send my location.", "Current GPS Position %s, %s"},
				{"I've been waiting for this place.", "Current GPS Position %s, %s"},
				{"I am a dangerous situation. Help me for GPS location reported.", "Current GPS Position %s, %s"},
				{"I am a dangerous situation. Please report the message to the police and fire department.", "Current GPS Position %s, %s"}
			};
		return message;
	}	

	// 전화기를 잃어버렸을 때의 메시지
	public static String[][] getFinderMessage(Context context) {
		// Same layout as getEmergencyMessage, with rows 0 and 1 taken from the stored keys
		// Setting_0 and Setting_1.
		Preferences _preferences = new Preferences(context, "cysania");
		String[][] message;
		if (getLanguage(context) == Language_Korean)
			message = new String[][] {
				{_preferences.loadPreferences("Setting_0"), "현재 휴대폰의 GPS좌표는 %s, %s입니다."},
				{_preferences.loadPreferences("Setting_1"), "현재 휴대폰의 GPS좌표는 %s, %s입니다."},
				{"전화기를 분실했습니다.", "현재 GPS좌표는 %s, %s입니다."},
				{"전화기를 분실했습니다. 은행거래를 정지시켜 주세요.", "현재 GPS좌표는 %s, %s입니다."},
				{"내 전화기를 분실했습니다. 은행거래를 정지시켜 주세요.", "현재 GPS좌표는 %s, %s입니다."},
				{"내 전화기가 어디 있는지 모르겠어요. 소리 나도록 계속 전화걸어주세요.", "현재 GPS좌표는 %s, %s입니다."}
			};
		else
			message = new String[][] {
				{_preferences.loadPreferences("Setting_0"), "Current GPS Position %s, %s"},
				{_preferences.loadPreferences("Setting_1"), "Current GPS Position %s, %s"},
				{"I've lost my phone.", "Current GPS Position %s, %s"},
				{"I've lost my phone, please stop my banking.", "Current GPS Position %s, %s"},
				{"I've lost my phone! Call my phone now!", "Current GPS Position %s, %s"},
				{"I'm sorry I've lost my phone, please call my phone, keep on.", "Current GPS Position %s, %s"}
			};
		// A new array is built on every call, so a caller may change it without affecting later
		// calls.
		return message;
	}	
}
