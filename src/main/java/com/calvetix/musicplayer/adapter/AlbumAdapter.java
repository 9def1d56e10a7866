/*
 * Shows a list of albums in a RecyclerView and mixes in native ads taken from the shared
 * NativeAdManager list. getItemViewType marks every seventh row as an ad row, and
 * onCreateViewHolder picks the ad or plain layout from that type. onBindViewHolder fills in an ad
 * when any are loaded, then binds that index's album into the same row and starts an async
 * album-art load that AlbumImageListener applies to the thumbnail. An ad row does not add a row;
 * the item count is always the album count.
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

import com.nostra13.universalimageloader.core.ImageLoader;

import com.bsoft.core.NativeAdManager;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.listener.ItemClickListener;
import com.calvetix.musicplayer.model.Album;
import com.calvetix.musicplayer.util.MusicUtils;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;
    private Context context;
    private List<Album> albums;
    private ItemClickListener listener;
    /**
     * Fetched from NativeAdManager once, in the constructor; each ad row picks its ad by position
     * modulo the size of this list.
     */
    private List<UnifiedNativeAd> ads;

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        TextView titleView;
        TextView artistView;
        TextView trackCountView;
        ImageView thumbnailView;
        View backgroundView;

        AlbumViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_album);
            titleView = itemView.findViewById(R.id.album_title);
            artistView = itemView.findViewById(R.id.album_artist);
            trackCountView = itemView.findViewById(R.id.num_of_track);
            thumbnailView = itemView.findViewById(R.id.album_thumbnail);
            backgroundView = itemView.findViewById(R.id.album_background);
        }
    }

    /**
     * Extends the album holder, so the base constructor's view lookups also run on the ad layout;
     * this is what lets onBindViewHolder bind album fields into an ad row.
     */
    class AdAlbumViewHolder extends AlbumViewHolder {
        UnifiedNativeAdView adView;
        AdAlbumViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);

        }
    }
    public AlbumAdapter(Context context, List<Album> albums, ItemClickListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
        ads = NativeAdManager.getInstance().getNativeAds();
    }

    // Positions 1, 8, 15, ... carry a native ad.
    @Override
    public int getItemViewType(int position) {
        // An ad row takes an album's index instead of being inserted. With fewer than two albums,
        // no position ever reaches 1, so no ad row appears.
        return position % 7 != 1 ? TYPE_ITEM : TYPE_AD;
    }

    @Override
    public @NonNull
    AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_ads, parent, false);
            return new AdAlbumViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_vertical, parent, false);
            return new AlbumViewHolder(view);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        // The cast matches because TYPE_AD positions were created as AdAlbumViewHolder. Example
        // with 3 loaded ads: position 1 uses ads[1], 8 uses ads[2], 15 uses ads[0]. With no ads
        // loaded, the ad view is left unfilled.
        if (getItemViewType(position) == TYPE_AD && !ads.isEmpty()) {
            populateAdView(ads.get(position % ads.size()), ((AdAlbumViewHolder) holder).adView);
        }

        Album album = albums.get(position);
        holder.titleView.setText(album.getTitle());
        holder.artistView.setText(album.getArtist());
        holder.trackCountView.setText(album.getNumberOfTracks() + " " + context.getString(R.string.num_of_tracks));
        // The art URI is built from the album id and passed as a string key. The listener holds
        // this holder, so the loaded bitmap goes to whichever album that holder shows when the
        // load finishes.
        ImageLoader.getInstance().loadImage(MusicUtils.getAlbumArtUri(album.getId()).toString(), new AlbumImageListener(this, holder));
        // holder.getAdapterPosition() is evaluated when the row is clicked, not when it is bound.
        holder.itemLayout.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * Each asset view is registered with the UnifiedNativeAdView before it is filled. setNativeAd
     * comes last, so the ad is attached only after every asset view is in place.
     */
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

        // A star rating takes priority over the advertiser line. With no rating, the advertiser is
        // shown if present; otherwise it is made INVISIBLE, so its space stays in the layout.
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
}
