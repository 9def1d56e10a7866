/*
 * Shows R.array.listColors in a 4-column grid through ColorAdapter. A tap saves that colour,
 * clears both saved pictures, repaints MainActivity's background and closes this screen. It must
 * be hosted in MainActivity, because of the cast in the tap handler.
 */
package com.calvetix.musicplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.activity.MainActivity;
import com.calvetix.musicplayer.adapter.ColorAdapter;
import com.calvetix.musicplayer.util.PreferenceHelper;

/**
 * Colour tab of the background screen: a grid of R.array.listColors.
 */
public class ColorFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tap handler indexes this array by position, so it relies on ColorAdapter listing
        // colours in the same order.
        int[] colors = getResources().getIntArray(R.array.listColors);
        // The root of fragment_color is the RecyclerView itself.
        RecyclerView list = (RecyclerView) view;
        list.setLayoutManager(new GridLayoutManager(requireActivity(), 4));
        // apply() updates the in-memory preferences at once, so applyBackground, called right
        // after, already reads the new colour.
        list.setAdapter(new ColorAdapter(requireActivity(), position -> {
            // A colour clears both pictures, which applyBackground would show first.
            PreferenceHelper.getPreferences(requireActivity()).edit()
                    .putInt("pref_wallpaper", 0)
                    .remove("pref_wallpaper_path")
                    .putInt("pref_background_color", colors[position])
                    .apply();
            ((MainActivity) requireActivity()).applyBackground();
            // Returns to whatever screen was below this one on the back stack.
            requireActivity().getSupportFragmentManager().popBackStack();
        }));
    }
}
