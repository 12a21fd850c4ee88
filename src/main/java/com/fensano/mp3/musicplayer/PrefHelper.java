/*
 * Static read and write helpers for the app's default SharedPreferences, together with the key
 * names used with them. The preferences are opened on each call from BaseApplication.appContext,
 * which must be set before any call. Each put opens a fresh editor, stores one value and passes
 * the editor to applyEditor. applyEditor calls apply() through a reflected Method when the
 * platform has it, and otherwise calls commit().
 */
package com.fensano.mp3.musicplayer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefHelper {

    /**
     * Resolved once when the class loads; null when SharedPreferences.Editor has no apply method,
     * as on older platforms.
     */
    private static final Method applyMethod = findApplyMethod();
    /**
     * Values are saved under these exact strings, so renaming one leaves earlier saved values
     * unreachable under the new key.
     */
    public static String timerStartKey = "PREF_KEY_IS_TIMER_START";
    public static String totalSleepTimeKey = "PREF_KEY_TOTAL_SLEEP_TIME";
    public static String elapsedSleepTimeKey = "PREF_KEY_ELAPSED_SLEEP_TIME";
    public static String themePositionKey = "PREF_THEME_POSITION";
    public static String shuffleModeKey = "PREF_KEY_SUFFLE_MODE";
    public static String lastFolderKey = "PREF_KEY_LAST_FOLDER";
    public static String headsetLastClickedTimeKey = "PREF_KEY_HEADSET_LAST_CLICKED_TIME";
    public static String headsetClickTimeDifferenceKey = "PREF_KEY_HEADSET_LAST_CLICKED_TIME_DIFFERENCE";
    public static String soundcloudActivationKey = "PREF_KEY_SOUNDCLOUD_ACTIVATION";

    public static String equalizerEnabledKey = "PREF_KEY_EQUALIZER_ENABLED";
    public static String equalizerBand1Key = "PREF_KEY_EQUALIZER_BAND_1";
    public static String equalizerBand2Key = "PREF_KEY_EQUALIZER_BAND_2";
    public static String equalizerBand3Key = "PREF_KEY_EQUALIZER_BAND_3";
    public static String equalizerBand4Key = "PREF_KEY_EQUALIZER_BAND_4";
    public static String equalizerBand5Key = "PREF_KEY_EQUALIZER_BAND_5";
    public static String equalizerPresetPositionKey = "PREF_KEY_EQUALIZER_PRESET_POSITION";
    public static String equalizerPresetReverbPositionKey = "PREF_KEY_EQUALIZER_PRESET_REVERB_POSITION";
    public static String bassProgressKey = "PREF_KEY_BASS_PROGRESS";
    public static String virtualizerProgressKey = "PREF_KEY_VIRTUALIZER_PROGRESS";

    /**
     * Returns defValue when the key is absent; a value stored under another type makes the getter
     * throw ClassCastException.
     */
    public static int getInt(String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).getString(key, defValue);
    }

    private static Method findApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    // Uses apply() when available, otherwise falls back to commit().
    public static void applyEditor(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
        // Reached when apply is missing or its reflective call failed; commit writes synchronously
        // and its result is ignored.
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).getBoolean(key, defValue);
    }

    /**
     * Every put is a separate write; to store several keys together, fill one editor and pass it
     * to applyEditor.
     */
    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).edit();
        editor.putInt(key, value);
        applyEditor(editor);
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).edit();
        editor.putLong(key, value);
        applyEditor(editor);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).edit();
        editor.putString(key, value);
        applyEditor(editor);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).edit();
        editor.putBoolean(key, value);
        applyEditor(editor);
    }

}
