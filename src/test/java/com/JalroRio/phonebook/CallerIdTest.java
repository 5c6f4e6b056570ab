/*
 * Tests caller ID end to end through Robolectric. Each test starts the app from its package's
 * launch intent. It then simulates an incoming call through the shadowed TelephonyManager's call
 * state, or an outgoing call through a new-outgoing-call broadcast, and checks the toasts that
 * follow. Setup fixes the idle incoming number before launch, so the app's listener sees an empty
 * string at rest. Toast counts add up within a test.
 */
package com.JalroRio.phonebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Launches the app as the launcher does and drives its two call hooks. This class is also the
 * app's start under Robolectric: mvn -B test -Dtest=CallerIdTest
 */
@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {

	private Application app;
	private TelephonyManager tm;
	private ActivityController<? extends Activity> launched;

	@Before
	public void launch() throws Exception {
		app = RuntimeEnvironment.getApplication();
		tm = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
		// A phone at rest reports "" as the number; Robolectric's stand-in would report null.
		ReflectionHelpers.setField(shadowOf(tm), "incomingPhoneNumber", "");

		// Resolving the Activity from the launch intent rather than naming MainActivity tests
		// whatever the manifest declares as its launcher.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> activity =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives the Activity through create and resume, so the helper is already
		// listening before any test body runs.
		launched = Robolectric.buildActivity(activity, intent).setup();
	}

	private void ring(String number) {
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
	}

	private void dial(String number) {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		// The broadcast is delivered on the main looper; idling it runs the receiver before the
		// assertions read the toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many toasts have shown so far, and the text of the last one. */
	private void assertToasts(int count, String latest) {
		assertEquals(count, ShadowToast.shownToastCount());
		assertEquals(latest, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detectionRunsFromLaunchUntilDestroy() {
		ring("+915550000001");
		dial("+919000000001");
		// Each recognised call adds three toasts, so one incoming call plus one outgoing call
		// reach six.
		assertToasts(6, "Outgoing: Contact 1, Town A");

		launched.pause().stop().destroy();
		ring("+915550000001");
		dial("+919000000001");
		// An unchanged count shows that stop() detached both hooks once the Activity was
		// destroyed.
		assertToasts(6, "Outgoing: Contact 1, Town A");
	}

	@Test
	public void incomingCallShowsTheLastNamePutForTheNumber() {
		ring("+915550000006");
		assertToasts(3, "Incoming: Contact 11, Ashford");
	}

	@Test
	public void outgoingCallShowsTheLastNamePutForTheNumber() {
		dial("+919000000006");
		assertToasts(3, "Outgoing: Contact 11, Town A");
	}

	@Test
	public void incomingNumberRules() {
		ring("05550000001");
		assertToasts(3, "Incoming: Contact 1, Ashford");

		// Neither of these rings nor the OFFHOOK report adds a toast, so the count stays at three
		// from the first ring.
		ring("915550000001");
		ring("+915559999999");
		shadowOf(tm).getListener().onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK,
				"+915550000006");
		assertToasts(3, "Incoming: Contact 1, Ashford");
	}

	@Test
	public void outgoingNumberRules() {
		dial("09000000001");
		assertToasts(3, "Outgoing: Contact 1, Town A");

		dial("+919009999999");
		assertToasts(3, "Outgoing: Contact 1, Town A");

		dial("+919000002088");
		assertToasts(6, "Outgoing: Contact 1915, Town I");
	}
}
