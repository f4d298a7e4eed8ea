package com.zentenia.core;

/**
 * Reports a caught exception to analytics under the given tag.
 */
public class ExceptionHandler {

	public ExceptionHandler(Throwable e, String tag) {
		Utils.reportFlurryEvent(tag, e.toString());
	}
}
