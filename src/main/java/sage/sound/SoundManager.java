/*
 * Plays looping background music through a MediaPlayer and short effects through a SoundPool of at
 * most four streams, with each effect keyed by its raw resource id.
 */
package sage.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {
    private final MediaPlayer mBgPlayer;
    private final SoundPool mSoundPool = new SoundPool.Builder().setMaxStreams(4).build();
    private final Map<Integer, Integer> mSounds = new HashMap<>();

    public SoundManager(Context context, int musicRes, int... soundRes) {
        // null where the music can't be played
        mBgPlayer = MediaPlayer.create(context, musicRes);
        if (mBgPlayer != null) {
            mBgPlayer.setLooping(true);
        }
        for (int res : soundRes) {
            // SoundPool loads asynchronously, and playing a sound before its load finishes gives
            // no sound.
            mSounds.put(res, mSoundPool.load(context, res, 1));
        }
    }

    public void resumeBgMusic() {
        if (mBgPlayer != null) {
            mBgPlayer.start();
        }
    }

    public void pauseBgMusic() {
        if (mBgPlayer != null && mBgPlayer.isPlaying()) {
            mBgPlayer.pause();
        }
    }

    public void playSound(int soundRes) {
        // soundRes must be one of the ids passed to the constructor; any other has no entry, and
        // unboxing the null throws.
        mSoundPool.play(mSounds.get(soundRes), 1, 1, 0, 0, 1);
    }
}
