/*
 * Robolectric tests that drive AllInOneActivity through its screens with native graphics, so real
 * bitmaps are decoded and their pixels can be read back. Setup registers the music resource with
 * ShadowMediaPlayer so that MediaPlayer.create succeeds, and it captures the player. The helpers
 * idle the main looper before reading the shown fragment, count interstitials by the UnityAds
 * stub's log lines, and turn bitmap pixels into touch coordinates. The tests cover ads and home
 * navigation, painting with save, share, back confirmation and clear, and the balloon game that a
 * finished picture starts.
 */
package coloring.book.engine.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import coloring.book.engine.util.SettingsHelper;

import com.best.photo.app.coloringbook.R;
import com.unity3d.services.banners.BannerView;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import sage.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllInOneActivityTest {
    private static final int BLUE = 0xFF1E88E5;
    private ActivityController<AllInOneActivity> controller;
    private AllInOneActivity activity;
    private MediaPlayer music;

    @Before
    public void start() {
        // MediaInfo(2000, 0) gives a 2000 ms duration and no preparation delay; it is registered
        // so the shadow player accepts this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.best.photo.app.coloringbook/"
                + R.raw.music), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Keeps the last player created, which is the music player made during setup.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
        controller = Robolectric.buildActivity(AllInOneActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void end() {
        controller.pause().stop().destroy();
    }

    private View shown() {
        // Idling first runs pending fragment transactions, so the result is the current screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private int shows() {
        // Each show call in the UnityAds stub logs once under this tag.
        return ShadowLog.getLogsForTag("UnityAds").size();
    }

    /** Opens this picture of the sorted gallery: 0 house, 1 sun, 2 window. */
    private ImageView paint(int picture) {
        shown().findViewById(R.id.btnPlay).performClick();
        ((GridView) shown()).performItemClick(null, picture, 0);
        return shown().findViewById(R.id.ivPicture);
    }

    private static int pixel(ImageView image, int x, int y) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(x, y);
    }

    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static void touchPixel(ImageView picture, int x, int y) {
        // The pixel's centre, mapped forward through the image matrix, comes back inside that
        // pixel when PaintActivity inverts the matrix; at scale 2, pixel 80 maps to 161.
        float[] point = {x + 0.5f, y + 0.5f};
        picture.getImageMatrix().mapPoints(point);
        touch(picture, point[0], point[1]);
    }

    private static void colourAll(ImageView picture) {
        // Pictures are 160 px square. Each pixel is read again because earlier fills may already
        // have painted it, so only pixels still white are touched.
        for (int i = 0; i < 160 * 160; i++) {
            if (pixel(picture, i % 160, i / 160) == Color.WHITE) {
                touchPixel(picture, i % 160, i / 160);
            }
        }
    }

    private void answerBack(int button) {
        // Back on the paint screen opens the confirm dialog, and button picks the answer.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void startsHomeWithBannerAndLoadedPlacements() {
        assertNotNull(shown().findViewById(R.id.btnPlay));
        assertTrue(((ViewGroup) activity.findViewById(R.id.adViewContainer)).getChildAt(0) instanceof BannerView);
        assertEquals("onBannerLoaded: Banner_Android", ShadowLog.getLogsForTag("UnityAdsBanner").get(0).msg);
        // "coloring" shows nothing, the other four places show once each, and once remove_ads is
        // set nothing shows.
        activity.onNeedShowInterstitial("coloring");
        assertEquals(0, shows());
        for (String place : new String[]{"back", "save", "share", "video"}) {
            activity.onNeedShowInterstitial(place);
        }
        assertEquals(4, shows());
        SettingsHelper.setBoolean(activity, "remove_ads", true);
        activity.onNeedShowInterstitial("video");
        assertEquals(4, shows());
    }

    @Test
    public void homeGalleryBackAndSoundSwitch() {
        // Setup started the music because sound defaults to on.
        assertTrue(music.isPlaying());
        View sound = shown().findViewById(R.id.swSound);
        sound.performClick();
        // Pausing and resuming checks that a resumed activity keeps the music off once sound is
        // switched off.
        controller.pause().resume();
        assertFalse(music.isPlaying());
        sound.performClick();
        assertTrue(music.isPlaying());

        sound.getRootView().findViewById(R.id.btnPlay).performClick();
        // The assets hold three pictures.
        assertEquals(3, ((GridView) shown()).getCount());
        activity.onBackPressed();
        assertNotNull(shown().findViewById(R.id.btnPlay));
        // Back on the home screen finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paintsSavesSharesAsksBeforeBackAndClears() throws Exception {
        ImageView picture = paint(1);
        View paint = shown();
        ((ViewGroup) paint.findViewById(R.id.llColors)).getChildAt(3).performClick();
        // Swatch 3 is blue. (80,80) lies in a white region and (80,49) on its black outline, which
        // stays black, while (80,30) lies beyond the outline and stays white.
        touchPixel(picture, 80, 80);
        touchPixel(picture, 80, 49);
        assertEquals(BLUE, pixel(picture, 80, 80));
        assertEquals(Color.BLACK, pixel(picture, 80, 49));
        assertEquals(Color.WHITE, pixel(picture, 80, 30));

        for (int i = 1; i <= 2; i++) {
            // MediaStore inserts need writable streams; the save and the share get ids 1 and 2.
            shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(
                    Uri.parse("content://media/external/images/media/" + i), ByteArrayOutputStream::new);
        }
        String[] write = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        paint.findViewById(R.id.btnSave).performClick();
        assertEquals(AllInOneActivity.REQUEST_SAVE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // When the permission is denied the host shows this toast, and when it is granted the host
        // completes the save.
        activity.onRequestPermissionsResult(AllInOneActivity.REQUEST_SAVE, write, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Did not get the necessary authority", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).grantPermissions(write);
        activity.onRequestPermissionsResult(AllInOneActivity.REQUEST_SAVE, write, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Saved to pictures", ShadowToast.getTextOfLatestToast());
        paint.findViewById(R.id.btnShare).performClick();
        assertEquals("android.intent.action.CHOOSER", shadowOf(activity).getNextStartedActivity().getAction());

        // "No" keeps the same paint fragment, and "Yes" returns to the gallery.
        answerBack(AlertDialog.BUTTON_NEGATIVE);
        assertSame(paint, shown());
        answerBack(AlertDialog.BUTTON_POSITIVE);
        GridView gallery = (GridView) shown();
        ImageView cell = (ImageView) gallery.getChildAt(1);
        // The image loader decodes off the main thread, so this polls for up to 200 × 20 ms,
        // idling the looper so its result is posted, until the cell shows the stored blue.
        for (int i = 0; i < 200 && pixel(cell, 80, 80) != BLUE; i++) {
            Thread.sleep(20);
            shown();
        }
        assertEquals(BLUE, pixel(cell, 80, 80));
        // Save, share and back each showed one interstitial.
        assertEquals(3, shows());

        int[] refreshes = {0};
        gallery.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                refreshes[0]++;
            }
        });
        gallery.performItemClick(null, 1, 0);
        shown().findViewById(R.id.btnClear).performClick();
        // Clearing a picture opened from the gallery refreshes the gallery exactly once.
        assertEquals(1, refreshes[0]);
        // The rebuilt paint screen shows the untouched asset.
        assertEquals(Color.WHITE, pixel(shown().findViewById(R.id.ivPicture), 80, 80));
    }

    @Test
    public void finishedPictureStartsBalloonGame() {
        colourAll(paint(2));
        assertNotNull(activity.findViewById(R.id.ivCongratulations).getAnimation());
        View gameView = activity.findViewById(R.id.gameView);
        assertEquals(View.VISIBLE, gameView.getVisibility());
        GameEngine engine = activity.mGameEngine;
        // A 1500 ms step lifts each balloon at least 30 % of the height; filtering by Sprite
        // leaves only the five balloons.
        engine.onUpdate(1500);
        List<GameObject> balloons = engine.getGameObjects();
        balloons.removeIf(object -> !(object instanceof Sprite));
        assertEquals(5, balloons.size());
        // The touch marker placed on balloon 0's centre pops it on the next step, while balloon 1,
        // a fifth of the width away, survives.
        touch(gameView, ((Sprite) balloons.get(0)).mX, ((Sprite) balloons.get(0)).mY);
        engine.onUpdate(0);
        assertFalse(engine.getGameObjects().contains(balloons.get(0)));
        assertTrue(engine.getGameObjects().contains(balloons.get(1)));

        // In 100 s every balloon passes the top. The extra 0 ms step lets the controller see none
        // left, since it may update before the balloons in the same step.
        engine.onUpdate(100000);
        engine.onUpdate(0);
        shown();
        assertEquals(View.GONE, gameView.getVisibility());

        // The test returns to the gallery and then home, so a second finished picture shows the
        // game can start again.
        answerBack(AlertDialog.BUTTON_POSITIVE);
        shown();
        activity.onBackPressed();
        colourAll(paint(0));
        assertEquals(View.VISIBLE, gameView.getVisibility());
    }
}
