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
import com.calvetix.musicplayer.model.Artist;

import java.util.List;

/**
 * Shows a list of artists in a RecyclerView, with a native ad layout on every seventh row starting
 * at row 0. The view type picks the layout, and binding first fills the ad (when ads are loaded),
 * then always sets that index's artist name and track count. Ad rows reuse an artist's index, so
 * the row count equals the artist count. Clicks report the holder's current adapter position.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;
    private Context context;
    private List<Artist> artists;
    private ItemClickListener listener;
    /**
     * Taken once from NativeAdManager in the constructor; an ad row chooses its entry by position
     * modulo this list's size.
     */
    private List<UnifiedNativeAd> ads;

    class ArtistViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        TextView titleView;
        TextView trackCountView;
        View backgroundView;

        ArtistViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_artist);
            titleView = itemView.findViewById(R.id.artist_title);
            trackCountView = itemView.findViewById(R.id.num_of_track);
            backgroundView = itemView.findViewById(R.id.artist_background);
        }
    }

    /**
     * Extends the artist holder, so the artist lookups also run on the ad layout; onBindViewHolder
     * relies on this to set the artist text in ad rows.
     */
    class AdArtistViewHolder extends ArtistViewHolder {
        UnifiedNativeAdView adView;
        AdArtistViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
        }
    }
    public ArtistAdapter(Context context, List<Artist> artists, ItemClickListener listener) {
        this.context = context;
        this.artists = artists;
        this.listener = listener;
        ads = NativeAdManager.getInstance().getNativeAds();
    }

    // Positions 0, 7, 14, ... carry a native ad.
    @Override
    public int getItemViewType(int position) {
        // Since position 0 is an ad row, even a single-artist list shows its only artist inside
        // the ad layout.
        return position % 7 == 0 ? TYPE_AD : TYPE_ITEM;
    }

    @Override
    public @NonNull
    ArtistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_ads, parent, false);
            return new AdArtistViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_vertical, parent, false);
            return new ArtistViewHolder(view);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull ArtistViewHolder holder, int position) {
        // The cast matches because TYPE_AD rows are created as AdArtistViewHolder. Example with 2
        // ads: position 0 uses ads[0], 7 uses ads[1], 14 uses ads[0]. When no ads are loaded, the
        // ad view is left unfilled.
        if (getItemViewType(position) == TYPE_AD && !ads.isEmpty()) {
            populateAdView(ads.get(position % ads.size()), ((AdArtistViewHolder) holder).adView);
        }

        Artist artist = artists.get(position);
        holder.titleView.setText(artist.getName());
        // The count and the localized word are joined with a space, e.g. 12 followed by the
        // num_of_tracks string.
        holder.trackCountView.setText(artist.getNumberOfTracks() + " " + context.getString(R.string.num_of_tracks));
        // holder.getAdapterPosition() is read at click time rather than at bind time.
        holder.itemLayout.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    /**
     * Registers each asset view with the native ad view before filling it, and calls setNativeAd
     * only after all assets are set. A missing icon is made INVISIBLE, so it keeps its space.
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

        // A rating hides the advertiser line. Without a rating, the advertiser is shown when
        // present; otherwise it is INVISIBLE rather than GONE.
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
