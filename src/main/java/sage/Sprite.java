/*
 * The engine draws sprites and tests them for collisions. onDraw offsets the bitmap by half its
 * size, and the engine calls collidesWith on each pair and onCollision on both sprites when it
 * holds.
 */
package sage;

import android.graphics.*;

/** A bitmap centred at (mX, mY), with a circular body as wide as the bitmap. */
public abstract class Sprite extends GameObject {
    public float mX;
    public float mY;
    protected final Bitmap mBitmap;
    protected final float mRadius;

    protected Sprite(GameEngine engine, int drawableRes, BodyType bodyType) {
        mBitmap = BitmapFactory.decodeResource(engine.mActivity.getResources(), drawableRes);
        mRadius = mBitmap.getWidth() / 2f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, mX - mBitmap.getWidth() / 2f, mY - mBitmap.getHeight() / 2f, null);
    }

    boolean collidesWith(Sprite other) {
        // Strictly less than the radius sum: two radii of 40 collide below 80 px, and merely
        // touching does not count.
        return Math.hypot(mX - other.mX, mY - other.mY) < mRadius + other.mRadius;
    }

    public void onCollision(GameEngine engine, Sprite other) {
    }
}
