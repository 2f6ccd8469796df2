/*
 * Runs one balloon round. startGame adds BALLOONS Balloon sprites on layer 1, and each starts just
 * below the bottom edge and rises at its own speed. A balloon removes itself once it has passed
 * the top, or when it collides with any sprite that is not a balloon, playing the pop sound first.
 * The controller's own onUpdate looks for remaining balloons on every engine step and, the first
 * time none are left, calls the OnStopGame listener.
 */
package balloongame;

import com.best.photo.app.coloringbook.R;

import sage.*;

/** Lets balloons rise from the bottom and stops the game when none is left. */
public class GameController extends GameObject {
    private static final int BALLOONS = 5;
    private OnStopGame mOnStopGame;
    /**
     * Set on the first empty step, because onUpdate keeps running after the last balloon and
     * onStop must fire only once per round.
     */
    private boolean mStopped;

    public interface OnStopGame {
        void onStop();
    }

    public GameController(GameEngine engine) {
    }

    public void setOnStopGame(OnStopGame onStopGame) {
        mOnStopGame = onStopGame;
    }

    @Override
    public void startGame(GameEngine engine) {
        for (int i = 0; i < BALLOONS; i++) {
            new Balloon(engine, i).addToGameEngine(engine, 1);
        }
    }

    @Override
    public void onUpdate(long elapsedMilis, GameEngine engine) {
        for (GameObject object : engine.getGameObjects()) {
            if (object instanceof Balloon) {
                // Any remaining balloon means the round is still on.
                return;
            }
        }
        if (!mStopped && mOnStopGame != null) {
            mStopped = true;
            mOnStopGame.onStop();
        }
    }

    /** Rises at its own speed; leaves at the top, or pops when a touch marker hits it. */
    static class Balloon extends Sprite {
        private final float mSpeed;

        Balloon(GameEngine engine, int index) {
            super(engine, R.drawable.balloon, BodyType.Circular);
            // Columns are spread evenly: with a width of 500, index 0 gets x 50 and index 4 gets x
            // 450.
            mX = engine.mWidth * (index + 0.5f) / BALLOONS;
            // Starts fully below the bottom edge, so each balloon rises into view.
            mY = engine.mHeight + mRadius;
            // Speed in pixels per millisecond, so crossing the height takes 3000 ms for index 0
            // and 5000 ms for index 4.
            mSpeed = engine.mHeight / (3000f + 500 * index);
        }

        @Override
        public void onUpdate(long elapsedMilis, GameEngine engine) {
            mY -= mSpeed * elapsedMilis;
            if (mY < -mRadius) {
                engine.removeGameObject(this);
            }
        }

        @Override
        public void onCollision(GameEngine engine, Sprite other) {
            if (!(other instanceof Balloon)) {
                engine.getSoundManager().playSound(R.raw.pop);
                engine.removeGameObject(this);
            }
        }
    }
}
