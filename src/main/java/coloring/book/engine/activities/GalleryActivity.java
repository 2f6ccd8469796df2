package coloring.book.engine.activities;

import android.os.Bundle;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.Fragment;

import com.best.photo.app.coloringbook.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

/** A cell for each picture in assets/pictures, showing its stored colouring where there is one. */
public class GalleryActivity extends Fragment {
    private ArrayAdapter<String> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_gallery, container, false);
        String[] pictures;
        try {
            pictures = requireContext().getAssets().list("pictures");
        } catch (IOException e) {
            pictures = new String[0];
        }
        mAdapter = new ArrayAdapter<String>(requireContext(), 0, pictures) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = (ImageView) convertView;
                if (cell == null) {
                    cell = new ImageView(getContext());
                    // Rows are a fixed 300 px high, and the width comes from the grid's column.
                    cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                }
                // The bare picture name is looked up in the files directory, which is the same
                // name PaintActivity stores fills under, so asset pictures/x pairs with files/x.
                File saved = new File(getContext().getFilesDir(), getItem(position));
                String uri = saved.exists() ? "file://" + saved : "assets://pictures/" + getItem(position);
                ImageLoader.getInstance().displayImage(uri, cell);
                return cell;
            }
        };
        grid.setAdapter(mAdapter);
        // The path "pictures/" plus the name is the asset path that PaintActivity opens when no
        // stored copy exists.
        grid.setOnItemClickListener((parent, view, position, id) ->
                ((OnReplaceFragment) requireActivity()).onReplace("paint", "pictures/" + mAdapter.getItem(position)));
        return grid;
    }

    /**
     * Only valid after onCreateView has created mAdapter.
     */
    public void updateGallery() {
        mAdapter.notifyDataSetChanged();
    }
}
