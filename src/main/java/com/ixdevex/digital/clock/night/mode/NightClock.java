/*
 * Shows a full-screen, kept-on bedside clock that redraws the time on each system minute tick and
 * sizes its digits to the screen width. Preferences are read in onCreate and read again in
 * onResume, which applies the next-alarm text, upside-down orientation and notification muting;
 * onStop writes them back to two stores, a private file for color, font and ring mute and the
 * default preferences for the rest. Notification volume and vibrate setting are captured once in
 * onCreate, zeroed on start and resume while muting is on, and restored on pause and stop. A
 * broadcast receiver handles time, timezone and dock events, and touching the screen toggles a dim
 * brightness override.
 */
package com.ixdevex.digital.clock.night.mode;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.List;

public class NightClock extends Activity
{
    public static final String PREFS_NAME = "NightClockPrefsFile";

    private static final String SHOW_NEXT_ALARM_PREF = "showNextAlarm";
    private static final String TEXT_FONT_PREF = "textFont";
    private static final String TEXT_COLOR_PREF = "textColor";
    private static final String NOTIFICATION_MUTE_PREF = "notificationMute";
    private static final String RING_MUTE_PREF = "ringMute";
    private static final String UPSIDE_DOWN_PREF = "upsideDown";
    private static final String USE_BUILT_IN_ALARM_PREF = "useBuiltInAlarm";
    private static final String BRIGHT_PREF = "bright";
    private static final String DISMISS_KEYGUARD_PREF = "dismissKeyguard";
    private static final String SHOW_REMINDER_PREF = "showReminder";
    private boolean showReminder;
    private boolean dismissKeyguard;
    private boolean bright;
    private boolean showNextAlarm;
    private boolean notificationMute;
    private boolean ringMute;
    private boolean upsideDown;
    private boolean useBuiltInAlarm;
    /**
     * Current clock color, set by the color picker and saved under TEXT_COLOR_PREF in onStop.
     */
    public int textColor;     
    private UpsideDownText mTimeDisplay;
    private UpsideDownText mNextAlarm;
    private NotificationManager nm;
    private Calendar mCalendar;
    private static AudioManager audioManager; 
    /**
     * The user's notification volume and vibrate setting; onPause, onStop and an unmuting onResume
     * write these values back.
     */
    private int origNotification, origNotificationVib;
    /**
     * Set by a desk dock event, so a later undock closes the activity only if this instance saw
     * that dock.
     */
    private boolean inDock = false; 
    /**
     * Bound to the thread that creates the activity; the receiver posts updateTime through it.
     */
    private final Handler mHandler = new Handler();
    SharedPreferences prefs;
    AdsManager adsManager;
    
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action))
            {
                // A new instance picks up the new default time zone; updateTime reuses this
                // calendar, so keeping the old one would keep the old zone's hours.
                mCalendar = Calendar.getInstance();
            }
            if (Intent.ACTION_TIME_TICK.equals(action) ||
                    Intent.ACTION_TIME_CHANGED.equals(action))
            {
                mHandler.post(new Runnable()
                {
                    public void run()
                    {
                        updateTime();
                    }
                });
            }
            if (Intent.ACTION_DOCK_EVENT.equals(action)){
            	// An intent without the dock-state extra is treated as undocked.
            	int state = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
            	// Leaving any dock cancels every notification from this app, including the ongoing
            	// one posted below.
            	if (state == Intent.EXTRA_DOCK_STATE_UNDOCKED){
            		nm.cancelAll();
            		if (inDock == true){
            			finish();
            		}
            	}
                // A desk dock posts an ongoing notification with id 1 whose tap reopens this
                // activity; repeated desk events replace it instead of stacking because the id
                // stays the same.
                if (state == Intent.EXTRA_DOCK_STATE_DESK){
                	inDock = true;
                	int icon = R.drawable.icon;
                	CharSequence tickerText = "Night Clock";
                    long when = System.currentTimeMillis();
                    
                    Notification notification = new Notification(icon, tickerText, when);
                    notification.flags |= Notification.FLAG_ONGOING_EVENT;
                    CharSequence contentTitle = "Night Clock";
                    CharSequence contentText = "Open Night Clock";
                    Intent notificationIntent = new Intent(context, NightClock.class);
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

                    // Adds the title, text and tap intent to the notification built above.
                    notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(contentTitle)
                            .setContentText(contentText).setContentIntent(contentIntent).build();

                    nm.notify(1, notification);
                	
                }
                
            }
        }
    };

    /**
     * Each delivered touch event flips between a dim override of 0.01 and the system brightness,
     * without checking the event's action; bright true means the screen is currently at system
     * brightness, so this touch dims it.
     */
    private View.OnTouchListener screenTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			if (bright){
				lp.screenBrightness = 0.01f;
				 if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO){
					 // The reminder toast appears only when dimming, only on API 8 or later, and
					 // only while the showReminder preference is on.
					 if (showReminder){
							Context context = getApplicationContext();
							CharSequence text = "Reminder: Upgrade to \"Night Clock: Donate\" to turn off button backlights. You can turn this reminder off in the settings.";
							int duration = Toast.LENGTH_SHORT;

							Toast toast = Toast.makeText(context, text, duration);
							toast.show();
					 }
				}
			}
			else{
				lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			}
			window.setAttributes(lp);
			// Flipped after applying, so the field names the state just set: false after dimming,
			// true after restoring system brightness.
			bright = !bright;
			return false;
		}
    	
    };
    
   
    
    /**
     * Menu item IDs, matched in onOptionsItemSelected.
     */
    final int MENU_ALARM = 1;
    final int MENU_TEXT_COLOR = 2;
    final int MENU_TEXT_FONT_NORMAL = 3;
    final int MENU_TEXT_FONT_COMPUTER = 4;
    final int MENU_TEXT_FONT_SEGMENT = 5;
    final int MENU_ADVANCED = 6;
    
    final int DIALOG_COLOR_PICKER = 1;
    
    /**
     * Font codes saved under TEXT_FONT_PREF and passed to setTextFont; FONT_SEGMENT is used when
     * none has been saved.
     */
    final int FONT_NORMAL =1;
    final int FONT_COMPUTER = 2;
    final int FONT_SEGMENT = 3;
    public int textFont; 
    
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Full screen, screen kept on and shown over the lock screen, so the clock stays visible
		// at night.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.main);
        nm = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        mTimeDisplay = (UpsideDownText) findViewById(R.id.rowone);
        mNextAlarm= (UpsideDownText) findViewById(R.id.nextalarm);
        
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Color is read from the private PREFS_NAME file, falling back to opaque red; most toggles
        // below come from the default preferences instead.
        textColor = settings.getInt(TEXT_COLOR_PREF, getResources().getColor(R.color.opaque_red));
        mTimeDisplay.setTextColor(textColor);
        mNextAlarm.setTextColor(textColor);
        
        AdView mAdView = (AdView) findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        adsManager = new AdsManager(this);
		adsManager.setInterstitialAd(new AdListener() {

			/**
			 * Loads the next interstitial once this one is closed
			 */
			@Override
			public void onAdClosed() {
				adsManager.requestNewInterstitial();
			}
		});
        // Ring mute also comes from the private file; every other flag here comes from the default
        // preferences.
        ringMute = settings.getBoolean(RING_MUTE_PREF, false);
        notificationMute = prefs.getBoolean(NOTIFICATION_MUTE_PREF, false);
        upsideDown = prefs.getBoolean(UPSIDE_DOWN_PREF, false);
        showNextAlarm = prefs.getBoolean(SHOW_NEXT_ALARM_PREF, false);
        useBuiltInAlarm = prefs.getBoolean(USE_BUILT_IN_ALARM_PREF, false);
        bright = prefs.getBoolean(BRIGHT_PREF, true);
        dismissKeyguard = prefs.getBoolean(DISMISS_KEYGUARD_PREF, true);
        showReminder = prefs.getBoolean(SHOW_REMINDER_PREF, true);
        // The keyguard flag is only ever added, in onCreate, so switching the preference off
        // affects only a newly created activity.
        if(dismissKeyguard){
        	getWindow().addFlags(
        			WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Restores the brightness state saved in onStop: false means the dim override was active
		// when the activity stopped.
		if (bright == false){
			lp.screenBrightness = 0.01f;
		}
		else{
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		}
		window.setAttributes(lp);
        
        // Read here, before onStart and onResume can mute, so the saved values are the user's real
        // levels rather than zero.
        origNotification = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        origNotificationVib = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
        mCalendar = Calendar.getInstance();


        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DOCK_EVENT);
        // Registered here and unregistered in onDestroy, so ticks keep updating the clock for the
        // activity's whole lifetime, even while it is stopped.
        registerReceiver(mIntentReceiver, filter);
        RelativeLayout screen = (RelativeLayout) findViewById(R.id.screen);
        screen.setOnTouchListener(screenTouch);
        
		// In onCreate the upside-down mode is applied only when the device is already in
		// landscape; onResume applies it regardless of orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		   	if (upsideDown == true){
		   		mTimeDisplay.setUpsideDown(upsideDown);
            	mNextAlarm.setUpsideDown(upsideDown);
            	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
		}
		// setTextFont also runs updateTime, which sizes the digits for the chosen typeface.
		setTextFont(settings.getInt(TEXT_FONT_PREF, FONT_SEGMENT));
        updateTime();

        
	}
	
	@Override
	protected void onResume() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Mute is applied on every resume, as onPause restores the volume even when the activity
		// is not stopped. It is undone only when the preference changed since the last resume.
		boolean prevMute = notificationMute;
		upsideDown = prefs.getBoolean(UPSIDE_DOWN_PREF, false);
		notificationMute = prefs.getBoolean(NOTIFICATION_MUTE_PREF, false);
		showNextAlarm = prefs.getBoolean(SHOW_NEXT_ALARM_PREF, true);
		useBuiltInAlarm = prefs.getBoolean(USE_BUILT_IN_ALARM_PREF, true);
		dismissKeyguard = prefs.getBoolean(DISMISS_KEYGUARD_PREF, true);
		showReminder = prefs.getBoolean(SHOW_REMINDER_PREF, true);
		if(showNextAlarm == true){

			mNextAlarm.setText(Settings.System.getString(getContentResolver(), 
	                Settings.System.NEXT_ALARM_FORMATTED));
		}
		else {
			mNextAlarm.setText("");
		}
		// Upside down locks the activity to landscape; otherwise orientation follows the sensor.
		if(upsideDown == true){
        	mTimeDisplay.setUpsideDown(upsideDown);
        	mNextAlarm.setUpsideDown(upsideDown);
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
		}
		else{
        	mTimeDisplay.setUpsideDown(upsideDown);
        	mNextAlarm.setUpsideDown(upsideDown);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			
		}
		if(notificationMute == true){
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
		}
		else if(notificationMute == false && notificationMute != prevMute){
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, origNotification, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, origNotificationVib);
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Restores the saved levels whenever muting is on; onResume mutes again on return, so
		// notifications sound while another screen is in front.
		if(notificationMute == true){
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, origNotification, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, origNotificationVib);
		}
	}

	@Override
	protected void onStop() {

		// Two editors write to different stores, the private file for color, font and ring mute
		// and the default preferences for the rest; both are committed synchronously at the end.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(TEXT_COLOR_PREF, textColor);
		editor.putInt(TEXT_FONT_PREF, textFont);
		prefsEditor.putBoolean(NOTIFICATION_MUTE_PREF, notificationMute);
		editor.putBoolean(RING_MUTE_PREF, ringMute);
		prefsEditor.putBoolean(UPSIDE_DOWN_PREF, upsideDown);
		prefsEditor.putBoolean(SHOW_NEXT_ALARM_PREF, showNextAlarm);
		prefsEditor.putBoolean(USE_BUILT_IN_ALARM_PREF, useBuiltInAlarm);
		prefsEditor.putBoolean(BRIGHT_PREF, bright);
		prefsEditor.putBoolean(DISMISS_KEYGUARD_PREF, dismissKeyguard);
		prefsEditor.putBoolean(SHOW_REMINDER_PREF, showReminder);
		if(notificationMute == true){
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, origNotification, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, origNotificationVib);
		}
		editor.commit();
		prefsEditor.commit();
		
		super.onStop();
	}
	
	  @Override
	    protected void onStart() {
	        super.onStart();
			// Mutes as soon as the activity becomes visible, using the notificationMute value left
			// by onCreate or the last onResume.
			if(notificationMute == true){
				audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
			}

	    }
	  
	  @Override
	    protected void onDestroy() {
	        // Pairs with registerReceiver in onCreate.
	        unregisterReceiver(mIntentReceiver);
	        super.onDestroy();
	    }

	  @Override
		public boolean onCreateOptionsMenu(Menu menu)
		{
			// These IDs must match the cases in onOptionsItemSelected.
			menu.add(0, MENU_ALARM, 0, "Alarm");
			menu.add(0, MENU_TEXT_COLOR, 0, "Color");            
			SubMenu fontMenu = menu.addSubMenu("Font");
			fontMenu.add(0, MENU_TEXT_FONT_NORMAL, 0, "Normal");
			fontMenu.add(0, MENU_TEXT_FONT_COMPUTER, 0, "Computer");
			fontMenu.add(0, MENU_TEXT_FONT_SEGMENT, 0, "Seven Segment");

			menu.add(0, MENU_ADVANCED, 0, "Advanced Settings");

			return true;
		}
	  
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item)
	    {
	        // IDs not matched below return false so the framework can handle them.
	        boolean menuHandled = true;
	        switch (item.getItemId())
	        {
	        case MENU_ALARM:
	        	Context context = getApplicationContext();
		        Intent i = new Intent();
		        // When useBuiltInAlarm is false, this app's AlarmClock activity is launched;
		        // otherwise several known clock activities are tried in order and only the first
		        // one that resolves is started.
		        if (useBuiltInAlarm == false ){
					i.setClassName("com.ixdevex.digital.clock.night.mode", "com.ixdevex.digital.clock.night.mode.AlarmClock");
					startActivity(i);
		        }
		        else{
			        	i.setClassName("com.android.alarmclock", "com.android.alarmclock.AlarmClock");
		        	if(isIntentAvailable(i)){ 
		        		startActivity(i);
		        	}
		        	else{
		                i.setClassName("com.google.android.deskclock", "com.android.deskclock.AlarmClock");
		        		if(isIntentAvailable(i)){ 
		        			startActivity(i);	        		
		        		}
		                else{
		    	            i.setClassName("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl");
		    	    		if(isIntentAvailable(i)){ 
		    	    			startActivity(i);	
		    	    		}
		    	    		else{
		    	        		i.setClassName("com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.alarm.Alarm");
		    	        		if(isIntentAvailable(i)){
		    	        			startActivity(i);
		    	        		}
		    	        		else{
		    	        		    	// Reached only when none of the four candidate activities
		    	        		    	// resolves.
		    	        		    	CharSequence text = "This feature is not supported on your phone. For easy access to an alarm, toggle the \"Use Built-in Alarm\" option in the advanced settings to turn on the built-in Night Clock alarm.";
		    	        		    	int duration = Toast.LENGTH_LONG;
		    	        		    	Toast toast = Toast.makeText(context, text, duration);
		    	        		    	toast.show();
		    	        			}
		    	    			}
		                }
		            }
		        }
	            break;

	        case MENU_TEXT_COLOR:
	            // showDialog calls onCreateDialog only the first time and reuses that dialog
	            // afterwards.
	            showDialog(DIALOG_COLOR_PICKER);
	            break;
	        case MENU_TEXT_FONT_NORMAL:
	            setTextFont(FONT_NORMAL);
	            break;

	        case MENU_TEXT_FONT_COMPUTER:
	                setTextFont(FONT_COMPUTER);
	            break;
	        case MENU_TEXT_FONT_SEGMENT:
	            setTextFont(FONT_SEGMENT);
	            break;
	       
	        case MENU_ADVANCED:
	            // Opens the preferences activity; changes made there are read back in onResume.
	            Intent settingsActivity = new Intent(getBaseContext(),
	                    preferences.class);
	            startActivity(settingsActivity);
	            break;
	            
            

	        default:
	            menuHandled = false;
	            break;

	        }
	        return menuHandled;
	    }
	  
	  /**
	   * True when the package manager finds at least one activity for the intent; used to test
	   * each alarm candidate before startActivity.
	   */
	  public boolean isIntentAvailable(Intent intent) {
	        
	        final PackageManager packageManager = getPackageManager();
	        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
	        return list.size() > 0;
	    }
	  
	  private ColorPickerDialog.OnColorChangedListener mColorChangedListener =
	    	new ColorPickerDialog.OnColorChangedListener() {
	    	 // Applies the chosen color to both texts immediately; it is persisted only when
	    	 // onStop runs.
	    	 public void colorChanged(int color) {
	    		textColor = color;
	    		mTimeDisplay.setTextColor(textColor);
	            mNextAlarm.setTextColor(textColor);
	    	 }
	    	};
	    	
	   @Override
		protected Dialog onCreateDialog(int id) {
	    	Dialog dialog = null;

	    	switch(id) {
	    	case DIALOG_COLOR_PICKER:
	    		// Since onCreateDialog runs only on the first showDialog, the initial color passed
	    		// here is textColor as it was at that moment.
	    		dialog = new ColorPickerDialog(NightClock.this, mColorChangedListener, textColor);
	    		break;
	    	default:
	    		dialog = null;
	    	break;
	    	}
	    
	    	return dialog;
	    	}
	    
	    /**
	     * Formats the time as hour:minute with a two-digit minute and an unpadded hour per the
	     * system 12/24-hour setting, refreshes the next-alarm line, then fits the digit size to
	     * the display width.
	     */
	    private void updateTime()
	    {
	        mCalendar.setTimeInMillis(System.currentTimeMillis());
	        String min = Integer.toString(mCalendar.get(Calendar.MINUTE));
	        String newTime;
	        int hr;
	        // Example: at 9:05 MINUTE is 5, which is padded to "05".
	        if (min.length()==1){
	        	min = "0" + min;
	        }
	        if(android.text.format.DateFormat.is24HourFormat(getApplicationContext())){
	        	newTime = mCalendar.get(Calendar.HOUR_OF_DAY)+":"+min;
		        hr = mCalendar.get(Calendar.HOUR_OF_DAY);
	        }
	        else{
	        	// Calendar.HOUR runs 0 to 11, so noon and midnight read 0 and are shown as 12;
	        	// 3:05 p.m. shows as 3:05.
	        	hr = mCalendar.get(Calendar.HOUR);
	        	if (hr ==0){
	        		hr = 12;
	        	}
	        	newTime = hr+":"+min;
	        }
	        mTimeDisplay.setText(newTime);
	       
	        if(showNextAlarm == true){
				mNextAlarm.setText(Settings.System.getString(getContentResolver(), 
		                Settings.System.NEXT_ALARM_FORMATTED));
			}
			else {
				mNextAlarm.setText("");
			}
	        WindowManager w = getWindowManager();
			Display d = w.getDefaultDisplay();
			// Display width in pixels for the current orientation, compared with the template
			// width measured in pixels.
			int width = d.getWidth();
			String longTime;
			// The size is fitted to a template of eights rather than the real digits, so it
			// changes only when the hour gains or loses a digit, such as from 9:59 to 10:00, not
			// every minute.
			if (hr < 10){
				longTime ="8:88";
			}
			else{
				longTime ="88:88";
			}
			float size = mTimeDisplay.getPaint().measureText(longTime);
	
			// Scale the clock text in 5px steps until the widest possible time just fits the screen width
			if(size>width){
				// Shrinking stops at the first size whose template is no wider than the screen.
				while(size>width){
					float newSize = mTimeDisplay.getTextSize() - 5;
					mTimeDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
					size = mTimeDisplay.getPaint().measureText(longTime);
				}
			}
			else{
				// Growing stops once the template reaches or passes the width, then steps back 5
				// px once; at a 480 px width, if two adjacent sizes give 470 and 490 px, the loop
				// ends on the 490 size and the step back returns to the 470 one.
				while(size<width){
					float newSize = mTimeDisplay.getTextSize() + 5;
					mTimeDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
					size = mTimeDisplay.getPaint().measureText(longTime);
				}
				float newSize = mTimeDisplay.getTextSize() - 5;
				mTimeDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
				size = mTimeDisplay.getPaint().measureText(longTime);
			}
			
	    }
	    /**
	     * Stores fontNum even when it matches no case, in which case monospace is shown and onStop
	     * still saves the unmatched code.
	     */
	    void setTextFont(int fontNum) {
	        textFont = fontNum;
	        Typeface tf = Typeface.MONOSPACE;
	        switch (textFont) {
	        case FONT_NORMAL:
	            tf = Typeface.MONOSPACE;
	            break;
	        case FONT_COMPUTER:
	            tf = Typeface.createFromAsset(getAssets(), "OCRAEXT.TTF");
	            break;
	        case FONT_SEGMENT:
	            tf = Typeface.createFromAsset(getAssets(), "DIGITAL.ttf");
	            break;
	            
	        }
	        mTimeDisplay.setTypeface(tf);
	        mNextAlarm.setTypeface(tf);
	        // Refits the text size, because digit widths depend on the typeface.
	        updateTime();
	    }

}
