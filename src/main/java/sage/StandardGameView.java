/*
 * The view the engine draws into. GameEngine's constructor sets mEngine, and until then onDraw
 * draws nothing.
 */
package sage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class StandardGameView extends View {
    GameEngine mEngine;

    public StandardGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mEngine != null) {
            mEngine.onDraw(canvas);
        }
    }
}
