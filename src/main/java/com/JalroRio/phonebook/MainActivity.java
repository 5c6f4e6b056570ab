/*
 * Ties caller ID detection to this Activity's lifetime by holding one CallHelper created with the
 * Activity as its context.
 */
package com.JalroRio.phonebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher's entry point. Caller ID runs while this Activity lives: CallHelper is given this
 * context, started in onCreate() and stopped in onDestroy(), one start() and one stop() each.
 */
public class MainActivity extends Activity {

	/**
	 * Set only in onCreate(); onDestroy() dereferences it, so a destroy without a prior create
	 * would throw.
	 */
	private CallHelper callHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callHelper = new CallHelper(this);
		callHelper.start();
	}

	@Override
	protected void onDestroy() {
		callHelper.stop();
		super.onDestroy();
	}
}
