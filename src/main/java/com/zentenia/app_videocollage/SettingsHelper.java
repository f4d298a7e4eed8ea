package com.zentenia.app_videocollage;

import com.zentenia.core.Settings;

/**
 * The app's settings under the name the screens use; the same store as {@link Settings}.
 */
public class SettingsHelper extends Settings {
}
