/*
 * Keeps game objects per layer and drives them. startGame measures the play area, lets each
 * current object start (which may add more objects), then runs a loop thread. About every 20 ms
 * that thread advances all objects by the elapsed time, tests every pair of sprites for overlap,
 * and asks the view to redraw. Access to the layer lists is synchronized on the engine, so the
 * loop thread, UI-thread drawing and callers adding or removing objects never see a list
 * mid-change. The constructor links the engine into its StandardGameView.
 */
package sage;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import sage.sound.SoundManager;

/** Game objects in layers, drawn in layer order, updated on a thread from startGame to stopGame. */
public class GameEngine {
    final Activity mActivity;
    private final StandardGameView mView;
    /**
     * The index is the layer number; adding an object whose layer is not below the count given to
     * the constructor throws IndexOutOfBoundsException.
     */
    private final List<List<GameObject>> mLayers = new ArrayList<>();
    private SoundManager mSoundManager;
    /**
     * Volatile so the loop thread sees stopGame's null at once; the loop runs only while this
     * field still names that thread.
     */
    private volatile Thread mThread;
    public int mWidth;
    public int mHeight;

    public GameEngine(Activity activity, StandardGameView view, int layers) {
        mActivity = activity;
        mView = view;
        for (int i = 0; i < layers; i++) {
            mLayers.add(new ArrayList<>());
        }
        view.mEngine = this;
    }

    public void setSoundManager(SoundManager soundManager) {
        mSoundManager = soundManager;
    }

    public SoundManager getSoundManager() {
        return mSoundManager;
    }

    public synchronized void addGameObject(GameObject object) {
        mLayers.get(object.mLayer).add(object);
    }

    public synchronized void removeGameObject(GameObject object) {
        // onRemovedFromGameEngine runs only if the object was present, so a balloon removed twice
        // in one step, by leaving the top and by a collision, gets it once.
        if (mLayers.get(object.mLayer).remove(object)) {
            object.onRemovedFromGameEngine();
        }
    }

    public synchronized List<GameObject> getGameObjects() {
        // Returns a fresh list, so callers may iterate or filter it while objects are added or
        // removed.
        List<GameObject> objects = new ArrayList<>();
        for (List<GameObject> layer : mLayers) {
            objects.addAll(layer);
        }
        return objects;
    }

    public void startGame() {
        // The view is still GONE: the game area is its parent, which it fills.
        View area = (View) mView.getParent();
        mWidth = area.getWidth();
        mHeight = area.getHeight();
        for (GameObject object : getGameObjects()) {
            object.startGame(this);
        }
        mThread = new Thread(() -> {
            long last = SystemClock.uptimeMillis();
            // A second startGame replaces mThread, and the old thread then sees it is no longer
            // current and exits.
            while (mThread == Thread.currentThread()) {
                long now = SystemClock.uptimeMillis();
                // Elapsed time since the last step, about 20 ms plus the time the step itself
                // took.
                onUpdate(now - last);
                last = now;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        mThread.start();
    }

    public void stopGame() {
        mThread = null;
    }

    /** One step: each object's update, the collisions, a redraw. */
    public synchronized void onUpdate(long elapsedMilis) {
        // Iterates a snapshot, so an object removed earlier in this step still takes part in the
        // collision tests.
        List<GameObject> objects = getGameObjects();
        for (GameObject object : objects) {
            object.onUpdate(elapsedMilis, this);
        }
        for (int i = 0; i < objects.size(); i++) {
            // Each unordered pair is tested once and both sprites are told, so 6 sprites cost 15
            // tests.
            for (int j = i + 1; j < objects.size(); j++) {
                if (objects.get(i) instanceof Sprite && objects.get(j) instanceof Sprite) {
                    Sprite a = (Sprite) objects.get(i);
                    Sprite b = (Sprite) objects.get(j);
                    if (a.collidesWith(b)) {
                        a.onCollision(this, b);
                        b.onCollision(this, a);
                    }
                }
            }
        }
        // postInvalidate is used because this runs on the loop thread; the redraw then happens on
        // the UI thread.
        mView.postInvalidate();
    }

    /**
     * Called from StandardGameView.onDraw. Drawing follows layer order, so higher layers paint
     * over lower ones.
     */
    synchronized void onDraw(Canvas canvas) {
        for (GameObject object : getGameObjects()) {
            object.onDraw(canvas);
        }
    }
}
