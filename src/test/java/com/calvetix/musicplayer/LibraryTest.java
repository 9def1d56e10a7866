/*
 * Drives MainActivity under Robolectric through the song, album, artist and playlist screens, the
 * song options and the playlist dialogs, then checks the media store, PlayerState and what the
 * lists show. setUp seeds three songs, calls TestMedia.loadSongs, builds the activity, runs the
 * main looper dry and clears the services started so far. The helpers turn taps, long presses,
 * dialog choices and typing into view events, each followed by running the main looper, because
 * the app posts its updates there. AsyncTask work runs inline through the overridden executor
 * unless a test swaps it.
 */
package com.calvetix.musicplayer;

import static android.app.AppOpsManager.*;
import static android.os.Looper.getMainLooper;
import static com.calvetix.musicplayer.util.MusicUtils.*;
import static com.calvetix.musicplayer.util.PlayerState.*;
import static com.mednewapp.mp3.playermusic.R.id.*;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.calvetix.musicplayer.activity.MainActivity;
import com.calvetix.musicplayer.model.Playlist;
import com.calvetix.musicplayer.model.Song;
import com.calvetix.musicplayer.service.PlaybackService;
import com.calvetix.ringdroid.RingdroidEditActivity;
import com.mednewapp.mp3.playermusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** From MainActivity. Songs by title: One, Three, Two; albums First, Second; artists Ann, Bob. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private long one, two, three;

    @Before
    public void setUp() {
        // Lets the activity bind to a real PlaybackService, which the first test reaches as
        // main.playbackService.
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestMedia.setUp();
        // This static flag outlives each test, and one test sets it to true, so it is reset here.
        PlaybackService.playbackFailed = false;
        one = TestMedia.addSong("One", "Ann", "First");
        two = TestMedia.addSong("Two", "Bob", "Second");
        three = TestMedia.addSong("Three", "Ann", "Second");
        TestMedia.loadSongs();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Drops the service starts made while the activity came up, so getNextStartedService
        // returns only what the test itself triggered.
        shadowOf(app).clearStartedServices();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private View row(int list, int position) {
        return ((ViewGroup) main.findViewById(list)).getChildAt(position);
    }

    private int count(int list) {
        return ((ViewGroup) main.findViewById(list)).getChildCount();
    }

    private String name(int list, int position) {
        return ((TextView) row(list, position).findViewById(song_title)).getText().toString();
    }

    /** A finger on a row of a list screen, lifted at once (tap) or after a second. */
    private void touch(int position, boolean hold) {
        View rv = main.findViewById(recycler_view), v = row(recycler_view, position);
        long t = SystemClock.uptimeMillis();
        // Down and up land 1 pixel inside the row. With hold, the looper runs 1000 ms after each
        // event, which is long enough for the press to count as long; without it, the up follows
        // at once as a tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getX() + 1, v.getY() + 1, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(hold ? 1000 : 0));
        }
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private void nav(int item) {
        click(main.findViewById(item));
    }

    /**
     * Runs the looper first, so a dialog posted by the last click has been shown.
     */
    private AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(int item) {
        dialog().getListView().performItemClick(null, item, item);
        idle();
    }

    private void ok() {
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Opens the more-options menu of a song row and picks an item. The tests use 0 for rename, 1
     * delete, 2 ringtone, 3 info, 4 add to playlist, 5 share and 6 edit ringtone.
     */
    private void option(int position, int item) {
        click(row(rv_list_songs, position).findViewById(btn_more));
        choose(item);
    }

    /** The name field of PlaylistDialog or of DialogUtils' input dialog. */
    private EditText edit() {
        View v = dialog().findViewById(edit_playlist_name);
        // PlaylistDialog has its own name field; otherwise the field is the first child of the
        // dialog's custom frame.
        return (EditText) (v != null ? v : ((ViewGroup) dialog().findViewById(custom)).getChildAt(0));
    }

    private void type(String text) {
        edit().setText(text);
        ok();
    }

    private void assertToast(int res) {
        assertEquals(main.getString(res), ShadowToast.getTextOfLatestToast());
    }

    private static List<Long> ids(List<Song> songs) {
        return songs.stream().map(Song::getId).collect(toList());
    }

    private void menu(int id) {
        ((Toolbar) main.findViewById(toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void grant(int mode) {
        // Sets the write-settings app-op for this app: MODE_ERRORED leaves the grant off, and
        // MODE_ALLOWED turns it on.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    private String ringtone() {
        // The default ringtone Uri ends with the song id, so tests compare it with "" + id.
        return RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).getLastPathSegment();
    }

    @Test
    public void tapPlaysASongWhoseRowStandsOutOrTellsItFailed() {
        // Row 2 is Two, as the rows run One, Three, Two.
        click(row(rv_list_songs, 2));
        assertEquals(two, playingId);
        // The start intent is handed to the bound service by hand. Once the looper runs, the
        // playing row's title is in colorAccent.
        main.playbackService.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        idle();
        TextView title = row(rv_list_songs, 2).findViewById(song_title);
        assertEquals(app.getColor(R.color.colorAccent), title.getCurrentTextColor());
        PlaybackService.playbackFailed = true;
        click(row(rv_list_songs, 2));
        assertToast(R.string.cannot_play_song);
    }

    @Test
    public void renameRefusesPlayingSongEmptyOrTakenNameElseMovesFile() {
        // Renaming is refused while Two plays; -1 matches no song, so the next attempt opens the
        // name dialog.
        playingId = two;
        option(2, 0);
        assertToast(R.string.msg_rename_playing_song);
        playingId = -1;
        option(2, 0);
        // OK on the empty name keeps the dialog open and sets an error on the field, so edit()
        // still finds it.
        ok();
        assertEquals(main.getString(R.string.msg_song_title_empty), edit().getError().toString());
        // One is already taken, which gives a toast. The next attempt, with a free name, moves the
        // file to Deux.mp3, updates the store and relabels row 2.
        type("One");
        assertToast(R.string.song_available_in_playlist);
        option(2, 0);
        type("Deux");
        Song song = findSong(app, two);
        assertEquals("Deux", song.getTitle());
        assertTrue(song.getPath().endsWith("/Deux.mp3") && new File(song.getPath()).exists());
        assertEquals("Deux", name(rv_list_songs, 2));
    }

    @Test
    public void deleteAfterConfirmationButNotThePlayingSong() {
        // Delete is refused while Two plays. Deleting One after confirmation removes both its file
        // and its store row, leaving two rows.
        playingId = two;
        option(2, 1);
        assertToast(R.string.msg_delete_playing_song);
        String path = songs.get(0).getPath();
        option(0, 1);
        ok();
        assertTrue(!new File(path).exists() && findSong(app, one) == null);
        assertEquals(2, count(rv_list_songs));
    }

    @Test
    public void ringtoneAsksForTheGrantFirst() {
        // Without the grant, OK opens the write-settings screen; its result, delivered after
        // granting, sets Two as the ringtone. Once the grant is in place, choosing the option on
        // One sets it at once, with no dialog.
        grant(MODE_ERRORED);
        option(2, 2);
        ok();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        grant(MODE_ALLOWED);
        shadowOf(main).receiveResult(settings, 0, null);
        assertEquals("" + two, ringtone());
        option(0, 2);
        assertEquals("" + one, ringtone());
    }

    @Test
    public void infoShareAndEditRingtoneUseTheSong() {
        // Item 3 shows the song's details, item 5 wraps an ACTION_SEND in a chooser intent, and
        // item 6 opens RingdroidEditActivity with the song's path as file_name.
        option(0, 3);
        TextView info = dialog().findViewById(android.R.id.message);
        assertEquals("Artist: Ann\nAlbum: First\nPath: " + songs.get(0).getPath(), info.getText().toString());
        option(0, 5);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        option(0, 6);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RingdroidEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(songs.get(0).getPath(), edit.getStringExtra("file_name"));
    }

    @Test
    public void addToPlaylistExistingNewOrReplaced() {
        // Mix starts with One, and picking it in the dialog appends Two. Typing New creates a
        // playlist holding Three; typing Mix again and confirming replaces Mix, so each playlist
        // ends up with only Three.
        long mix = createPlaylist(app, "Mix", one);
        option(2, 4);
        click(((ViewGroup) dialog().findViewById(rv_playlists)).getChildAt(0));
        assertEquals(List.of(one, two), ids(getPlaylistSongs(app, mix)));
        option(1, 4);
        type("New");
        option(1, 4);
        type("Mix");
        ok();
        List<Playlist> all = getPlaylists(app);
        assertEquals("Mix", all.get(0).getName());
        for (Playlist p : all) {
            assertEquals(List.of(three), ids(getPlaylistSongs(app, p.getId())));
        }
    }

    @Test
    public void emptyPlaylistNameCreatesNothing() {
        option(1, 4);
        // An empty name only shows a toast, and no playlist is created.
        type("");
        assertToast(R.string.msg_song_title_empty);
        assertTrue(getPlaylists(app).isEmpty());
    }

    @Test
    public void albumShowsItsSongsWhoseMenuShufflesAndSearches() {
        // Tapping album row 1 opens Second. Its shuffle makes the playing list Three, Two and
        // starts the service with action_play_shuffle.
        nav(nav_albums);
        touch(1, false);
        menu(action_shuffle);
        assertEquals(List.of(three, two), ids(playlist));
        assertEquals("action_play_shuffle", shadowOf(app).getNextStartedService().getAction());
        menu(action_search);
        ((EditText) main.findViewById(edit_search)).setText("o");
        idle();
        assertEquals(2, count(rv_search));
        click(row(rv_search, 0));
        assertEquals(one, playingId);
        assertEquals(0, playingIndex);
    }

    @Test
    public void albumOptionsPlayQueueAndAddToPlaylist() {
        long mix = createPlaylist(app, "Mix", one);
        nav(nav_albums);
        // Long presses open the album options: 0 plays Second, 1 on First queues One after it, and
        // 2 then 0 adds Second's songs to Mix. The songs screen still shows all three.
        touch(1, true);
        choose(0);
        assertEquals(List.of(three, two), ids(playlist));
        touch(0, true);
        choose(1);
        assertEquals(List.of(three, two, one), ids(playlist));
        touch(1, true);
        choose(2);
        choose(0);
        assertEquals(List.of(one, three, two), ids(getPlaylistSongs(app, mix)));
        nav(nav_songs);
        assertEquals(3, count(rv_list_songs));
    }

    @Test
    public void albumsWithoutSongsRefuseOptionsAndShowEmptyText() {
        nav(nav_albums);
        // The album rows stay on screen while the store is emptied, so the option then finds no
        // songs, and reopening the screen shows the no-album text.
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        touch(0, true);
        choose(1);
        assertToast(R.string.no_have_song);
        nav(nav_albums);
        TextView empty = main.findViewById(text_no_item);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.no_have_album), empty.getText().toString());
    }

    @Test
    public void listsLeftBeforeTheirBackgroundWorkRunsAreLeftAlone() {
        List<Long> playing = ids(playlist);
        nav(nav_artists);
        touch(0, true);
        List<Runnable> background = new ArrayList<>();
        // From here on, AsyncTask work is held instead of run. It runs only after the screens have
        // been left and reopened, and the play choice made earlier must not change the playing
        // list.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        choose(0);
        nav(nav_songs);
        nav(nav_albums);
        nav(nav_songs);
        background.forEach(Runnable::run);
        idle();
        assertEquals(playing, ids(playlist));
    }

    @Test
    public void artistShowsItsSongsAndATapBeyondThePlayingListPlaysThatList() {
        // Four is added after the songs were loaded, and the playing list is cut to its first
        // song, so the tap on the artist's row 2 lies beyond it. The whole artist list, Four, One,
        // Three, then plays from index 2.
        long four = TestMedia.addSong("Four", "Ann", "First");
        playlist.remove(2);
        playlist.remove(1);
        nav(nav_artists);
        touch(0, false);
        click(row(rv_list_songs, 2));
        assertEquals(List.of(four, one, three), ids(playlist));
        assertEquals(2, currentIndex);
        assertEquals(three, playingId);
    }

    @Test
    public void playlistShowsItsSongsAndOptionsPlayRenameDelete() {
        // Row 0 is Mix, holding Two. Back returns to the playlists; option 0 plays Mix, option 3
        // renames it but refuses the taken name Rock, and option 4 on Rock deletes it after OK.
        createPlaylist(app, "Mix", two);
        createPlaylist(app, "Rock", one);
        nav(nav_playlists);
        touch(0, false);
        assertEquals("Two", name(rv_list_songs, 0));
        main.onBackPressed();
        idle();
        touch(0, true);
        choose(0);
        assertEquals(List.of(two), ids(playlist));
        touch(0, true);
        choose(3);
        type("Rock");
        assertToast(R.string.playlist_exist);
        touch(0, true);
        choose(3);
        type("Jazz");
        touch(1, true);
        choose(4);
        ok();
        assertEquals("Jazz", getPlaylists(app).get(0).getName());
        assertEquals(1, getPlaylists(app).size());
    }

    @Test
    public void renameAndDeleteInAnAlbumReachTheSongsAndPlayingLists() {
        // Replaces the playing songs with copies read from the store. The last assert shows that
        // the rename and the delete made inside album Second reach them.
        playlist.replaceAll(song -> findSong(app, song.getId()));
        nav(nav_albums);
        touch(1, false);
        // Row 0 of Second is Three, which is renamed Tres; row 1 is Two, which is deleted.
        option(0, 0);
        type("Tres");
        option(1, 1);
        ok();
        assertEquals(1, count(rv_list_songs));
        assertEquals("Tres", name(rv_list_songs, 0));
        nav(nav_songs);
        assertEquals(2, count(rv_list_songs));
        assertEquals("Tres", name(rv_list_songs, 1));
        assertEquals(List.of("One", "Tres"), playlist.stream().map(Song::getTitle).collect(toList()));
    }
}
