/*
 * Reuses a recycled row when the list offers one and otherwise inflates the given layout. It fills
 * the row from the album at that position, loading the cover through Glide.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.util.FB_Album;
import com.zenrafen.R;

import java.util.List;

/**
 * One row per Facebook album: cover, name and photo count. An album whose cover is "Defult" has
 * no cover photo and shows the placeholder.
 */
public class Album_adapter extends ArrayAdapter<FB_Album> {

    /**
     * The row layout; it must contain album_cover, album_name and album_count.
     */
    private final int resource;

    public Album_adapter(Context context, int resource, List<FB_Album> albums) {
        super(context, resource, albums);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated without attaching it, because the list adds the returned view
        // itself.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        FB_Album album = getItem(position);
        ImageView cover = (ImageView) view.findViewById(R.id.album_cover);
        ((TextView) view.findViewById(R.id.album_name)).setText(album.getAlbum_name());
        ((TextView) view.findViewById(R.id.album_count)).setText(album.getImage_count() + " photos");
        // Calling equals on the literal keeps a null cover from throwing; a null cover goes to
        // Glide like any other value.
        if ("Defult".equals(album.getCover_imagee())) {
            cover.setImageResource(R.mipmap.placeholder);
        } else {
            Glide.with(getContext()).load(album.getCover_imagee()).placeholder(R.mipmap.placeholder).into(cover);
        }
        return view;
    }
}
