/*
 * Loads R.raw.music as looping background music and R.raw.pop as the effect that balloons play
 * when popped.
 */
package balloongame;

import android.content.Context;

import com.best.photo.app.coloringbook.R;

import sage.sound.SoundManager;

public class BalloonsSoundManager extends SoundManager {
    public BalloonsSoundManager(Context context) {
        super(context, R.raw.music, R.raw.pop);
    }
}
