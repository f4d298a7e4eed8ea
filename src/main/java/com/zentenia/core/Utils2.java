package com.zentenia.core;

/**
 * The same helpers as {@link Utils}, under the name the splash screen uses.
 */
public class Utils2 extends Utils {
}
