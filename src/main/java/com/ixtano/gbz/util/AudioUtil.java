/*
 * Lazily created singleton that plays one sound resource at a time. play replaces a sound that is
 * still playing. The completion callback releases the finished player and clears mPlayer, so the
 * next play starts from a fresh one.
 */
package com.ixtano.gbz.util;

import android.content.Context;
import android.media.MediaPlayer;

public class AudioUtil implements MediaPlayer.OnCompletionListener {
    private static AudioUtil mInstance = null;

    private  MediaPlayer mPlayer = null;

    private AudioUtil(){
    }

    public static AudioUtil getInstance() {
        if (AudioUtil.mInstance == null)
            AudioUtil.mInstance = new AudioUtil();
        return AudioUtil.mInstance;
    }
    
    public void onCompletion(MediaPlayer mp) {
        this.mPlayer.release();
        this.mPlayer = null;
    } 
    
    public synchronized void play(Context context , int resourceId ){
        // A sound that is still playing is stopped and released before the new one is created.
        if(this.mPlayer!=null && this.mPlayer.isPlaying()){
        	this.mPlayer.stop();
            this.mPlayer.release();
            this.mPlayer = null;
        }
        
        this.mPlayer = MediaPlayer.create(context, resourceId);
        this.mPlayer.setOnCompletionListener(this);
        
        this.mPlayer.start();
    }
}
