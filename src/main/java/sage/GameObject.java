/*
 * Base for everything the engine runs. onUpdate is required and the other hooks do nothing unless
 * overridden. mLayer must be set before the engine files the object, which addToGameEngine does.
 */
package sage;

import android.graphics.Canvas;

public abstract class GameObject {
    int mLayer;

    public void startGame(GameEngine engine) {
    }

    public abstract void onUpdate(long elapsedMilis, GameEngine engine);

    public void onDraw(Canvas canvas) {
    }

    public void onRemovedFromGameEngine() {
    }

    public void addToGameEngine(GameEngine engine, int layer) {
        mLayer = layer;
        engine.addGameObject(this);
    }

    public void removeFromGameEngine(GameEngine engine) {
        engine.removeGameObject(this);
    }
}
