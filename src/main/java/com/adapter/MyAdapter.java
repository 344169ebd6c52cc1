/*
 * Sizes each photo view once, when its holder is created, from isdetail, so binding only loads the
 * image. The photo list is read as given, and a null list shows no rows.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.util.PhotosOrder;
import com.zenrafen.R;

import java.util.ArrayList;

/**
 * The photos of one order: small thumbnails in an order-history row, or large tiles on the order
 * details screen (isdetail).
 */
public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<PhotosOrder> photos;
    private Context context;
    private boolean isdetail;

    public MyAdapter(ArrayList<PhotosOrder> photos, Context context, boolean isdetail) {
        this.photos = photos;
        this.context = context;
        this.isdetail = isdetail;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView photo;

        PhotoHolder(View view) {
            super(view);
            photo = (ImageView) view.findViewById(R.id.orderphoto);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.order_photo_row, parent, false);
        PhotoHolder holder = new PhotoHolder(view);
        // The photo's layout params are changed in place and then set again, so the view picks up
        // the new size.
        ViewGroup.LayoutParams params = holder.photo.getLayoutParams();
        if (isdetail) {
            // In detail mode the row and the photo fill the width, and the height comes from
            // order_photo_large.
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = context.getResources().getDimensionPixelSize(R.dimen.order_photo_large);
        } else {
            // Thumbnails are square, with the order_photo_small dimension as their side.
            params.width = context.getResources().getDimensionPixelSize(R.dimen.order_photo_small);
            params.height = params.width;
        }
        holder.photo.setLayoutParams(params);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Glide.with(context)
                .load(photos.get(position).getIMAGEPATH())
                .placeholder(R.mipmap.placeholder)
                .error(R.mipmap.placeholder)
                .into(((PhotoHolder) holder).photo);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return photos == null ? 0 : photos.size();
    }
}
