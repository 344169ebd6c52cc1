/*
 * Lets the user pick photos from a list of media items passed in by the caller, then returns the
 * picks. onCreate reads three values from the launching intent: the pick limit (count), the
 * overall cap (totalCount) and the number already chosen (selectedPhoto). It also reads the items
 * and shows them in a three-column staggered grid. The adapter keeps its own list but holds the
 * same MediaItem objects, so toggling a cell marks the items the activity later scans. Tapping
 * tvGSignOut checks the cap and returns every selected item under "googlePhotos" with result code
 * 12345 before finishing.
 */
package com.zenrafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.model.MediaItem;

import java.util.ArrayList;

public class GooglePhotosActivity extends Activity implements View.OnClickListener
{
    /**
     * count is how many photos may still be picked here; totalCount and selectedPhoto feed the cap
     * check in onClick. All three stay 0 when the intent lacks them.
     */
    int count=0,totalCount=0,selectedPhoto=0;
    ArrayList<MediaItem> mediaItems=new ArrayList<>();
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // Extras are read before the views are built so the adapter below gets the caller's
        // values.
        if (getIntent()!=null)
        {
            count=getIntent().getIntExtra("count",0);
            totalCount=getIntent().getIntExtra("totalCount",0);
            selectedPhoto=getIntent().getIntExtra("selectedPhoto",0);
            mediaItems=getIntent().getParcelableArrayListExtra("gPhoto");
        }

        setContentView(R.layout.google_photos_selection);

        TextView tv_gsignout=findViewById(R.id.tvGSignOut);
        TextView tv_selectedGPhoto=findViewById(R.id.tvSelectedGPhoto);
        RecyclerView GPhotos=findViewById(R.id.rvGPhotos);

        tv_gsignout.setOnClickListener(this);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // Lets the grid move items between columns to close gaps left by cells of uneven height.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        // The adapter starts with count as its remaining-pick budget.
        GooglePhotoAdapter googlePhotoAdapter=new GooglePhotoAdapter(GooglePhotosActivity.this, mediaItems,count);
        GPhotos.setLayoutManager(staggeredGridLayoutManager);
        GPhotos.setAdapter(googlePhotoAdapter);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tvGSignOut:
                // Passes when the earlier picks plus the ones made here fit the cap. For example,
                // totalCount 10 and selectedPhoto 7 with 3 picks gives 10 >= 10. With 4 picks the
                // sum is 11, so the toast is shown instead.
                if (totalCount>=selectedPhoto+selectedGooglePhotos(mediaItems))
                {
                    ArrayList<MediaItem> selectedGPhotos=new ArrayList<>();
                    for (int i = 0; i<mediaItems.size(); i++)
                    {
                        if (mediaItems.get(i).isSelected())
                        {
                            selectedGPhotos.add(mediaItems.get(i));
                        }
                    }
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("googlePhotos",selectedGPhotos);
                    // The caller has to match result code 12345 to read the "googlePhotos" extra.
                    setResult(12345, intent);
                    finish();
                }
                else
                {
                    Toast.makeText(GooglePhotosActivity.this, "Please Select " +count+" Images.",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public class GooglePhotoAdapter extends RecyclerView.Adapter<GooglePhotoAdapter.GPhotoViewHolder>
    {

        /**
         * photos is a separate ArrayList holding the same MediaItem objects as the activity's
         * list. count is the remaining budget, and duplicateCount keeps the starting value for the
         * limit message.
         */
        private ArrayList<MediaItem> photos = new ArrayList<>();
        private int count=0, duplicateCount=0;
        private final Context mcontext;
        public GooglePhotoAdapter(Context mContext, ArrayList<MediaItem> photos,int count)
        {
            this.mcontext = mContext;
            this.photos = new ArrayList<>();
            this.photos.addAll(photos);
            this.count = count;
            this.duplicateCount=count;
        }
        @Override
        public GooglePhotoAdapter.GPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view;
            LayoutInflater inflater = LayoutInflater.from(mcontext);
            view = inflater.inflate(R.layout.photo_adapter, parent, false);
            GooglePhotoAdapter.GPhotoViewHolder viewHolder = new GooglePhotoAdapter.GPhotoViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(GooglePhotoAdapter.GPhotoViewHolder holder,final int position)
        {
            try
            {
                Glide.
                        with(mcontext)
                        .load(photos.get(position).getBaseUrl())
                        .placeholder(R.mipmap.placeholder)
                        .error(R.mipmap.placeholder)
                        .into(holder.mainimage);

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // Selection state is reapplied on every bind so a recycled cell does not keep the
            // checkmark of the item it showed before.
            if (photos.get(position).isSelected()==true)
            {
                holder.vSelected.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.vSelected.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        public class GPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public ImageView vSelected,mainimage;

            public GPhotoViewHolder(View itemLayoutView)
            {
                super(itemLayoutView);
                vSelected = itemLayoutView.findViewById(R.id.v_selected1);
                mainimage = itemLayoutView.findViewById(R.id.iv_photo1);
                mainimage.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the cell's current index, so the tap acts on the item
                // now shown. Deselecting always frees one pick, while selecting needs count above
                // 0. With a budget of 3, three picks bring count to 0 and a fourth tap shows
                // "Please Select 3 Images". Deselecting one then brings count back to 1.
                if (photos.get(getAdapterPosition()).isSelected()) {
                    photos.get(getAdapterPosition()).setSelected(false);
                    vSelected.setVisibility(View.GONE);
                    count = count + 1;
                } else {
                    if (count > 0)
                    {
                        photos.get(getAdapterPosition()).setSelected(true);
                        vSelected.setVisibility(View.VISIBLE);
                        count = count - 1;
                    }
                    else
                    {
                        Toast.makeText(mcontext, "Please Select " + duplicateCount + " Images", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }

    /**
     * Counts the items in select whose selected flag is set; an empty list gives 0.
     */
    public int selectedGooglePhotos(ArrayList<MediaItem> select)
    {
        int count=0;
        for (int i=0; i<select.size(); i++)
        {
            if (select.get(i).isSelected())
            {
              count=count+1;
            }
        }
        return count;
    }
}
