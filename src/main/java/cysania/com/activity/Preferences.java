/*
 * Reads and writes string values in one private SharedPreferences file whose name is fixed at
 * construction. Each call fetches that file anew from the stored Context, so an instance caches no
 * values and can be created for a single use.
 */
package cysania.com.activity;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	Context		mContext;
	String		mName;

	public Preferences(Context context, String name) {
		this.mContext	= context;
		this.mName		= name;
	}
	
	public void savePreferences(String key, String value) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(key, value);

        // commit() writes to disk before returning. The store is named by mName, separate from
        // Setting's "CysaNia" file.
        editor.commit();

	}
        
	/**
	 * When the key is missing, the result is a prompt text chosen by Setting.getLanguage: English
	 * when it returns Language_English, and Korean for any other value.
	 */
	public String loadPreferences(String key) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
        String value;
        if (Setting.getLanguage(mContext) == Setting.Language_English) {
        	value = mySharedPreferences.getString(key, "Please input the message.");
        } else {
        	value = mySharedPreferences.getString(key, "메시지를 입력하세요.");
        }

        return value;
	}
	
}
