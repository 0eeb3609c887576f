/*
 * Shows the answered-call screen with the caller data from MainActivity's static fields, a running
 * call timer, and a looping audio file played through the earpiece with a speakerphone toggle. The
 * timer runnable reposts itself on myHandler and measures from the startTime set in onCreate.
 * onPause restores normal audio mode with the speaker on, releases MyReceiver's locks, shows the
 * interstitial loaded in onCreate, finishes, and stops the timer and player. Any way of leaving
 * the screen therefore ends the call.
 */
package fake.call.sms.fakecallandsmspro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;

public class CallRecieveActivity extends Activity
{
	ImageView callerPhoto;
	TextView callerName;
	TextView callerNum;
	private TextView textTimer;
	private long startTime=0;
	private Handler myHandler=new Handler();
	/**
	 * timeSwap stays 0 in this class, so finalTime equals the time elapsed since startTime.
	 */
	long timeInMillis=0,timeSwap=0,finalTime=0;
	private MediaPlayer mediaPlayer;
	AudioManager m_amAudioManager;
	private InterstitialAd interstitial;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_recieve);
		interstitial = new InterstitialAd(CallRecieveActivity.this);
	    // Insert the Ad Unit ID
	    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

	    // Request for Ads
	    AdRequest adRequest = new AdRequest.Builder()
	        .build();

	    // Load ads into Interstitial Ads
	    interstitial.loadAd(adRequest);

	    // Prepare the Interstitial Ad Listener
	    interstitial.setAdListener(new AdListener() {
	        public void onAdLoaded() {
	        }
	    });
		getIntent();
		
		
		callerPhoto=findViewById(R.id.callerPhoto);
		m_amAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		callerName=findViewById(R.id.callerName);
		callerNum=findViewById(R.id.callerNum);
		
    	String name=MainActivity.name;
    	String photo_path=MainActivity.fname;
    	String number=MainActivity.number;
    	
		String storage=Environment.getExternalStorageDirectory().toString();
		File imgFile = new File(storage+"/Fake_photos/"+photo_path);
    	Bitmap myBitmap= BitmapFactory.decodeFile(imgFile.getAbsolutePath());
    	
    	callerPhoto.setImageBitmap(myBitmap);
    	
    	callerName.setText(name);
    	callerNum.setText(number);
		
		ToggleButton speaker=findViewById(R.id.speaker);
		ImageView play=findViewById(R.id.play);
		textTimer=findViewById(R.id.timer);
		ImageView end=findViewById(R.id.end);
		
		
		//---Timer start----//
		startTime=SystemClock.uptimeMillis();
		// A zero delay runs the first timer update on the next pass of the main loop.
		myHandler.postDelayed(updateTimerMethod,0);
		
		String filePath = Environment.getExternalStorageDirectory()+"/Fake Call/"+"sound.mp4";
		mediaPlayer=new MediaPlayer();
		
		try {
			// In-call mode with the speaker off sends playback to the earpiece, as a real call
			// would.
			m_amAudioManager.setMode(AudioManager.MODE_IN_CALL);
			m_amAudioManager.setSpeakerphoneOn(false);
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			
			
			
		} catch (IOException e) {
			// An IOException, for example when sound.mp4 is missing from the Fake Call folder, is
			// only logged, and execution continues to start().
			Log.e("player","play aagtilla");
		}
		mediaPlayer.start();
		// Looping replays the recording until onPause releases the player.
		mediaPlayer.setLooping(true);
		
	
		speaker.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				  // The toggle's checked state has already flipped when onClick runs. Checked
				  // switches to normal mode with the speaker on, and unchecked switches back to
				  // the earpiece.
				  if (speaker.isChecked())
				  {
					
					  	m_amAudioManager.setMode(AudioManager.MODE_NORMAL);
					    	m_amAudioManager.setSpeakerphoneOn(true);
					    

				  } 
				  else
				  {
					  	m_amAudioManager.setMode(AudioManager.MODE_IN_CALL);
					    	m_amAudioManager.setSpeakerphoneOn(false);
				  }
				
			}
		});
		
		end.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Finishing passes through onPause, which does the audio, lock and timer cleanup.
				finish();
				
			}
		});
		
		play.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
			}
		});
		
		
		
		
		
	}
	
	private Runnable updateTimerMethod=new Runnable()
	{
		
		public void run()
		{
			// Worked example: 125000 ms elapsed gives 125 seconds, which is 2 minutes and 5
			// seconds, shown as "02:05".
			timeInMillis=SystemClock.uptimeMillis()-startTime;
			finalTime=timeSwap+timeInMillis;
			
			int seconds=(int)(finalTime/1000);
			int minutes=seconds/60;
			seconds=seconds % 60;
			
			textTimer.setText(String.format("%02d", minutes)+":"+String.format("%02d", seconds));
			
			// Reposting with no delay refreshes the timer as often as the main loop allows, until
			// onPause removes the callback.
			myHandler.postDelayed(this,0);
			
		}
		
		
	};

	@Override
	public void onBackPressed()
	{

    	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		m_amAudioManager.setMode(AudioManager.MODE_NORMAL);
	    m_amAudioManager.setSpeakerphoneOn(true);
	    MyReceiver.releaseLocks();
	    
		this.interstitial.show();
		finish();
		myHandler.removeCallbacks(updateTimerMethod);
	    mediaPlayer.release();
	}
}
