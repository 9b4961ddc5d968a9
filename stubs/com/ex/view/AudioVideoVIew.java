/* Stand-in renderer (see ExVideoView): the view of an audio-only cast. */
package com.ex.view;

import android.content.Context;

public class AudioVideoVIew extends ExVideoView {
    public AudioVideoVIew(Context context) {
        super(context);
    }
}
