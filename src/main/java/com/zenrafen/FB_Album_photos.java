/*
 * Shows every photo of one Facebook album in a three-column staggered grid and returns a selection
 * to the caller. onCreate resets the static photo and selection lists, then loadAlbumPhotos
 * fetches pages of the album's photos one request after another. It stores each page's cursor in
 * afterString for the next request and adds the first image URL of each photo to register, which
 * the adapter displays. The done menu item returns sel_image under "Image1" with result code 33.
 * menuitemlistner lets other code enable or retitle that item once the menu exists.
 */
package com.zenrafen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.adapter.Facebook_Adapter_new;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.common.api.GoogleApiClient;
import com.util.FbUser;

import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FB_Album_photos extends AppCompatActivity
{
    private Toolbar mToolbar;
    private Facebook_Adapter_new facebook_adapter_new;
    private static final String TAG = MainActivity.class.getSimpleName();
    private ProgressDialog fb_dialog;
    public static final int RETRIEVED = 101;
    /**
     * Both lists are static, so they outlive this activity. onCreate clears them so that photos
     * and selections from an earlier album do not carry over.
     */
    public static ArrayList<FbUser> sel_image = new ArrayList<>();
    public static ArrayList<FbUser> register = new ArrayList<>();
    private GoogleApiClient client;
    private MenuItem menuDoneItem;
    private CallbackManager callbackManager;
    private RecyclerView recyclerView;
    private String albumid;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Relies on menuDoneItem, which is set only in onCreateOptionsMenu. A call before the menu is
     * created meets a null item.
     */
    public void menuitemlistner(boolean value,String text){
        menuDoneItem.setEnabled(value);
        menuDoneItem.setTitle(text);
    }
    public void backpress(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_photo);
        Log.d("test1","sample");
        callbackManager = CallbackManager.Factory.create();
        FacebookSdk.sdkInitialize(getApplicationContext());
        sel_image.clear();
        register.clear();
    // The adapter's static selection set is cleared with the lists, so no stale selection points
    // into the new album's rows.
    Facebook_Adapter_new.selectedItems.clear();
        mToolbar = findViewById(R.id.myfbtoolbar);
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);

        recyclerView = findViewById(R.id.recycler_view);

        // Three columns. Items may move between spans to fill gaps as images of different heights
        // load.
        StaggeredGridLayoutManager mStaggeredLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mStaggeredLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(mStaggeredLayoutManager);
        // The adapter is given register itself, so photos appended during paging appear once it is
        // notified.
        facebook_adapter_new=new Facebook_Adapter_new(FB_Album_photos.this,register);
        recyclerView.setAdapter(facebook_adapter_new);
        fb_dialog = new ProgressDialog(FB_Album_photos.this);
        fb_dialog.setCancelable(false);
        Intent i=getIntent();
        // The album id comes from FB_Actvity's row click. If it is missing the path becomes
        // "/null/photos".
        albumid=i.getStringExtra("ALBUM_ID");
         // The dialog cannot be cancelled and is dismissed after the last page, or when a page
         // fails to load or parse.
         fb_dialog.show();
        loadAlbumPhotos();

    }

    /**
     * The first request sends an empty "after", which asks for the first page. Each full page then
     * replaces it with that page's cursor.
     */
    private String afterString = "";
    private boolean noData = true;
    // Loads the album's photos page by page, following the "after" cursor until a page comes back without data.
    void loadAlbumPhotos()
    {
        // For ALBUM_ID "123" the request goes to "/123/photos" with the parameters set below.
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/" + albumid + "/photos", new GraphRequest.Callback()
        {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.e("reposne",""+response);
                String after = "";
                JSONObject json = response.getJSONObject();
                if (json != null) {
                    try {

                        // A full page carries both "data" and "paging". A body with at most one
                        // key is taken as the end of the album.
                        if (json.length() > 1)
                        {
                            // Re-parsing the response text gives a separate JSONObject to read the
                            // page from.
                            json = (JSONObject) new JSONTokener(json.toString()).nextValue();
                            JSONObject cursors = (JSONObject) new JSONTokener(json.getJSONObject("paging").toString()).nextValue();

                            for (int j = 0; j < json.getJSONArray("data").length(); j++)
                            {

                                // Each photo contributes the "source" of the first entry in its
                                // "images" array.
                                String imageurl = json.getJSONArray("data").getJSONObject(j).getJSONArray("images").getJSONObject(0).getString("source");
                                register.add(new FbUser(imageurl));

                            }

                            // A page without paging.cursors.after throws here. The catch then ends
                            // paging, keeping the photos this page already added.
                            after = (String) cursors.getJSONObject("cursors").get("after");


                            afterString = after;
                            // The next request is issued from this callback, so pages are fetched
                            // strictly one after another, each as its own asynchronous request.
                            loadAlbumPhotos();
                        } else {
                            noData = false;
                            if (fb_dialog != null)
                                fb_dialog.dismiss();
                            // Selections are cleared again once paging ends, so none refer to rows
                            // added after them.
                            Facebook_Adapter_new.selectedItems.clear();
                            // The grid is refreshed only when the paging ends, so it stays empty
                            // until every page has been fetched.
                            facebook_adapter_new.notifyDataSetChanged();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A page that cannot be read ends the paging as the last page does.
                        fb_dialog.dismiss();
                        facebook_adapter_new.notifyDataSetChanged();
                    }
                } else {
                    // The page failed to load: the paging ends with the photos already read.
                    fb_dialog.dismiss();
                    facebook_adapter_new.notifyDataSetChanged();
                }
            }
        });
        Bundle parm = new Bundle();
        parm.putString("fields", "images");
        // Sets the cursor for the page being requested. For the first call this is the empty
        // string.
        parm.putString("after", afterString);
        request.setParameters(parm);
        request.executeAsync();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.__picker_menu_picker, menu);
        menuDoneItem = menu.findItem(R.id.done);
        // Done starts disabled until menuitemlistner enables it.
        menuDoneItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.done:
                Intent mIntent = new Intent();
                Log.e("Image_size",""+sel_image.size());
                // Returns whatever sel_image holds at this moment. FB_Actvity reads it back under
                // the same "Image1" key.
                mIntent.putExtra("Image1", sel_image);
                mIntent.putExtra("new","fbtrue");
                // FB_Actvity matches on its request code 33, not on this result code, so the value
                // here does not select the branch there.
                setResult(33, mIntent);
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

}
