/*
 * Callbacks that fragments use to reach their host activity for navigation, music, interstitial
 * ads and a finished picture.
 */
package coloring.book.engine.activities;

public interface OnReplaceFragment {
    void onReplace(String fragmentTag, String image);

    void onBack();

    void onResumeMusic();

    void onPauseMusic();

    void onNeedShowInterstitial(String place);

    void onPaintReady();
}
