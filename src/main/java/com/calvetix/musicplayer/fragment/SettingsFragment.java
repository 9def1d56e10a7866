/*
 * Shows the settings screen and keeps each row in step with SharedPreferences. Preferences and the
 * song-count entries are loaded in onCreate, before onViewCreated binds the views and fills the
 * summaries from them. Every row click goes to the single onClick, which opens a choice dialog,
 * replaces the content with another fragment, or toggles the lock screen. Turning the lock screen
 * on may first detour through the system overlay-permission screen; in that case onActivityResult
 * finishes the toggle and starts or stops LockService.
 */
package com.calvetix.musicplayer.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.service.LockService;
import com.calvetix.musicplayer.util.DialogUtils;
import com.calvetix.musicplayer.util.PreferenceHelper;
import com.calvetix.musicplayer.util.ToastUtils;

import java.util.Locale;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code for the overlay-permission screen; onActivityResult matches it to finish a
     * lock-screen toggle that onClick had to defer.
     */
    private static final int REQUEST_OVERLAY = 1123;
    /**
     * Set in onCreate and read by the summaries, dialogs and lock-screen code, so none of them may
     * run before onCreate.
     */
    private SharedPreferences prefs;
    private TextView languageSummary, numOfSongText;
    private SwitchCompat lockScreenSwitch;
    /**
     * Loaded once in onCreate from the same array resource the song-count dialog lists, so a
     * dialog index picks the matching entry here.
     */
    private String[] numOfSongEntries;

    /**
     * Reads the lock-screen preference into the switch. When the cancel flag is set, the enabled
     * flag is first forced to false, so the switch shows off and the stored value agrees with it.
     */
    private void initLockScreenSwitch(View view) {
        if (prefs.getBoolean("pref_cancel_enable_lock_screen", false)) {
            prefs.edit().putBoolean("pref_enable_lock_screen", false).apply();
        }
        lockScreenSwitch = view.findViewById(R.id.switch_enable_lock_screen);
        boolean isChecked = prefs.getBoolean("pref_enable_lock_screen", false);
        lockScreenSwitch.setChecked(isChecked);
    }

    private void initToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_setting);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(view1 -> requireActivity().getSupportFragmentManager().popBackStack());
    }

    private void initViews(View view) {
        languageSummary = view.findViewById(R.id.language_summary);
        numOfSongText = view.findViewById(R.id.num_of_song);

        view.findViewById(R.id.language).setOnClickListener(this);
        view.findViewById(R.id.change_background).setOnClickListener(this);
        view.findViewById(R.id.num_of_song_history).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.about).setOnClickListener(this);
        view.findViewById(R.id.enable_lock_screen).setOnClickListener(this);
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Shows the stored language code, or the device default when none is stored, as a language
     * name; a code of "fr" shows as "French" on an English device. Exceptions are only printed.
     */
    private void updateLanguageSummary() {
        try {
            String lang = prefs.getString("pref_language", null);
            if (lang == null) {
                lang = Locale.getDefault().getLanguage();
            }
            Locale locale = new Locale(lang);
            languageSummary.setText(locale.getDisplayLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateNumOfSongsText() {
        // Falls back to 50 when nothing is stored; the digits shown here are what
        // showNumOfSongsDialog later matches against its entries.
        int numOfSongs = prefs.getInt("pref_num_of_song_history", 50);
        numOfSongText.setText(String.valueOf(numOfSongs));
    }

    /**
     * Lists each code in R.array.entries_list_language by display name and preselects the stored
     * or default code, compared without case. If that code is not listed, entry 0 stays selected.
     * A pick saves the code and updates the summary, but only asks for a restart.
     */
    private void showLanguageDialog() {
        try {
            String lang = prefs.getString("pref_language", null);
            if (lang == null) {
                lang = Locale.getDefault().getLanguage();
            }
            String[] values = getResources().getStringArray(R.array.entries_list_language);
            String[] nameLanguage = new String[values.length];
            int selectIndex = 0;
            for (int i = 0; i < values.length; i++) {
                Locale locale = new Locale(values[i]);
                nameLanguage[i] = locale.getDisplayLanguage();
                if (lang.equalsIgnoreCase(values[i])) {
                    selectIndex = i;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
            final AlertDialog dialog = builder.setSingleChoiceItems(nameLanguage, selectIndex, (dialog1, which) -> {
                prefs.edit().putString("pref_language", values[which]).apply();
                languageSummary.setText(nameLanguage[which]);
                ToastUtils.show(getActivity(), R.string.restart_to_apply_change, Toast.LENGTH_SHORT);
                dialog1.dismiss();
            })
                    .setNegativeButton(R.string.dialog_btn_cancel, null)
                    .create();

            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the preselected row by matching the displayed text to the entries. With entries "25",
     * "50", "100" and text "50", index 1 is chosen; text not in the list falls back to index 0.
     */
    private void showNumOfSongsDialog() {
        String value = numOfSongText.getText().toString();
        int current = 0;
        for (int i = 0; i < numOfSongEntries.length; i++) {
            if (numOfSongEntries[i].equalsIgnoreCase(value)) {
                current = i;
                break;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
        final AlertDialog dialog = builder.setSingleChoiceItems(R.array.entries_num_of_songs, current, (dialog1, which) -> {
            numOfSongText.setText(numOfSongEntries[which]);
            // Stored as an int, so each entry of R.array.entries_num_of_songs must parse as a
            // whole number or parseInt throws inside the click handler.
            prefs.edit().putInt("pref_num_of_song_history", Integer.parseInt(numOfSongEntries[which])).apply();
            dialog1.dismiss();
        })
                .setNegativeButton(R.string.dialog_btn_cancel, null)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    /**
     * The result code is not used; the permission is checked again instead. When it is now
     * granted, the switch is inverted, saved and LockService started or stopped, as onClick would
     * have done.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OVERLAY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getActivity())) {
                    // onClick returned before touching the switch, so inverting it here gives the
                    // state the user asked for.
                    boolean checked = !lockScreenSwitch.isChecked();
                    lockScreenSwitch.setChecked(checked);

                    prefs.edit().putBoolean("pref_enable_lock_screen", checked).apply();
                    if (checked) {
                        requireActivity().startService(new Intent(getActivity(), LockService.class));
                    } else {
                        requireActivity().stopService(new Intent(getActivity(), LockService.class));
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.draw_other_app_permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about:
                try {
                    StringBuilder builder = new StringBuilder();
                    builder.append(getString(R.string.msg_about));
                    // Appends the installed package's version name; if the lookup fails, the
                    // exception is only printed and no dialog appears.
                    PackageInfo packageInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
                    builder.append(": ").append(packageInfo.versionName);
                    DialogUtils.showDialog(getActivity(), getString(R.string.menu_about), builder.toString(), null);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.language:
                showLanguageDialog();
                break;
            case R.id.feedback:
                PreferenceHelper.sendEmail(requireActivity(), getString(com.karumi.dexter.R.string.app_name), "feedback@mail.example");
                break;
            case R.id.change_background:
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_layout, new ChangeBackgroundFragment())
                        .addToBackStack(null).commit();
                break;
            case R.id.num_of_song_history:
                showNumOfSongsDialog();
                break;
            case R.id.enable_lock_screen:
                // While the cancel flag is set, the row is blocked both ways: a toast shows and
                // the switch and service stay as they are.
                if (prefs.getBoolean("pref_cancel_enable_lock_screen", false)) {
                    ToastUtils.show(getContext(), getString(R.string.msg_cannot_enable_lock_screen), Toast.LENGTH_SHORT);
                    return;
                }
                boolean checked = !lockScreenSwitch.isChecked();
                // Only turning the lock screen on needs overlay permission, and only from Android
                // M up; turning it off never takes this detour.
                if (checked) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(getActivity())) {
                            // Returning here leaves the switch and preference unchanged;
                            // onActivityResult completes the toggle when the user comes back.
                            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + requireActivity().getPackageName())), REQUEST_OVERLAY);
                            return;
                        }
                    }
                }
                lockScreenSwitch.setChecked(checked);

                prefs.edit().putBoolean("pref_enable_lock_screen", checked).apply();
                if (checked) {
                    requireActivity().startService(new Intent(getActivity(), LockService.class));
                } else {
                    requireActivity().stopService(new Intent(getActivity(), LockService.class));
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, before any view exists, because onViewCreated and the click handlers all
        // read prefs.
        prefs = PreferenceHelper.getPreferences(getActivity());

        numOfSongEntries = getResources().getStringArray(R.array.entries_num_of_songs);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: initViews fills the fields the two update calls write to, and
        // initLockScreenSwitch may rewrite the lock preference before reading it.
        initToolbar(view);
        initViews(view);
        updateLanguageSummary();
        updateNumOfSongsText();
        initLockScreenSwitch(view);
    }

}
