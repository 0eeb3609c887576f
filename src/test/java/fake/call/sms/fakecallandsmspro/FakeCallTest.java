/*
 * Robolectric tests that drive the fake call end to end: fill MainActivity's form and tap Call,
 * build CallComeActivity from the intent that MyReceiver started, then answer to build
 * CallRecieveActivity from the intent that screen starts. The helpers chain in that order:
 * placeCall feeds ring, and ring feeds both slide and answer. Each call through placeCall
 * overwrites MainActivity's static fields and starts a new wake lock. The fake device prepared in
 * setUpDevice (ringtone, volume, media players, photo file) is what the screens read.
 */
package fake.call.sms.fakecallandsmspro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Native graphics mode lets the PNG written in setUpDevice be encoded and decoded into a real
 * bitmap, which assertPhotoShown then checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FakeCallTest {
	/**
	 * The system services taken from this application context are the same shadowed services the
	 * app's screens use, so the test's assertions see the app's changes.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * Holds the MediaPlayer created most recently, set by the create listener in setUpDevice; it
	 * stays null until some screen creates a player.
	 */
	private MediaPlayer lastPlayer;

	@Before
	public void setUpDevice() throws IOException {
		// The device has a default ringtone, audible ring volume, and plays what it is given.
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
				Uri.parse("content://media/internal/audio/media/1"));
		// Index 5 on the ring stream with flags 0, so no volume UI is asked for.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// Every data source reports a 60000 ms duration and a 0 ms preparation delay, so preparing
		// finishes at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// With EMULATE, calls made in the wrong player state behave as they would on a device.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			lastPlayer = player;
		});
		// The caller's photo lies in Fake_photos on the device's external storage.
		File photos = new File(Environment.getExternalStorageDirectory(), "Fake_photos");
		// The return value is ignored because the folder may already exist from an earlier test.
		photos.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(photos, "ann.jpg"))) {
			// A 4x4 image is written as PNG despite the .jpg name; image decoders go by the file's
			// content, not its extension.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void assertPhotoShown(Activity screen) {
		// Fails through a ClassCastException if the drawable is not a BitmapDrawable, or through a
		// NullPointerException if the image view has no drawable.
		assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.callerPhoto)).getDrawable()).getBitmap());
	}

	/** Once the call is over the device may sleep and lock again. */
	private void assertDeviceReleased() {
		// Checks the most recent wake lock, so after several calls only the last call's lock is
		// tested; with no lock ever acquired this throws instead of failing the assertion.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
	}

	/** Fills MainActivity's form, taps Call and returns the screen that MyReceiver started. */
	private Intent placeCall() {
		// setupActivity runs the screen through create, start and resume, so the form fields exist
		// before they are filled.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((EditText) main.findViewById(R.id.name)).setText("Ann");
		((EditText) main.findViewById(R.id.number)).setText("555 0100");
		((EditText) main.findViewById(R.id.photo)).setText("ann.jpg");
		main.findViewById(R.id.call).performClick();
		// The click only sends the broadcast; idling the main looper delivers it to MyReceiver,
		// which starts the call screen.
		shadowOf(getMainLooper()).idle();
		// Removes the intent from the queue of started activities and returns null if none was
		// started, so each started screen can be taken only once.
		return shadowOf(main.getApplication()).getNextStartedActivity();
	}

	private ActivityController<CallComeActivity> ring() {
		// setup runs the screen through create, start and resume, so it is ringing and showing the
		// caller when it is returned.
		return Robolectric.buildActivity(CallComeActivity.class, placeCall()).setup();
	}

	@Test
	public void callButtonWakesDeviceAndStartsIncomingScreen() {
		Intent started = placeCall();

		assertEquals("Ann", MainActivity.name);
		assertEquals("555 0100", MainActivity.number);
		assertEquals("ann.jpg", MainActivity.fname);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
		assertEquals(1, Settings.System.getInt(context.getContentResolver(), "lock_pattern_autolock", 0));
		assertEquals(2000, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(CallComeActivity.class.getName(), started.getComponent().getClassName());
		// Starting an activity from a receiver rather than an activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void incomingScreenShowsCallerAndRingsUntilPaused() {
		ActivityController<CallComeActivity> controller = ring();
		CallComeActivity screen = controller.get();

		assertEquals("Ann", ((TextView) screen.findViewById(R.id.callerName)).getText().toString());
		assertEquals("555 0100", ((TextView) screen.findViewById(R.id.callerNum)).getText().toString());
		assertPhotoShown(screen);
		assertTrue(screen.ringtone.isPlaying());
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		controller.pause();
		assertFalse(screen.ringtone.isPlaying());
	}

	@Test
	public void tappingAnswerOpensAnsweredScreenAndDeclineFinishes() {
		CallComeActivity screen = ring().get();

		screen.findViewById(R.id.rCall).performClick();
		Intent answered = shadowOf(screen).getNextStartedActivity();
		assertEquals(CallRecieveActivity.class.getName(), answered.getComponent().getClassName());
		assertEquals("Ann", answered.getStringExtra("sub"));
		assertEquals("555 0100", answered.getStringExtra("text"));
		assertEquals("ann.jpg", answered.getStringExtra("photo_path"));
		assertTrue(screen.isFinishing());

		// ring() places a fresh call, so the decline path runs on a new screen with its own new
		// wake lock.
		CallComeActivity declined = ring().get();
		declined.findViewById(R.id.eCall).performClick();
		assertTrue(declined.isFinishing());
		assertDeviceReleased();
	}

	/** Presses the handle, then releases it at the given share of the screen's width. */
	private CallComeActivity slide(double share) {
		CallComeActivity screen = ring().get();
		View handle = screen.findViewById(R.id.imageView);
		// For example, on a 320-pixel-wide display a share of 0.9 gives x = 288 and 0.1 gives x =
		// 32.
		int x = (int) (screen.getWindowManager().getDefaultDisplay().getWidth() * share);
		long now = SystemClock.uptimeMillis();
		// The arguments are down time, event time, action, x, y and meta state; y stays at 300
		// throughout.
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 300, 0));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rCall).getVisibility());
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 300, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 300, 0));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.eCall).getVisibility());
		return screen;
	}

	@Test
	public void slidingRightAnswersLeftDeclinesAndMiddleSnapsBack() {
		CallComeActivity answered = slide(0.9);
		assertEquals(CallRecieveActivity.class.getName(),
				shadowOf(answered).getNextStartedActivity().getComponent().getClassName());
		assertTrue(answered.isFinishing());

		CallComeActivity declined = slide(0.1);
		assertTrue(declined.isFinishing());
		// A null intent shows that declining starts no activity.
		assertNull(shadowOf(declined).getNextStartedActivity());
		assertDeviceReleased();

		CallComeActivity back = slide(0.5);
		int width = back.getWindowManager().getDefaultDisplay().getWidth();
		View handle = back.findViewById(R.id.imageView);
		assertFalse(back.isFinishing());
		// width / 2 is integer division: for a width of 320 that is 160, and 160 * 0.8 gives 128.
		assertEquals((int) (width / 2 * .8), handle.getX(), 0);
		// Continuing that example, 128 * 0.185 gives a y of about 23.68.
		assertEquals((int) (width / 2 * .8) * .185f, handle.getY(), 0.01);
		// The value label shows x, a tab, a space and then y, for example "160\t 300" for a
		// release at the middle of a 320-pixel display.
		assertEquals((int) (width * 0.5) + "\t 300", ((TextView) back.findViewById(R.id.value)).getText().toString());
	}

	private ActivityController<CallRecieveActivity> answer() {
		CallComeActivity incoming = ring().get();
		// Answering through the Answer button also checks that the handed-over intent carries the
		// caller's name, number and photo name.
		incoming.findViewById(R.id.rCall).performClick();
		// The timer reposts itself at once, so the main looper must never be idled on this screen.
		return Robolectric.buildActivity(CallRecieveActivity.class,
				shadowOf(incoming).getNextStartedActivity()).create().start().resume();
	}

	@Test
	public void answeredScreenTimesPlaysAndRoutesAudio() {
		ActivityController<CallRecieveActivity> controller = answer();
		CallRecieveActivity screen = controller.get();
		TextView timer = (TextView) screen.findViewById(R.id.timer);
		View speaker = screen.findViewById(R.id.speaker);

		assertEquals("Ann", ((TextView) screen.findViewById(R.id.callerName)).getText().toString());
		assertPhotoShown(screen);
		assertTrue(lastPlayer.isPlaying());
		assertTrue(lastPlayer.isLooping());
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		assertFalse(audio.isSpeakerphoneOn());
		// 125 seconds is 2 minutes and 5 seconds, which the timer shows as "02:05".
		ShadowSystemClock.advanceBy(Duration.ofSeconds(125));
		// Tasks are run one at a time, stopping once the text matches; the cap of 20 keeps a timer
		// that reposts itself from looping forever.
		for (int i = 0; i < 20 && !"02:05".equals(timer.getText().toString()); i++) {
			shadowOf(getMainLooper()).runOneTask();
		}
		assertEquals("02:05", timer.getText().toString());

		// The first press switches to normal mode with the speakerphone on, and the second press
		// returns to in-call mode on the earpiece.
		speaker.performClick();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertTrue(audio.isSpeakerphoneOn());
		speaker.performClick();
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		assertFalse(audio.isSpeakerphoneOn());

		// Pausing leaves audio in normal mode with the speakerphone on, finishes the screen and
		// lets the device sleep and lock again.
		controller.pause();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertTrue(audio.isSpeakerphoneOn());
		assertTrue(screen.isFinishing());
		assertDeviceReleased();
	}

	@Test
	public void endFinishesAndMissingSoundIsLogged() {
		// Opening this path as a data source throws the IOException, so the answered screen has no
		// sound; the test expects a log under the tag "player" while the caller is still shown.
		ShadowMediaPlayer.addException(DataSource.toDataSource(
				Environment.getExternalStorageDirectory() + "/Fake Call/sound.mp4"), new IOException("missing"));
		Activity screen = answer().get();

		assertFalse(ShadowLog.getLogsForTag("player").isEmpty());
		assertEquals("Ann", ((TextView) screen.findViewById(R.id.callerName)).getText().toString());
		screen.findViewById(R.id.end).performClick();
		assertTrue(screen.isFinishing());
	}
}
