/*
 * Runs a coloring app in a single activity: fragments for the home screen, gallery and painting
 * are stacked into one container, and a game view over them runs a short game. Unity Ads is set up
 * here, with a banner and interstitials that are gated by preference flags. Once a painting
 * fragment reports it is ready, the activity shows a fade-in, fade-out badge and starts a game
 * through a GameEngine. That engine is built only after the game view has been laid out, so
 * mGameEngine stays null until then. Taps on the game view draw short-lived markers, and each
 * marker goes back into a small reusable pool when it is removed.
 */
package coloring.book.engine.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import balloongame.BalloonsSoundManager;
import balloongame.GameController;

import coloring.book.engine.util.PermissionUtils;
import coloring.book.engine.util.SettingsHelper;

import com.best.photo.app.coloringbook.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.smsbackupandroid.lib.MarketingHelper;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.ArrayList;
import java.util.List;

import sage.BodyType;
import sage.GameEngine;
import sage.Sprite;
import sage.StandardGameView;
import sage.sound.SoundManager;

/**
 * The activity serves as the fragments' callback target through OnReplaceFragment and also handles
 * touches on the game view and Unity Ads initialization.
 */
public class AllInOneActivity extends AppCompatActivity implements OnReplaceFragment, View.OnTouchListener, IUnityAdsInitializationListener {
    /**
     * Caps how many touch markers can be on screen at once; with 10 pooled markers, an eleventh
     * tap inside the 200 ms lifetime draws nothing.
     */
    private static final int DUMMY_OBJECT_POOL_SIZE = 10;
    /**
     * Request codes that onRequestPermissionsResult compares against to decide whether to resume a
     * save or a share.
     */
    public static int REQUEST_SAVE = 10;
    public static int REQUEST_SHARE = 20;
    public GameEngine mGameEngine;
    private GameController gameController;
    private StandardGameView gameView;
    private SoundManager mSoundManager;
    private List<DummyObject> mDummyObjectPool = new ArrayList<>();
    /**
     * Set to false each time a new painting fragment is added, and set to true by onPaintReady, so
     * the interstitial and game start happen once per painting; while it is false, onTouch ignores
     * input.
     */
    private boolean gameStarted = false;
    private boolean stopped = false;
    /**
     * Guards onReplace so that only one back-stack listener is ever registered, no matter how many
     * times fragments are swapped.
     */
    private boolean backStackListened;
    private BannerView banner;
    /**
     * Only logs banner events; a failure leaves the banner empty and nothing retries it.
     */
    private BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            Log.v("UnityAdsBanner", "onBannerLoaded: " + bannerAdView.getPlacementId());
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            Log.e("UnityAdsBanner", "Unity Ads failed to load banner for "
                    + bannerAdView.getPlacementId()
                    + " with error: [" + errorInfo.errorCode + "] "
                    + errorInfo.errorMessage);
        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {
            Log.v("UnityAdsBanner", "onBannerClick: " + bannerAdView.getPlacementId());
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {
            Log.v("UnityAdsBanner", "onBannerLeftApplication: " + bannerAdView.getPlacementId());
        }
    };
    private View bannerView;

    /**
     * True between onResume and onPause, so other code can check statically whether this activity
     * is in the foreground.
     */
    public static boolean active = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The privacy metadata is committed before UnityAds.initialize runs further down.
        MetaData metaData = new MetaData(this);
        metaData.set("privacy.mode", "app");
        metaData.commit();
        setContentView(R.layout.activity_allinone);
        // Makes the hardware volume keys control the music stream that the sound manager plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        initImageLoader(getApplicationContext());
        mSoundManager = createSoundManager();
        gameView = findViewById(R.id.gameView);
        // The GameEngine is built inside post(), which runs after the view has been attached, so
        // the engine sees a laid-out view; any code that uses mGameEngine before that runnable has
        // run sees null.
        gameView.post(new Runnable() {
            @Override
            public void run() {
                mGameEngine = new GameEngine(AllInOneActivity.this, gameView, 4);
                mGameEngine.setSoundManager(mSoundManager);
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        HomeActivity homeActivity = new HomeActivity();
        // The home fragment is added without addToBackStack, so it is the bottom entry, and
        // pressing back from it leaves the default back handling to close the activity.
        transaction.add(R.id.fragment_container, homeActivity, "home");
        transaction.commitAllowingStateLoss();
        // This activity is passed in as the listener, so once initialization finishes,
        // onInitializationComplete preloads the interstitial placements.
        UnityAds.initialize(this, getString(R.string.adUnityGameId), getResources().getBoolean(R.bool.test_unity_ads), this);

        if (!IsAdsHidden()) {
            // Requests a standard 320 by 50 banner, but only when IsAdsHidden returns false.
            banner = new BannerView(self(), "Banner_Android", new UnityBannerSize(320, 50));
            banner.setListener(bannerListener);
            RelativeLayout layout = findViewById(R.id.adViewContainer);
            LoadBannerAd(banner, layout);
        }
    }

    /**
     * Protected so a subclass can supply a different SoundManager; the result is set on the engine
     * once the engine exists.
     */
    protected SoundManager createSoundManager() {
        return new BalloonsSoundManager(getApplicationContext());
    }

    static {
        try {
            System.loadLibrary("processing");
        } catch (final Error e) {
            e.printStackTrace();
        }
    }

    public static native int[] processing1(Context mContext, int[] rgba, long scale, long time);

    public static native byte[] processing2(Context mContext, int[] rgba, long scale, long time);

    public static native float[] processing3(Context mContext, int xm, int ym, float ratio2, float mag, int width, int iRad);

    /**
     * Sets up the ImageLoader singleton once per activity creation: it runs at lowered thread
     * priority, keeps one size per image in memory, names disk-cache files by MD5, and processes
     * queued tasks last-in-first-out so the most recently requested images load first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .writeDebugLogs()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onResumeMusic() {
        if (mSoundManager != null) {
            mSoundManager.resumeBgMusic();
        }
    }

    @Override
    public void onPauseMusic() {
        if (mSoundManager != null) {
            mSoundManager.pauseBgMusic();
        }
    }

    /**
     * Checking isStateSaved first keeps popBackStack from throwing IllegalStateException when it
     * is called after the activity has saved its state.
     */
    @Override
    public void onBack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && !fm.isStateSaved()) {
            fm.popBackStack();
        }
    }

    /**
     * While a painting is open, back asks the fragment to confirm instead of popping it straight
     * away.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment instanceof PaintActivity) {
            ((PaintActivity) fragment).showConfirmGoBackDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fragments are added on top of the container rather than replaced, so earlier screens stay
     * underneath, and each call pushes one back-stack entry; an unknown tag still commits an empty
     * transaction onto the stack.
     */
    @Override
    public void onReplace(String fragmentTag, String image) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The listener, added once, refreshes the gallery whenever a back-stack change leaves it
        // visible again, for example after returning from painting.
        if (!backStackListened) {
            backStackListened = true;
            fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // Looks the gallery up by the tag it was added under in this method.
                    GalleryActivity galleryFragment = (GalleryActivity) fragmentManager.findFragmentByTag("gallery");
                    if (galleryFragment != null && galleryFragment.isVisible()) {
                        galleryFragment.updateGallery();
                    }
                }
            });
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentTag.equals("home")) {
            HomeActivity newHomeActivity = new HomeActivity();
            transaction.add(R.id.fragment_container, newHomeActivity, "home");
        } else if (fragmentTag.equals("gallery")) {
            GalleryActivity newGalleryActivity = new GalleryActivity();
            transaction.add(R.id.fragment_container, newGalleryActivity, "gallery");
        } else if (fragmentTag.equals("paint")) {
            // Resetting this flag lets the upcoming onPaintReady start a fresh game; the
            // recreate_paint branch does not reset it.
            gameStarted = false;
            PaintActivity newPaintFragment = PaintActivity.newInstance(image);
            transaction.add(R.id.fragment_container, newPaintFragment, "paint");
        } else if (fragmentTag.equals("recreate_paint")) {
            // Pops the current painting entry before the new painting fragment is added in this
            // same transaction.
            fragmentManager.popBackStack();
            PaintActivity newPaintFragment = PaintActivity.newInstance(image);
            transaction.add(R.id.fragment_container, newPaintFragment, "paint");
        }
        transaction.addToBackStack(null);
        // commitAllowingStateLoss lets the swap go through even after state has been saved, at the
        // cost of the change being lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onNeedShowInterstitial(String place) {
        if (!IsAdsHidden() && SettingsHelper.getBoolean(self(), place, false)) {
            UnityAds.show(self(), place, new UnityAdsShowOptions(), null);
        }
    }

    @Override
    public void onPaintReady() {
        // Runs once per painting: the interstitial, the congratulations badge and the game start
        // all sit behind gameStarted.
        if (!gameStarted) {
            onNeedShowInterstitial("coloring");
            gameStarted = true;
            showCustomToast();
            prepareAndStartGame();
        }
    }

    @Override
    public void onResume() {
        active = true;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Music resumes only if the sounds preference is on, which it is by default; pausing in
        // onPause is unconditional.
        boolean soundIsOn = sharedPrefs.getBoolean("sounds.boolean", true);
        if (soundIsOn) {
            mSoundManager.resumeBgMusic();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        active = false;
        mSoundManager.pauseBgMusic();
        super.onPause();
    }

    /**
     * Removes any earlier controller from the engine before creating a new one, so repeated
     * paintings do not stack controllers, and then registers a stop callback. That callback may
     * arrive off the UI thread, so it posts the engine stop and the view hide back to the UI
     * thread.
     */
    private void prepareAndStartGame() {
        if (gameController != null) {
            gameController.removeFromGameEngine(mGameEngine);
        }
        gameController = new GameController(mGameEngine);
        gameController.addToGameEngine(mGameEngine, 2);
        gameController.setOnStopGame(new GameController.OnStopGame() {
            @Override
            public void onStop() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopped = true;
                        mGameEngine.stopGame();
                        gameView.setVisibility(View.GONE);
                    }
                });
            }
        });
        // The engine is started before the view is made visible, and postInvalidate asks for a
        // redraw from any thread.
        mGameEngine.startGame();
        gameView.setVisibility(View.VISIBLE);
        gameView.postInvalidate();

        // Refills the pool with ten fresh markers for the new game.
        mDummyObjectPool.clear();
        for (int i = 0; i < DUMMY_OBJECT_POOL_SIZE; i++) {
            mDummyObjectPool.add(new DummyObject(mGameEngine));
        }
        findViewById(R.id.gameView).setOnTouchListener(this);
    }

    /**
     * Fades the badge and its shadow in from 0.1 to 1 alpha over 800 ms. When that ends, the
     * fade-out is applied with a 1500 ms start offset and then runs for 800 ms, so the whole
     * effect lasts about 3.1 seconds. setFillAfter keeps the final alpha once each animation ends.
     */
    public void showCustomToast() {
        final View ivCongratulations = findViewById(R.id.ivCongratulations);
        final View ivShadow = findViewById(R.id.ivShadow);
        final AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
        final AlphaAnimation animHide = new AlphaAnimation(1f, 0.0f);
        anim.setDuration(800);
        anim.setFillAfter(true);
        animHide.setDuration(800);
        animHide.setFillAfter(true);
        // The fade-in has no start offset, so this works out to an offset of 1500 ms.
        animHide.setStartOffset(anim.getStartOffset() + 1500);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                ivCongratulations.setAnimation(animHide);
                ivShadow.setAnimation(animHide);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Clearing any running animation first lets a second call restart the effect from the
        // beginning.
        ivCongratulations.clearAnimation();
        ivCongratulations.setAnimation(anim);
        ivShadow.clearAnimation();
        ivShadow.setAnimation(anim);
    }

    /**
     * A touch marker that removes itself from the engine after a little more than 200 ms and then
     * puts itself back in the pool, so markers are reused rather than allocated on each tap.
     */
    public class DummyObject extends Sprite {
        private long mTotalMilis;

        public DummyObject(GameEngine engine) {
            super(engine, R.drawable.touch_visual, BodyType.Circular);
        }

        @Override
        public void startGame(GameEngine engine) {
        }

        @Override
        public void onUpdate(long elapsedMilis, GameEngine engine) {
            // The marker accumulates frame times; with 16 ms frames it passes 200 after 13
            // updates, at 208 ms, and removes itself.
            mTotalMilis += elapsedMilis;
            if (mTotalMilis > 200) {
                engine.removeGameObject(this);
            }
        }

        @Override
        public void onRemovedFromGameEngine() {
            super.onRemovedFromGameEngine();
            // Returning to the pool here is what lets onTouch reuse the marker; the pool is the
            // activity's list, which is why this class is inner rather than static.
            mDummyObjectPool.add(this);
        }

        /**
         * Places the marker at the pointer that caused the event, which may be a second finger,
         * and resets its lifetime.
         */
        public void init(MotionEvent motionEvent) {
            mX = motionEvent.getX(motionEvent.getActionIndex());
            mY = motionEvent.getY(motionEvent.getActionIndex());
            mTotalMilis = 0;
        }
    }

    @Override
    public synchronized boolean onTouch(View v, MotionEvent motionEvent) {
        if (!gameStarted) {
            return false;
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Show a touch marker taken from the pool
                if (!mDummyObjectPool.isEmpty()) {
                    // Takes the first pooled marker; the marker puts itself back when the engine
                    // removes it.
                    DummyObject dummyObject = mDummyObjectPool.remove(0);
                    dummyObject.init(motionEvent);
                    dummyObject.addToGameEngine(mGameEngine, 0);
                }
                break;

            default:
                return false;
        }

        return true;
    }

    @Override
    public void onInitializationComplete() {

        IUnityAdsLoadListener adsLoadListener = new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                SettingsHelper.setBoolean(self(), placementId, true);
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

            }
        };

        SettingsHelper.setBoolean(self(), "video", false);
        SettingsHelper.setBoolean(self(), "back", false);
        SettingsHelper.setBoolean(self(), "save", false);
        SettingsHelper.setBoolean(self(), "share", false);

        UnityAds.load("video", adsLoadListener);
        UnityAds.load("back", adsLoadListener);
        UnityAds.load("save", adsLoadListener);
        UnityAds.load("share", adsLoadListener);
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

    }

    @Override
    protected void onDestroy() {
        // The engine can still be null if the activity is destroyed before the posted runnable in
        // onCreate has run.
        if (mGameEngine != null) {
            mGameEngine.stopGame();
        }
        super.onDestroy();
    }

    public Activity self() {
        return this;
    }

    /**
     * Ads are hidden when the show_ads resource is false, when the package name contains "full",
     * during the trial period that MarketingHelper reports, or when the "remove_ads" purchase flag
     * is stored as true.
     */
    public boolean IsAdsHidden() {
        if (!getResources().getBoolean(R.bool.show_ads))
            return true;

        return isFullVersion() || MarketingHelper.isTrialPeriod(this) || isItemPurchased(this, "remove_ads");
    }

    public static boolean isItemPurchased(Context mContext, String productId) {
        return SettingsHelper.getBoolean(mContext, productId, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both handlers are called for every result, and each one is told whether the request code
        // matches its own request; on a grant, the matching one re-runs the save or share on the
        // painting fragment if that fragment is on screen.
        PermissionUtils.onRequestPermissionsResult(requestCode == REQUEST_SAVE, grantResults, new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentById(R.id.fragment_container);
                if (fragment instanceof PaintActivity) {
                    ((PaintActivity) fragment).saveClick();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AllInOneActivity.this, "Did not get the necessary authority", Toast.LENGTH_SHORT).show();
            }
        });

        PermissionUtils.onRequestPermissionsResult(requestCode == REQUEST_SHARE, grantResults, new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentById(R.id.fragment_container);
                if (fragment instanceof PaintActivity) {
                    ((PaintActivity) fragment).shareClick();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AllInOneActivity.this, "Did not get the necessary authority", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean isFullVersion() {
        return getPackageName().contains("full");
    }

    /**
     * The banner starts loading before it is added to the container, and its listener only logs
     * the outcome.
     */
    public void LoadBannerAd(BannerView banner, RelativeLayout layout) {
        banner.load();
        layout.addView(banner);
    }


}
