/*
 * Home screen. The play button asks the host to show the gallery. The sound switch shows and
 * stores the "sounds.boolean" preference, which is on by default, and it resumes or pauses the
 * host's music when flipped.
 */
package coloring.book.engine.activities;

import android.os.Bundle;
import android.view.*;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import coloring.book.engine.util.SettingsHelper;

import com.best.photo.app.coloringbook.R;

public class HomeActivity extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The host activity must implement OnReplaceFragment, or this cast throws.
        OnReplaceFragment host = (OnReplaceFragment) requireActivity();
        view.findViewById(R.id.btnPlay).setOnClickListener(v -> host.onReplace("gallery", null));
        CompoundButton sound = view.findViewById(R.id.swSound);
        // The saved state is set before the listener is attached, so restoring it does not toggle
        // the music.
        sound.setChecked(SettingsHelper.getBoolean(requireContext(), "sounds.boolean", true));
        sound.setOnCheckedChangeListener((button, isChecked) -> {
            SettingsHelper.setBoolean(requireContext(), "sounds.boolean", isChecked);
            if (isChecked) {
                host.onResumeMusic();
            } else {
                host.onPauseMusic();
            }
        });
        return view;
    }
}
