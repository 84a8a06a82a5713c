/*
 * A full-screen activity that plays one bundled intro video. It finishes with RESULT_OK on
 * completion or skip, or with RESULT_CANCELED on a playback error. The intent supplies a
 * video_path choice and an is_no_skip flag; when the flag is 1, taps and the back key no longer
 * finish the activity. Playback starts once in onStart, and onPause saves the position that
 * onResume restores.
 */
package com.elravo.lib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.elravo.maritimekingdomandrnew.R;

public class CVideoPlayer extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private VideoView mVideoView = null;
    private String video = null;
    /**
     * A value of 1 blocks skipping; any other value, including the default 0, allows it.
     */
    public int is_no_skip = 0;
    /**
     * Guards onStart, so returning from the background resumes the video rather than restarting
     * it.
     */
    private int isStart = 0;
    private int stopPosition = 0;
    
    @Override
    public void onResume()
    {
	    try
	    {
	    	// On first launch onResume follows onStart, so this seeks to 0 and starts the video
	    	// that onStart has just loaded.
	    	mVideoView.seekTo(stopPosition);
	    	mVideoView.start();
	    	super.onResume();
	    }
	    catch(Exception lExp)	{	    	lExp.printStackTrace();	    }
	
    }
    
    public void onDestroy()
    {
	    try
	    {
	    	super.onDestroy();
	    }
	    catch(Exception lExp)	{	    	lExp.printStackTrace();	    }
    }
    
    public void onPause()
    {
	    try
	    {
	    	stopPosition = mVideoView.getCurrentPosition();
	    	mVideoView.pause();
	    	super.onPause();
	    }
	    catch(Exception lExp)	{	    	lExp.printStackTrace();	    }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro_video);

        video = getIntent().getStringExtra("video_path");
        is_no_skip = getIntent().getIntExtra("is_no_skip", 0);

        mVideoView = findViewById(R.id.video_view);

        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        
        mVideoView.setClickable(true);

        mVideoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	if (event.getAction() == MotionEvent.ACTION_DOWN) {
            		if (is_no_skip != 1)
            		{
            			setResult(RESULT_OK);
            			finish();
            		}
                }
                // Returns true for every event, so the VideoView's own touch handling never runs.
                return true;
            }
        });
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	if (isStart == 0)
    	{
        	isStart = 1;
	        // Builds an android.resource URI from the package name and a raw resource id; any
	        // video_path other than the mk_intro one falls back to the intro resource.
	        String path = "android.resource://" + getPackageName() + "/";
	        // raw resource ids of the intro videos
	        if (video.compareTo("video/mk_intro.mp4") == 0)
	        	path += R.raw.mk_intro;
	        else path += R.raw.intro;
	        playVideoByName(path);
    	}
    }
    
    public void playVideoByName(String aFileName)
    {
    	Uri uri = Uri.parse(aFileName);
        mVideoView.setVideoURI(uri);
        mVideoView.requestFocus();
        mVideoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        switch (event.getKeyCode()) {
            // Back is consumed even when skipping is blocked, in which case the key does nothing.
            case KeyEvent.KEYCODE_BACK: {
            	if (is_no_skip != 1)
            	{
            		setResult(RESULT_OK);
	                finish();
            	}
                break;
            }
            default: {
                result = super.dispatchKeyEvent(event);
                break;
            }
        }
        return result;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so the completion listener is not also
        // called.
        setResult(RESULT_CANCELED);
        finish();
        return true;
    }
    
}
