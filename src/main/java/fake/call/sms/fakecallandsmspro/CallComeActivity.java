/*
 * Shows an incoming-call screen built from the name, number and photo file name in MainActivity's
 * static fields, plays the default ringtone, and lets the user answer or decline by tapping an
 * icon or dragging a handle. onCreate derives the release thresholds and the handle's resting spot
 * from the display width. onTouch checks them when the handle is let go: past answerX opens
 * CallRecieveActivity, short of declineX releases MyReceiver's locks, and anything between puts
 * the handle back. Both exits finish the activity, and onPause stops the ringtone.
 */
package fake.call.sms.fakecallandsmspro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

public class CallComeActivity extends Activity implements View.OnTouchListener {
	/**
	 * Gap between the first touch point and the handle's margins, set on ACTION_DOWN and
	 * subtracted on ACTION_MOVE so the handle keeps the same grip point under the finger while
	 * dragged.
	 */
	private int _xDelta;
	private int _yDelta;
	Ringtone ringtone;
	private ViewGroup mRootLayout;
	private ImageView mImageView, declineIcon, answerIcon;
	ImageView callerPhoto;
	TextView callerName;
	String name;
	TextView callerNum;
	private TextView releasePoint;
	String photo_path;
	String number;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_come);
		
		getIntent();

		callerPhoto = findViewById(R.id.callerPhoto);
		
		callerName = findViewById(R.id.callerName);
		callerNum = findViewById(R.id.callerNum);

		String callerNameText = MainActivity.name;
		photo_path = MainActivity.fname;
		String callerNumberText = MainActivity.number;

		String storage = Environment.getExternalStorageDirectory().toString();
		// The photo is looked up in Fake_photos on external storage. If the file is absent,
		// decodeFile returns null and the ImageView shows nothing.
		File imgFile = new File(storage + "/Fake_photos/" + photo_path);
		Bitmap myBitmap = BitmapFactory
				.decodeFile(imgFile.getAbsolutePath());

		callerPhoto.setImageBitmap(myBitmap);

		callerName.setText(callerNameText);
		callerNum.setText(callerNumberText);

		mRootLayout = findViewById(R.id.root);
		mImageView = mRootLayout.findViewById(R.id.imageView);
		declineIcon = findViewById(R.id.eCall);
		answerIcon = findViewById(R.id.rCall);
		releasePoint = findViewById(R.id.value);

		// Tapping the answer icon passes the name and number as currently displayed on to the
		// answered-call screen and closes this one, as sliding to answer does.
		answerIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(CallComeActivity.this,
						CallRecieveActivity.class);
				// Name and number are read back from the views, so they equal the MainActivity
				// values set in onCreate.
				name = callerName.getText().toString();
				number = callerNum.getText().toString();

				i.putExtra("sub", name);
				i.putExtra("photo_path", photo_path);
				i.putExtra("text", number);
				startActivity(i);
				finish();
			}
		});

		declineIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Declining releases the wake lock and re-enables the keyguard that MyReceiver
				// took before the screen closes.
				MyReceiver.releaseLocks();
				finish();
			}
		});

		Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
		// The ringtone keeps playing until onPause stops it, which also happens after answering or
		// declining.
		ringtone.play();

		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		// These are the release thresholds for answer and decline. On a 1080 px wide display,
		// answerX is 810 and declineX is 270.
		answerX = (int) (width * .75);
		declineX = (int) (width * 0.25);
		height = (int) (height * 0.85);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				220, 220);
		getResources().getDisplayMetrics();

		
		
		restX = width / 2;
		// Resting spot of the handle: restX is 40% of the width, so 1080 gives 540 and then 432,
		// and restY is 0.185 of restX, about 79.9.
		restX = (int) (restX * .8);

			mImageView.setX(restX);
			restY=(float)(restX*.185);
			mImageView.setY(restY);

		mImageView.setLayoutParams(layoutParams);
		mImageView.setOnTouchListener(this);

	}

	private int height, width;
	private int restX,answerX,declineX;
	float restY;
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			// Both target icons appear only while the handle is held and are hidden again on
			// release.
			declineIcon.setVisibility(View.VISIBLE);
			answerIcon.setVisibility(View.VISIBLE);
			break;
		case MotionEvent.ACTION_UP:
			// The raw release coordinates are shown in the value TextView.
			releasePoint.setText(X + "\t " + Y);
			// Released far right answers, far left declines, otherwise the handle snaps back
			if (X > answerX) {
				Intent i = new Intent(CallComeActivity.this,
						CallRecieveActivity.class);
				// This path passes no extras, but CallRecieveActivity reads the caller data from
				// MainActivity's static fields, not from the intent.
				startActivity(i);
				finish();
			} else if (X < declineX) {
				MyReceiver.releaseLocks();
				finish();
			} else {
				// Between the two thresholds the handle goes back to the resting position set in
				// onCreate.
				mImageView.setX(restX);
				mImageView.setY(restY);
			}
			declineIcon.setVisibility(View.INVISIBLE);
			answerIcon.setVisibility(View.INVISIBLE);

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			
			layoutParams.leftMargin = X - _xDelta;
			layoutParams.topMargin = Y - _yDelta;
			// The negative right and bottom margins keep the handle from being squeezed when it is
			// dragged near the right or bottom edge.
			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			view.setLayoutParams(layoutParams);
		}

		mRootLayout.invalidate();
		// Returning true consumes every event, so this view keeps getting the move and up events
		// of the same gesture.
		return true;
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		ringtone.stop();
	}
}
