/*
 * Handles a broadcast by waking the screen with a full wake lock and disabling the keyguard. It
 * then writes the lock_pattern_autolock system setting, starts CallComeActivity in a new task and
 * vibrates for two seconds. The wake lock and keyguard lock are kept in static fields, so the call
 * screens can undo them later through releaseLocks.
 */
package fake.call.sms.fakecallandsmspro;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;

public class MyReceiver extends BroadcastReceiver {

	
	/**
	 * Set in onReceive, and setBoolean depends on it, so setLockPatternEnabled needs a broadcast
	 * to have been received first.
	 */
	private static ContentResolver sResolver;
	private static PowerManager.WakeLock mWakelock;
	private static KeyguardManager.KeyguardLock mLock;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {

		mWakelock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
				.newWakeLock( PowerManager.ACQUIRE_CAUSES_WAKEUP	|PowerManager.FULL_WAKE_LOCK |PowerManager.ON_AFTER_RELEASE,"wakelock");
		mWakelock.acquire();

		mLock = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE))
				.newKeyguardLock("");
		// Dismiss the keyguard so the call screen is visible without unlocking, until releaseLocks.
		mLock.disableKeyguard();

		sResolver = context.getContentResolver();

		MyReceiver.setLockPatternEnabled(true);


		Intent i = new Intent(context, CallComeActivity.class);
		// A new task is needed to start an activity from the receiver's context, which is not an
		// activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

		Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vb.vibrate(2000);

	}
	/**
	 * Called when the fake call ends: lets the device sleep and lock again.
	 */
	static void releaseLocks() {
		// The null checks let releaseLocks run before any broadcast and more than once. isHeld
		// keeps a lock that is no longer held from being released again, which would throw.
		if (mWakelock != null && mWakelock.isHeld())
			mWakelock.release();
		if (mLock != null)
			mLock.reenableKeyguard();
	}
	public static void setLockPatternEnabled(boolean enabled) {
		setBoolean("lock_pattern_autolock", enabled);
	}
	private static void setBoolean(String systemSettingKey, boolean enabled) {

		// The system setting stores true as 1 and false as 0.
		Settings.System.putInt(sResolver, systemSettingKey, enabled ? 1 : 0);
	}


}
