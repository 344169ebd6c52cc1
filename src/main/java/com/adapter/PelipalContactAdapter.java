/*
 * Binds each contact's name, place and round photo into a row. A click reads the holder's position
 * at tap time and starts the detail screen with that contact as an extra.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.util.AddressDetail;
import com.zenrafen.PelipalsContactDetailActivity;
import com.zenrafen.R;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/** The user's PeliPAL contacts; tapping one opens its details, from where photos are sent. */
public class PelipalContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<AddressDetail> contacts;
    private final String userId;

    public PelipalContactAdapter(Context context, List<AddressDetail> contacts, String userId) {
        this.context = context;
        this.contacts = contacts;
        this.userId = userId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pelipal_contact_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Holder holder = (Holder) viewHolder;
        AddressDetail contact = contacts.get(position);
        // The name is followed by "#" and the inmate number.
        holder.name.setText(contact.getName() + " #" + contact.getInmate());
        // The facility name is added only when it is not null, giving "Central Unit, Austin, TX"
        // or just "Austin, TX".
        String place = contact.getFacilityname() != null ? contact.getFacilityname() + ", " : "";
        holder.place.setText(place + contact.getCity() + ", " + contact.getState());
        // Any exception from the Glide request is printed, and the row keeps its text.
        try {
            Glide.with(context).load(contact.getImagepath())
                    .bitmapTransform(new CropCircleTransformation(context))
                    .placeholder(R.drawable.profilepic)
                    .error(R.drawable.profilepic)
                    .into(holder.photo);
        } catch (Exception e) {
            // The photo view is left as it was.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView name, place;
        final ImageView photo;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.pelipalname);
            place = (TextView) view.findViewById(R.id.pelipalplace);
            photo = (ImageView) view.findViewById(R.id.pelipalimage);
            // The listener is set once per holder, so the position is read at click time rather
            // than bound.
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // A holder mid-removal or mid-layout has no position, and the tap is ignored.
                if (position == RecyclerView.NO_POSITION) return;
                Intent intent = new Intent(context, PelipalsContactDetailActivity.class);
                // putExtra accepts only a Parcelable or Serializable AddressDetail.
                intent.putExtra("AddressDetail", contacts.get(position));
                context.startActivity(intent);
            });
        }
    }
}
