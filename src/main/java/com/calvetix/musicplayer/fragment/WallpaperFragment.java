/*
 * Lets the user pick a background, either a bundled drawable from a two-column grid or a picture
 * from a content chooser. A bundled pick is written to preferences, applied through MainActivity,
 * and the fragment is popped. A chosen picture goes through an effect dialog and then
 * BackgroundTask, which copies it, optionally blurred, off the main thread. The task may end while
 * the screen is stopped, so the visible and wallpaperChanged flags let either onPostExecute or a
 * later onResume apply the background and pop the fragment.
 */
package com.calvetix.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.adapter.WallpaperAdapter;
import com.calvetix.musicplayer.activity.MainActivity;
import com.calvetix.musicplayer.util.FileUtils;
import com.calvetix.musicplayer.util.PreferenceHelper;
import com.calvetix.musicplayer.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class WallpaperFragment extends Fragment {
    /**
     * List order gives adapter positions: position 0 is bg0 and 15 is bg15. The chosen position is
     * stored as pref_wallpaper_pos.
     */
    private List<Integer> wallpaperIds;
    /**
     * True from onResume to onStop; BackgroundTask reads it to decide whether to finish now or
     * leave the work to onResume.
     */
    private boolean visible = false;
    /**
     * Set by the background thread before saving; cleared on failure, or once the fragment is
     * popped while visible.
     */
    private boolean wallpaperChanged = false;
    private BackgroundTask backgroundTask = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 258 with RESULT_OK is handled, matching the chooser started from
        // btn_create_new. A cancelled pick does nothing, and other codes do not reach super.
        switch (requestCode) {
            case 258:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = data.getData();
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
                    builder.setTitle(R.string.choose_effect);
                    // Item 0 copies the picture as is and item 1 blurs it; the task's constructor
                    // already shows the progress dialog.
                    builder.setItems(R.array.choose_action_blur, (dialog, which) -> {
                        if (which == 0) {
                            backgroundTask = new BackgroundTask(requireActivity(), false);
                        } else if (which == 1) {
                            backgroundTask = new BackgroundTask(requireActivity(), true);
                        }
                        backgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedImage);
                    });
                    builder.show();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_picture, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        // A picture applied while the screen was hidden: refresh the background and leave
        boolean isTaskFinish = backgroundTask != null && backgroundTask.getStatus() == AsyncTask.Status.FINISHED;
        if (isTaskFinish && wallpaperChanged) {
            ((MainActivity) requireActivity()).applyBackground();
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStop() {
        visible = false;
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wallpaperIds = new ArrayList<>();
        wallpaperIds.add(R.drawable.bg0);
        wallpaperIds.add(R.drawable.bg1);
        wallpaperIds.add(R.drawable.bg2);
        wallpaperIds.add(R.drawable.bg3);
        wallpaperIds.add(R.drawable.bg4);
        wallpaperIds.add(R.drawable.bg5);
        wallpaperIds.add(R.drawable.bg6);
        wallpaperIds.add(R.drawable.bg7);
        wallpaperIds.add(R.drawable.bg8);
        wallpaperIds.add(R.drawable.bg9);
        wallpaperIds.add(R.drawable.bg10);
        wallpaperIds.add(R.drawable.bg11);
        wallpaperIds.add(R.drawable.bg12);
        wallpaperIds.add(R.drawable.bg13);
        wallpaperIds.add(R.drawable.bg14);
        wallpaperIds.add(R.drawable.bg15);
        RecyclerView wallpaperList = view.findViewById(R.id.rv_wallpaper);
        wallpaperList.setLayoutManager(new GridLayoutManager(requireActivity(), 2));
        // A bundled pick turns off pref_use_wallpaper, stores the drawable id and its position,
        // applies the background at once and leaves.
        WallpaperAdapter wallpaperAdapter = new WallpaperAdapter(requireActivity(), wallpaperIds, position -> {
            SharedPreferences.Editor editor = PreferenceHelper.getPreferences(requireActivity()).edit();
            editor.putBoolean("pref_use_wallpaper", false);
            editor.putInt("pref_wallpaper", wallpaperIds.get(position));
            editor.putInt("pref_wallpaper_pos", position);
            editor.apply();
            ((MainActivity) requireActivity()).applyBackground();
            requireActivity().getSupportFragmentManager().popBackStack();
        });
        wallpaperList.setAdapter(wallpaperAdapter);
        view.findViewById(R.id.btn_create_new).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 258);
        });
    }

    @SuppressLint("StaticFieldLeak")
    private class BackgroundTask extends AsyncTask<Uri, Void, Boolean> {
        private Context context;
        private boolean useBlur;
        private ProgressDialog progressDialog;

        BackgroundTask(Context context, boolean useBlur) {
            this.context = context;
            this.useBlur = useBlur;
            // Created and shown in the constructor on the main thread, not cancelable, and
            // dismissed only in onPostExecute.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.dialog_waiting));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Uri... uris) {
            // Resolves the Uri to a path, then copies and saves the wallpaper; any exception from
            // the copy or the save makes the result false.
            String fileName = FileUtils.getPathFromUri(context, uris[0]);
            try {
                // Set before the copy so the flag is already true if the work succeeds;
                // onPostExecute clears it on failure.
                wallpaperChanged = true;
                PreferenceHelper.saveWallpaper(context, PreferenceHelper.copyWallpaper(context, fileName, useBlur));
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (result) {
                // A custom picture is recorded as wallpaper id 0 and position 0 with
                // pref_use_wallpaper off. The first apply writes the first two values, and the
                // second apply writes the position.
                SharedPreferences.Editor editor = PreferenceHelper.getPreferences(context).edit();
                editor.putBoolean("pref_use_wallpaper", false);
                editor.putInt("pref_wallpaper", 0).apply();
                editor.putInt("pref_wallpaper_pos", 0).apply();
                // Applied only while visible; otherwise onResume applies it when it sees the
                // finished task.
                if (visible) {
                    ((MainActivity) requireActivity()).applyBackground();
                }
            } else {
                ToastUtils.show(context, R.string.msg_set_background_fail, Toast.LENGTH_SHORT);
                wallpaperChanged = false;
            }
            // While hidden, wallpaperChanged stays true, so onResume later does the refresh and
            // the popBackStack() call.
            if (visible) {
                requireActivity().getSupportFragmentManager().popBackStack();
                // Cleared after popping so a later onResume does not repeat the refresh.
                wallpaperChanged = false;
            }
        }
    }
}
