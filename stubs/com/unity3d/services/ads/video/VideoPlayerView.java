/*
 * Stand-in for the Unity Ads video player view: it logs the audio focus request it is given.
 */
package com.unity3d.services.ads.video;

import android.util.Log;

public class VideoPlayerView {
    public void setAudioFocusRequest(int focusGain) {
        Log.i("VideoPlayerView", "setAudioFocusRequest(" + focusGain + ")");
    }
}
