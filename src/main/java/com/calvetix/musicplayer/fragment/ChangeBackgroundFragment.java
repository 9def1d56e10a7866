/*
 * Screen for changing the app background. It shows a toolbar with a back button and two tabs,
 * picture and color, backed by a view pager whose pages come from a fragment pager adapter. Back
 * pops the activity's back stack and then asks the main activity to show a full-screen ad.
 */
package com.calvetix.musicplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.activity.MainActivity;

public class ChangeBackgroundFragment extends Fragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_change_background, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // popBackStack only schedules the pop, so the fragment is still attached when
        // requireActivity is called for the ad.
        toolbar.setNavigationOnClickListener(view1 -> {
            requireActivity().getSupportFragmentManager().popBackStack();
            ((MainActivity) requireActivity()).showFullAd();
        });
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        // The child fragment manager owns the page fragments, so they are tied to this screen's
        // lifecycle.
        viewPager.setAdapter(new BackgroundPagerAdapter(getChildFragmentManager()));
        // setupWithViewPager builds the tabs from getCount and getPageTitle, giving one tab per
        // page.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * TAB_COUNT has to equal the number of positions handled below. Any other position gets null
     * from both getPageTitle(int) and getItem(int).
     */
    private class BackgroundPagerAdapter extends FragmentPagerAdapter {
        /**
         * Page positions: the picture page comes first, then the color page.
         */
        static final int TAB_PICTURE = 0;
        static final int TAB_COLOR = 1;
        static final int TAB_COUNT = 2;

        BackgroundPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_PICTURE:
                    return getString(R.string.picture);
                case TAB_COLOR:
                    return getString(R.string.color);
            }
            return null;
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_PICTURE:
                    return new WallpaperFragment();
                case TAB_COLOR:
                    return new ColorFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }
}
