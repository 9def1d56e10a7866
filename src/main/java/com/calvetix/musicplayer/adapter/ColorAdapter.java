/*
 * Shows the colors from R.array.listColors as tinted swatches in a RecyclerView and reports the
 * tapped swatch's index to the listener. Item count is the array length, and each bind sizes the
 * swatch and its cell from the current display width.
 */
package com.calvetix.musicplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.listener.ItemClickListener;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder>{
    private Context context;
    private int[] colors;
    private ItemClickListener listener;

    public ColorAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        // Loaded once here; the position passed to the listener is an index into this array.
        colors = context.getResources().getIntArray(R.array.listColors);
    }

    @Override
    @NonNull
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // Size the swatch and its touch area relative to the screen width.
        Point size = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);
        // The context must be an Activity, or the cast throws. Integer division: on a
        // 1080-pixel-wide display the swatch is 216 px square and its cell 270 px, leaving a
        // margin around each swatch.
        int width = size.x / 5;
        holder.colorView.getLayoutParams().width = width;
        holder.colorView.getLayoutParams().height = width;

        holder.itemLayout.getLayoutParams().width = size.x / 4;
        holder.itemLayout.getLayoutParams().height = size.x / 4;

        // The color tints the image through a color filter rather than replacing its drawable.
        holder.colorView.setColorFilter(colors[position]);
        holder.itemLayout.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView colorView;
        View itemLayout;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.view_color);
            itemLayout = itemView.findViewById(R.id.item_color);
        }
    }
}
