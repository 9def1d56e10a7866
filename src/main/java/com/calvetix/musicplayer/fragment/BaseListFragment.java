/*
 * Base class for the library list tabs, which runs their loading and option actions off the main
 * thread. onViewCreated calls initViews, creates the songs buffer, then starts a load task that
 * calls onLoadStarted, runs loadData in the background and finishes with onLoadFinished. Each
 * option from the dialog starts an action task: it shows a waiting dialog, runs loadItemSongs in
 * the background to fill songs for the selected item, then runs the matching action or shows a
 * no-songs toast. Both tasks hold the fragment through a weak reference and skip their work if it
 * is gone or detached.
 */
package com.calvetix.musicplayer.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.model.Song;
import com.calvetix.musicplayer.util.MusicUtils;
import com.calvetix.musicplayer.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends Fragment implements OptionsDialog.OnOptionSelectedListener {
    /**
     * Filled by loadItemSongs on an action task's worker thread and read afterwards in runAction
     * on the main thread.
     */
    List<Song> songs;

    protected abstract void initViews(View view);

    protected abstract void loadData();

    /**
     * Must fill songs for the currently selected item; it is called off the main thread.
     */
    protected abstract void loadItemSongs();

    protected abstract void onLoadFinished();

    protected abstract void onLoadStarted();

    /**
     * Called only from runAction, and only when songs is not empty.
     */
    protected abstract void playAll();

    @Override
    public void onAddToQueueSelected() {
        // Code 4097 maps to adding to the queue in runAction.
        new ActionTask(this, 4097).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onAddToPlaylistSelected() {
        // Code 4098 maps to adding to a playlist in runAction.
        new ActionTask(this, 4098).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // initViews runs before the task starts because the task's pre-execute step calls
        // onLoadStarted, which touches those views, immediately on this thread.
        initViews(view);
        songs = new ArrayList<>();
        new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPlaySelected() {
        // Code 4105 maps to playAll in runAction.
        new ActionTask(this, 4105).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the same load sequence as onViewCreated again.
     */
    void reloadData() {
        new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Runs the chosen option on the songs of the selected item
    private void runAction(int action) {
        // A code other than these three does nothing.
        switch (action) {
            case 4097:
                // Null or empty songs, for example when the query for the item returned no rows,
                // gives a short toast instead of the action.
                if (songs != null && !songs.isEmpty()) {
                    MusicUtils.addToQueue(getActivity(), songs);
                    break;
                } else {
                    ToastUtils.show(getActivity(), getString(R.string.no_have_song), Toast.LENGTH_SHORT);
                    break;
                }
            case 4098:
                if (songs != null && !songs.isEmpty()) {
                    MusicUtils.addToPlaylist(getActivity(), songs);
                    break;
                } else {
                    ToastUtils.show(getActivity(), getString(R.string.no_have_song), Toast.LENGTH_SHORT);
                    break;
                }
            case 4105:
                if (songs != null && !songs.isEmpty()) {
                    playAll();
                    break;
                } else {
                    ToastUtils.show(getActivity(), getString(R.string.no_have_song), Toast.LENGTH_SHORT);
                    break;
                }
        }
    }

    private static class ActionTask extends AsyncTask<Void, Void, Void> {
        int action;
        ProgressDialog progressDialog;
        /**
         * The weak reference keeps a running task from holding a closed fragment in memory.
         */
        WeakReference<BaseListFragment> fragmentRef;

        ActionTask(BaseListFragment fragment, int action) {
            this.action = action;
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fragment that is gone, or no longer in its activity, is left alone.
            BaseListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null) {
                fragment.loadItemSongs();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (fragmentRef != null) {
                // The waiting dialog is attached to the fragment's activity and stays up until
                // onPostExecute.
                progressDialog = new ProgressDialog(fragmentRef.get().getActivity());
                progressDialog.setMessage(fragmentRef.get().getString(R.string.dialog_waiting));
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before the fragment check, so it closes even when the
            // fragment is gone.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            BaseListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null) {
                fragment.runAction(action);
            }
        }
    }

    /**
     * Drives the subclass load hooks in order: onLoadStarted on the main thread, loadData in the
     * background, then onLoadFinished back on the main thread if the fragment is still attached.
     */
    private static class LoadTask extends AsyncTask<Void, Void, Void> {
        WeakReference<BaseListFragment> fragmentRef;

        LoadTask(BaseListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Void... params) {
            BaseListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null) {
                fragment.loadData();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            if (fragmentRef != null) {
                fragmentRef.get().onLoadStarted();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            BaseListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null) {
                fragment.onLoadFinished();
            }
        }
    }
}
