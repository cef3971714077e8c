// Stand-in for the speech service's error (not the real SDK).
package com.iflytek.cloud.speech;

public class SpeechError extends Exception {

	public SpeechError(String message) {
		super(message);
	}
}
