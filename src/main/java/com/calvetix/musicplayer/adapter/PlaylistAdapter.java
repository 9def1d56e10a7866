/*
 * Shows playlists in a RecyclerView in one of two modes fixed at construction. Full mode uses a
 * row with name and song count, plus a native ad layout on every seventh row starting at row 0.
 * Title-only mode uses one plain title layout for every row, ignoring the view type.
 * onBindViewHolder picks its branch from the holder's class, so the layout chosen in
 * onCreateViewHolder decides what gets bound. Every row still maps one-to-one onto the playlist
 * list.
 */
package com.calvetix.musicplayer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.NativeAdManager;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.listener.ItemClickListener;
import com.calvetix.musicplayer.model.Playlist;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;

    /**
     * Any mode other than MODE_FULL, including MODE_TITLE_ONLY, takes the title-only layout in
     * onCreateViewHolder.
     */
    public static final int MODE_FULL = 1;
    public static final int MODE_TITLE_ONLY = 2;

    private Context context;
    private List<Playlist> playlists;
    private int mode;
    private ItemClickListener listener;
    /**
     * Obtained once in the constructor; ad rows choose their entry by position modulo its size.
     */
    private List<UnifiedNativeAd> ads;

    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        TextView titleView;
        TextView songCountView;
        View backgroundView;

        PlaylistViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.item_playlist);
            titleView = view.findViewById(R.id.playlist_title);
            songCountView = view.findViewById(R.id.num_of_song);
            backgroundView = view.findViewById(R.id.playlist_background);
        }
    }

    /**
     * Extends the full holder, so the name and count views are also looked up on the ad layout and
     * filled for ad rows.
     */
    class AdPlaylistViewHolder extends PlaylistViewHolder {
        UnifiedNativeAdView adView;
        AdPlaylistViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
        }
    }

    /**
     * A separate holder for title-only mode; it has no count view and no ad view.
     */
    class PlaylistTitleViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        TextView titleView;

        PlaylistTitleViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.item_playlist);
            titleView = view.findViewById(R.id.playlist_title);
        }
    }

    public PlaylistAdapter(Context context, List<Playlist> playlists, int mode, ItemClickListener listener) {
        this.context = context;
        this.playlists = playlists;
        this.mode = mode;
        this.listener = listener;
        ads = NativeAdManager.getInstance().getNativeAds();
    }

    // Positions 0, 7, 14, ... carry a native ad (only shown in full mode).
    @Override
    public int getItemViewType(int position) {
        // The type is computed the same way in both modes; only full mode acts on it.
        return position % 7 == 0 ? TYPE_AD : TYPE_ITEM;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Mode is checked before view type, so title-only mode never inflates the ad layout, even
        // at positions 0, 7, 14.
        if (mode == MODE_FULL) {
            if (viewType == TYPE_AD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_ads, parent, false);
                return new AdPlaylistViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false);
                return new PlaylistViewHolder(view);
            }
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_only_title, parent, false);
            return new PlaylistTitleViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }

        adView.setNativeAd(nativeAd);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The playlist is read before the holder-type branch, because both branches show its name.
        Playlist playlist = playlists.get(position);
        // This instanceof check also matches AdPlaylistViewHolder, so ad rows fall into this
        // branch and still get the playlist name and song count.
        if (holder instanceof PlaylistViewHolder) {
            // In full mode a TYPE_AD position was created as AdPlaylistViewHolder, so the cast
            // matches. Example with 3 ads: position 0 uses ads[0], 7 uses ads[1], 14 uses ads[2].
            if (getItemViewType(position) == TYPE_AD && !ads.isEmpty()) {
                populateAdView(ads.get(position % ads.size()), ((AdPlaylistViewHolder) holder).adView);
            }
            PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
            viewHolder.titleView.setText(playlist.getName());
            viewHolder.songCountView.setText(playlist.getNumberOfSongs() + " " + context.getString(R.string.num_of_songs));
            viewHolder.itemLayout.setOnClickListener(view -> {
                if (listener != null) {
                    // holder.getAdapterPosition() is evaluated on click, not at bind time.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
        } else if (holder instanceof PlaylistTitleViewHolder) {
            PlaylistTitleViewHolder viewHolder = (PlaylistTitleViewHolder) holder;
            // Title-only rows bind only the name; the song count is not shown.
            viewHolder.titleView.setText(playlist.getName());

            viewHolder.itemLayout.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
        }
    }
}
