/*
 * Binds each photo through Glide and shows its check mark from the static selectedItems list. A
 * tap updates both selection lists and, on the album screen, relabels the done item with the
 * count.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.util.FbUser;
import com.zenrafen.FB_Actvity;
import com.zenrafen.FB_Album_photos;
import com.zenrafen.R;

import java.util.ArrayList;

/**
 * The photo grid of one Facebook album. A tap selects or unselects a photo; at most
 * FB_Actvity.uptoselect photos can be selected. The selection is kept in selectedItems and in
 * FB_Album_photos.sel_image (what "done" hands back), and the done item shows the count.
 */
public class Facebook_Adapter_new extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so it outlives each adapter instance; photos selected in another album count toward
     * the limit and show as selected here.
     */
    public static ArrayList<FbUser> selectedItems = new ArrayList<>();

    private final Context context;
    private final ArrayList<FbUser> photos;

    public Facebook_Adapter_new(Context context, ArrayList<FbUser> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.photo_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoHolder photoHolder = (PhotoHolder) holder;
        FbUser photo = photos.get(position);
        Glide.with(context).load(photo.getImageurl()).placeholder(R.mipmap.placeholder).error(R.mipmap.placeholder).into(photoHolder.photo);
        // Set on every bind, because recycled holders keep the last photo's visibility.
        photoHolder.selected.setVisibility(selectedItems.contains(photo) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView photo;
        final ImageView selected;

        PhotoHolder(View view) {
            super(view);
            photo = (ImageView) view.findViewById(R.id.iv_photo1);
            selected = (ImageView) view.findViewById(R.id.v_selected1);
            photo.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            FbUser item = photos.get(getAdapterPosition());
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
                FB_Album_photos.sel_image.remove(item);
                selected.setVisibility(View.GONE);
            } else if (selectedItems.size() < FB_Actvity.uptoselect) {
                selectedItems.add(item);
                FB_Album_photos.sel_image.add(item);
                selected.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(context, "You can select " + FB_Actvity.uptoselect + " more photos", Toast.LENGTH_SHORT).show();
                return;
            }
            // A count of 3 passes true and "Done (3)"; a count of 0 passes false and "Done".
            if (context instanceof FB_Album_photos) {
                int count = selectedItems.size();
                ((FB_Album_photos) context).menuitemlistner(count > 0, count > 0 ? "Done (" + count + ")" : "Done");
            }
        }
    }
}
