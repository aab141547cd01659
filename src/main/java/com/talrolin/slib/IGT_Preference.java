/*
 * Keeps a game's scores, flags and text in one Android SharedPreferences file, with numbers stored
 * as base-29 text rather than as native ints or longs. Each getter reads its key with "Null" as
 * the fallback. On a miss it writes the default through the one shared editor and returns it;
 * otherwise it decodes the stored text. Writes are only queued on that editor unless applyEditor
 * is true, so callers that pass false must later call commitEditor. A constructor must run first,
 * since it opens the file, makes the editor and sets the first-run flag.
 */
package com.talrolin.slib;

import android.content.Context;
import android.content.SharedPreferences;

public class IGT_Preference{

	private String PrefName = "scrPref";
    private SharedPreferences.Editor	scoreEditor;
    private SharedPreferences		scorePrefrence;
    /**
     * Set to 10 when the file had no "Exist" entry at construction, else 0; getisNewlyInstalled
     * tests for 10.
     */
    private int isNew = 0;

	/**
	 * Only the first 29 characters, 0 to 9 then a to s, are ever indexed, because every index is a
	 * remainder or quotient of 29.
	 */
	String key = "0123456789abcdefghijklmnopqrstuvwxyz";

    /**
     * Static, so one listener serves every instance.
     */
    private static PreferenceListener preferenceListener;



    public IGT_Preference(Context context){
    	setPackageName(context);

    }

	public IGT_Preference(Context context, String packageName ) {
		this.PrefName = packageName;
		setPackageName(context);
	}

	/**
	 * Reads the string as base-29 digits with the lowest digit first, and a leading minus negates
	 * the total. Digits keep their value and letters count from a as 10, so "d3" gives 13 + 3 × 29
	 * = 100. Math.pow returns a double, so each sum is done in floating point and narrowed back to
	 * int by the compound assignment.
	 */
	private int customIntDecoding(String encodedStr) {
		int decoded_value = 0;
		boolean isNegative = false;
		if (encodedStr.startsWith("-")) {
			encodedStr = encodedStr.substring(1);
			isNegative = true;
		}
		int length = encodedStr.length();
		for (int i = 0; i < length; i++) {
			if (Character.isDigit(encodedStr.charAt(i))) {
				decoded_value += Integer.parseInt("" + encodedStr.charAt(i))
						* Math.pow(29, i);
			} else {
				decoded_value += ((encodedStr.charAt(i) - 97) + 10)
						* Math.pow(29, i);
			}
		}
		return isNegative ? -decoded_value : decoded_value;
	}

	/**
	 * Writes base-29 digits lowest first: it takes remainders of 29, then appends the last
	 * quotient when it is nonzero. For 100, the remainder 13 becomes d and the quotient 3 follows,
	 * giving "d3". Zero gives "0", and a negative value gets a leading minus.
	 */
	private String customIntEncoding(int value) {
		int i = 0;
		StringBuilder encodedStr = new StringBuilder();
		if(value < 0) {
			encodedStr = new StringBuilder("-");
			value = Math.abs(value);
		}
		if(value >= 0) {
			do {
				i = (int) (value % 29);
				value =(int)value/29;
				encodedStr.append(key.charAt(i));
			} while (value > 29);
			if(value > 0){
				encodedStr.append(key.charAt((int) value));
			}
		}
		return encodedStr.toString();
}
	/**
	 * Same base-29 reading as customIntDecoding, with each term cast to long before it is added.
	 */
	private long customLongDecoding(String encodedStr) {
		long decoded_value = 0;
		boolean isNegative = false;
		if (encodedStr.startsWith("-")) {
			encodedStr = encodedStr.substring(1);
			isNegative = true;
		}
		int length = encodedStr.length();
		for (int i = 0; i < length; i++) {
			if (Character.isDigit(encodedStr.charAt(i))) {
				decoded_value += (long) (Integer.parseInt("" + encodedStr.charAt(i))
						* Math.pow(29, i));
			} else {
				decoded_value += (long) (((encodedStr.charAt(i) - 97) + 10)
						* Math.pow(29, i));
			}
		}
		return isNegative ? -decoded_value : decoded_value;
	}

	private String customLongEncoding(long value) {
		int i = 0;
		StringBuilder encodedStr = new StringBuilder();
		if(value < 0){
			encodedStr = new StringBuilder("-");
			value = Math.abs(value);
		}
		if(value >= 0){
			do {
				i = (int) (value % 29);
				value =(long)value/29;
				encodedStr.append(key.charAt(i));
			} while (value > 29);
			if(value > 0){
				encodedStr.append(key.charAt((int) value));
			}
		}
		return encodedStr.toString();
	}

    private void setPackageName(Context context){

        // Mode 0 opens the file as private to the app; the editor made here is the one every write
        // in this class goes through.
        scorePrefrence = context.getSharedPreferences(PrefName,0);
        scoreEditor = scorePrefrence.edit();

		// A missing "Exist" entry marks a first run; writing "Old" here means later instances on
		// this file report not new.
		String strExist = scorePrefrence.getString("Exist", "New");
	    if(strExist.equals("New")) {
	    	isNew = 10;
			scoreEditor.putString("Exist", "Old");
			scoreEditor.apply();
	    }
	    else {
	    	isNew = 0;
	    }
    }

	public static void setPreferenceListener(PreferenceListener listener) {
		preferenceListener = listener;
	}

	/**
	 * Passes this instance's preferences and file name to the shared listener; does nothing if
	 * none was set.
	 */
	public void backupPref(Context context) {
		if (preferenceListener != null) {
			preferenceListener.backup(context, scorePrefrence, PrefName);
		}
	}

    public void commitEditor(){
    	scoreEditor.apply();
    }

	public boolean getBoolean(String szKey, boolean defVal, boolean applyEditor) {

		// "Null" doubles as the missing-key sentinel, so a stored value reading Null in any letter
		// case also counts as missing.
		String str = scorePrefrence.getString(szKey, "Null");

		if (str != null && str.equalsIgnoreCase("Null")) {
			String res = customIntEncoding(defVal ? 1 : 0);
			scoreEditor.putString(szKey, res);
			if (applyEditor)
				scoreEditor.apply();
			return defVal;
		}
		// Only a stored value that decodes to 1 is true; any other number is false.
		return customIntDecoding(str) == 1;
	}

    public SharedPreferences.Editor getEditor(){
		return scoreEditor;
	}
	
    public int getInt(int nIndex,int defVal, boolean applyEditor){
    	
   	 	// Indexed scores live under "scr" plus the index, so index 5 uses key "scr5"; setInt with
   	 	// an int index writes the same keys.
   	 	String str =	scorePrefrence.getString("scr"+nIndex, "Null");
   	 	
   	 	if(str.equalsIgnoreCase("Null")){
   	 		String res = customIntEncoding(defVal);
			scoreEditor.putString("scr"+nIndex, res);
   	 		if(applyEditor)
   	 			scoreEditor.apply();
   	 	}
   	 	else
   	 		defVal = customIntDecoding(str);
	return defVal;
    }

    public long getLong(String szKey, long defVal, boolean applyEditor) {

    	String str = scorePrefrence.getString(szKey, "Null");

    	if (str.equalsIgnoreCase("Null")) {
    		String res = customLongEncoding(defVal);
    		scoreEditor.putString(szKey, res);
    		if (applyEditor)
    			scoreEditor.apply();
    	} else {
    		defVal = customLongDecoding(str);
    	}
    	return defVal;
    }

	public String getNameInString(String szKey, String szDefName,
			boolean applyEditor) {

		String str = scorePrefrence.getString(szKey, "Null");

		if (str != null && str.equalsIgnoreCase("Null")) {
			scoreEditor.putString(szKey, szDefName);
			if (applyEditor)
				scoreEditor.apply();
			return szDefName;
		}
		return str;
	}

   public String getPrefName(){

       return PrefName;

   }



    public String getString(String szKey, String szDefaultVal, boolean applyEditor) {

		String str = scorePrefrence.getString(szKey, "Null");

		if (str.equalsIgnoreCase("Null")) {
			// The default is stored with non-ASCII characters removed and trimmed, but the caller
			// gets the default back as passed.
			String szStoredVal = szDefaultVal.replaceAll("[^\\p{ASCII}]", "");
			szStoredVal = szStoredVal.trim();
			scoreEditor.putString(szKey, szStoredVal);
			if (applyEditor)
				scoreEditor.apply();

			return szDefaultVal;
		}

		str = str.replaceAll("[^\\p{ASCII}]", "");
		str = str.trim();
		return str;
	}

	public boolean getisNewlyInstalled() {
		return isNew == 10;
	}

    public void removePreferenceValue(String strKeyname) {

        // Only queues the removal; it takes effect after an apply.
        scoreEditor.remove(strKeyname);
    }

	public void setBoolean(String szKey, boolean bValue, boolean applyEditor) {
		String res = customIntEncoding(bValue ? 1 : 0);
		scoreEditor.putString(szKey, res);
		if (applyEditor) {
			scoreEditor.apply();
		}

	}

	public void setInt(int nIndex, int nScore, boolean applyEditor) {

		String res = customIntEncoding(nScore);

		scoreEditor.putString("scr" + nIndex, res);

		if (applyEditor)
			scoreEditor.apply();
	}
	
	public void setLong(String szKey, long nScore, boolean applyEditor) {
		
		String res = customLongEncoding(nScore);
		
		scoreEditor.putString(szKey,res);
		
		if (applyEditor)
			scoreEditor.apply();
	}

	public void setNameInString(String szKey, String szName, boolean applyEditor) {

		// Stored as given, with no ASCII filtering, unlike setString.
		scoreEditor.putString(szKey, szName);
		if (applyEditor)
			scoreEditor.apply();
	}
	
	/** store str in String sharedPrefences
    @param szKey key
    @param szValue value
     **/
    
    public void setString(String szKey, String szValue, boolean applyEditor) {
		szValue = szValue.replaceAll("[^\\p{ASCII}]", "");
		szValue = szValue.trim();
		scoreEditor.putString(szKey, szValue);
		if (applyEditor)
			scoreEditor.apply();
	}
	
	/** store key in int sharedPrefences
    @param szKey key
    @param nValue value
     **/
	
	public void setInt(String szKey, int nValue, boolean applyEditor){

		String res = customIntEncoding(nValue);
		scoreEditor.putString(szKey, res);
		if(applyEditor)
			scoreEditor.apply();
	}

	public int getInt(String szKey, int defVal, boolean applyEditor) {

		String str = scorePrefrence.getString(szKey, "Null");

		if (str.equalsIgnoreCase("Null")) {
			String res = customIntEncoding(defVal);
			scoreEditor.putString(szKey, res);
			if (applyEditor)
				scoreEditor.apply();
		} else {
			defVal = customIntDecoding(str);
		}
		return defVal;
	}

	
	public interface PreferenceListener{
		void backup(Context con, SharedPreferences sharedPreferences,String szPkgName);
	}
}
