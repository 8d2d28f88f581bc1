/* Small stand-in for AndExoPlayer (com.potyvideo.library), written for this app's calls. */
package com.potyvideo.library.globalInterfaces;

/** Told when the player cannot play its source. */
public interface ExoPlayerCallBack {
    void onError();
}
