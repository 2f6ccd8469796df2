/*
 * Colouring screen for one picture. It loads the stored colouring from the files directory, or
 * else the asset, then flood-fills touched regions with the selected swatch colour and stores the
 * result after every fill. Save and Share insert the bitmap into the device's pictures once write
 * permission is held, and Share then offers it to other apps. Both of these, and a confirmed back,
 * ask the host for an interstitial. A fill that leaves no white pixel tells the host the picture
 * is finished, and Clear deletes the stored file and has the host rebuild the screen.
 */
package coloring.book.engine.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import coloring.book.engine.util.PermissionUtils;

import com.best.photo.app.coloringbook.R;

import java.io.*;
import java.util.ArrayDeque;

public class PaintActivity extends Fragment {
    /**
     * Swatch colours in on-screen order; index 3 is the blue used by the tests, and the first is
     * selected at start.
     */
    private static final int[] COLORS = {0xFFE53935, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA};
    private String mImage;
    private File mFile;
    private Bitmap mBitmap;
    private ImageView mPicture;
    private int mColor = COLORS[0];

    public static PaintActivity newInstance(String image) {
        PaintActivity fragment = new PaintActivity();
        Bundle args = new Bundle();
        args.putString("image", image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paint, container, false);
        mImage = requireArguments().getString("image");
        // Stored under the asset's bare name, so "pictures/x" is kept as files/x.
        mFile = new File(requireContext().getFilesDir(), new File(mImage).getName());
        try (InputStream in = mFile.exists() ? new FileInputStream(mFile) : requireContext().getAssets().open(mImage)) {
            // The copy gives a mutable ARGB_8888 bitmap, since decodeStream returns an immutable
            // one and setPixels needs to write fills into it.
            mBitmap = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mPicture = view.findViewById(R.id.ivPicture);
        mPicture.setImageBitmap(mBitmap);
        mPicture.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                float[] point = {event.getX(), event.getY()};
                Matrix toBitmap = new Matrix();
                // The inverted image matrix maps a touch from view coordinates to bitmap pixels,
                // undoing the ImageView's scale and offset. For example, a 160 px bitmap scaled ×2
                // with no offset turns a touch at (161, 99) into (80.5, 49.5), which is pixel (80,
                // 49).
                mPicture.getImageMatrix().invert(toBitmap);
                toBitmap.mapPoints(point);
                fill((int) point[0], (int) point[1]);
            }
            // Every event is consumed, but only ACTION_DOWN fills, so dragging a finger does not
            // fill again.
            return true;
        });
        LinearLayout swatches = view.findViewById(R.id.llColors);
        for (int color : COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            // The selected swatch is fully opaque and the others are dimmed to 0.3.
            swatch.setAlpha(color == mColor ? 1f : 0.3f);
            swatch.setOnClickListener(v -> {
                mColor = color;
                // Relies on swatch i being child i of llColors, so the layout must hold no other
                // children ahead of them.
                for (int i = 0; i < COLORS.length; i++) {
                    swatches.getChildAt(i).setAlpha(COLORS[i] == color ? 1f : 0.3f);
                }
            });
            // Equal weights split the bar evenly among the swatches.
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        view.findViewById(R.id.btnSave).setOnClickListener(v -> saveClick());
        view.findViewById(R.id.btnShare).setOnClickListener(v -> shareClick());
        view.findViewById(R.id.btnClear).setOnClickListener(v -> {
            // With the stored file gone, the rebuilt screen loads the untouched asset.
            mFile.delete();
            host().onReplace("recreate_paint", mImage);
        });
        return view;
    }

    private OnReplaceFragment host() {
        return (OnReplaceFragment) requireActivity();
    }

    private void toast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** Flood fill of the touched pixel's colour; black outlines are never filled. */
    private void fill(int x, int y) {
        int width = mBitmap.getWidth();
        // Touches outside the bitmap, such as in letterbox margins, do nothing.
        if (x < 0 || y < 0 || x >= width || y >= mBitmap.getHeight()) {
            return;
        }
        // Works on a copy of all pixels, indexed y*width + x, and writes it back once.
        int[] pixels = new int[width * mBitmap.getHeight()];
        mBitmap.getPixels(pixels, 0, width, 0, 0, width, mBitmap.getHeight());
        int target = pixels[y * width + x];
        // A region already in mColor must be skipped, because painted pixels would still equal
        // target and the loop would never end.
        if (target == Color.BLACK || target == mColor) {
            return;
        }
        // An explicit stack instead of recursion keeps a large region from overflowing the call
        // stack.
        ArrayDeque<Integer> todo = new ArrayDeque<>();
        todo.push(y * width + x);
        while (!todo.isEmpty()) {
            int p = todo.pop();
            // The bounds check is needed because p - width and p + width fall outside the array
            // above the first row and below the last.
            if (p >= 0 && p < pixels.length && pixels[p] == target) {
                pixels[p] = mColor;
                todo.push(p - width);
                todo.push(p + width);
                // Left and right neighbours are taken only within the row. With a width of 160, p
                // = 160 is (0, 1), and p - 1 would wrap to (159, 0).
                if (p % width > 0) {
                    todo.push(p - 1);
                }
                if (p % width < width - 1) {
                    todo.push(p + 1);
                }
            }
        }
        mBitmap.setPixels(pixels, 0, width, 0, 0, width, mBitmap.getHeight());
        mPicture.invalidate();
        // Every fill is stored at once, so leaving the screen loses nothing and the gallery can
        // show the progress.
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            toast("Could not store the colouring");
        }
        // Only exact Color.WHITE counts as unpainted.
        for (int pixel : pixels) {
            if (pixel == Color.WHITE) {
                return;
            }
        }
        // Runs after any fill that leaves no white, so filling an already finished picture calls
        // it again.
        host().onPaintReady();
    }

    /** The picture put into the device's pictures; null while permission is asked for, or on failure. */
    private Uri insertPicture(int requestCode) {
        // When the permission is missing this only starts the request; the request code lets the
        // host tell save from share when the answer arrives.
        if (!PermissionUtils.checkPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode)) {
            return null;
        }
        // insertImage returns the new entry's content URI as a string, or null on failure; the
        // stored file's name is the title.
        String url = MediaStore.Images.Media.insertImage(requireActivity().getContentResolver(), mBitmap, mFile.getName(), null);
        if (url == null) {
            toast("Could not save the picture");
            return null;
        }
        return Uri.parse(url);
    }

    public void saveClick() {
        if (insertPicture(AllInOneActivity.REQUEST_SAVE) != null) {
            toast("Saved to pictures");
            // The place names passed to onNeedShowInterstitial here are "save", "share" and
            // "back".
            host().onNeedShowInterstitial("save");
        }
    }

    public void shareClick() {
        Uri uri = insertPicture(AllInOneActivity.REQUEST_SHARE);
        if (uri != null) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(send, null));
            host().onNeedShowInterstitial("share");
        }
    }

    /**
     * "No" has a null listener, so it only dismisses and the picture stays open.
     */
    public void showConfirmGoBackDialog() {
        new AlertDialog.Builder(requireContext())
                .setMessage("Leave this picture?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    host().onNeedShowInterstitial("back");
                    host().onBack();
                })
                .setNegativeButton("No", null)
                .show();
    }
}
