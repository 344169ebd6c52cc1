/*
 * Lists the signed-in Facebook user's albums and passes the photos picked inside one album back to
 * whoever started this activity. FacebookLogin reuses the current access token or starts a login
 * first. Either way it requests me/albums, parses each entry into an FB_Album in the shared Album
 * list, and binds that list to the list view. Tapping a row opens FB_Album_photos for that album
 * under request code 33, and onActivityResult turns its "Image1" extra into this activity's own
 * result. The toolbar menu can revoke permissions and log out, and onStart/onStop bracket an app
 * indexing view action around the client connection.
 */
package com.zenrafen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.Album_adapter;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.util.FB_Album;
import com.util.FbUser;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FB_Actvity extends AppCompatActivity
{
    private static final String TAG = FB_Actvity.class.getSimpleName();
    public static int uptoselect=0;
    private TextView fbtext;
    private ListView listfb_album;
    private FB_Album fb_album;
    private Toolbar mToolbar;
    /**
     * Rows of the album list in Graph response order. The item click looks an album up by row
     * position, so this must stay the same list the adapter was built on.
     */
    private ArrayList<FB_Album> Album;

    private ProgressDialog fb_dialog;
    private GoogleApiClient client;
    /**
     * Holds the photo list returned by FB_Album_photos until it is forwarded as "Image" in this
     * activity's result.
     */
    private ArrayList<FbUser> sel_image1=new ArrayList<>();
    /**
     * Login results reach the callback registered in FacebookLogin only because onActivityResult
     * forwards every result to this manager.
     */
    private CallbackManager callbackManager;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_layout);
        mToolbar = findViewById(R.id.fb_toolbar);
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
Log.d("test1","");
        callbackManager = CallbackManager.Factory.create();
        FacebookSdk.sdkInitialize(getApplicationContext());
        Album=new ArrayList<>();
        listfb_album = findViewById(R.id.fb_album);
        fb_dialog = new ProgressDialog(FB_Actvity.this);
        fb_dialog.setCancelable(false);

        // Loading starts immediately. The list stays empty until the asynchronous Graph request
        // completes and sets an adapter.
        FacebookLogin();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        listfb_album.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
              // Row position indexes Album directly, because the adapter was built on that same
              // list.
              String album_id=  Album.get(position).getAlbum_id();

                Intent i = new Intent(FB_Actvity.this, FB_Album_photos.class);
                i.putExtra("ALBUM_ID",album_id);
                // Request code 33 is the value onActivityResult checks to pick up the chosen
                // photos.
                startActivityForResult(i, 33);
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler from a layout, and behaves like the back
     * key.
     */
    public void backpress(View view)
    {
        onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context for the Calligraphy library before the activity inflates any
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Chooses between two paths on whether AccessToken already holds a token. Both paths end in
     * the same me/albums request and parsing, and both fill Album and set a new Album_adapter on
     * the list.
     */
    private void FacebookLogin()
    {
        Log.d("test4",""+ AccessToken.getCurrentAccessToken());
        if (AccessToken.getCurrentAccessToken() == null)
        {
            // Only starts the login. The outcome arrives later through onActivityResult, so
            // registering the callback on the next line still catches it.
            LoginManager.getInstance().logInWithReadPermissions(FB_Actvity.this, Arrays.asList("email", "user_photos", "public_profile"));
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
            {
                @Override
                public void onSuccess(LoginResult loginResult)
                {
                    Log.e("test5","");
                    // The array has one element, so TextUtils.join returns it unchanged and the
                    // "fields" parameter becomes "id,name,count,cover_photo{source}".
                    String[] fields = {"id,name,count,cover_photo{source}"};
                    String graphPath = "me/albums";

                    Bundle params = new Bundle();
                    params.putString("fields", TextUtils.join(",", fields));

                    // A null HttpMethod makes this a GET. The request uses the token from the
                    // fresh login result rather than the static current token.
                    GraphRequest request = new GraphRequest(loginResult.getAccessToken(), graphPath, params, null, new GraphRequest.Callback()
                    {
                        @Override
                        public void onCompleted(GraphResponse response)
                        {
                            if (response != null)
                            {
                                // The JSON callback is built and invoked at once with the
                                // response's own object, so parsing runs inside this completion. A
                                // response carrying an error is only logged and leaves the list
                                // untouched.
                                new GraphRequest.GraphJSONObjectCallback()
                                {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response)
                                    {
                                        Log.e("test5","");
                                        if (response.getError() != null) {
                                            Log.d(TAG, "FB: cannot parse email");
                                            Log.e("datalengtherror","");

                                        }
                                        else {
                                            try
                                            {
                                                Log.e("test6","");
                                               String JSONResult=String.valueOf(object);
                                               System.out.println("JSONResult"+JSONResult);
                                                // A missing "data" key throws here and lands in the
                                                // catch below, so no adapter is set for this
                                                // response.
                                                JSONArray Albums=object.getJSONArray("data");

                                              System.out.println("Albums_lenth"+Albums.length());
                                                // For each album, getString and getInt throw if
                                                // "id", "name" or "count" is absent. That aborts the
                                                // rest of the loop, and albums already added stay in
                                                // Album.
                                                for(int i=0;i<Albums.length();i++)
                                                {
                                                    fb_album=new FB_Album();
                                                   System.out.println("single_objvalue i: "+i);
                                                    JSONObject single_objvalue= Albums.getJSONObject(i);
                                                    System.out.println("single_objvalue: "+single_objvalue);

                                                    fb_album.setAlbum_id(single_objvalue.getString("id"));
                                                    fb_album.setAlbum_name(single_objvalue.getString("name"));
                                                    fb_album.setImage_count(single_objvalue.getInt("count"));
                                                 // Albums without a cover photo get the literal
                                                 // "Defult" as their cover value instead of a URL.
                                                 if(single_objvalue.has("cover_photo"))
                                                 {
                                                     JSONObject cover_photo_object= single_objvalue.getJSONObject("cover_photo");
                                                     fb_album.setCover_imagee(cover_photo_object.getString("source"));

                                                 }
                                                    else
                                                 {
                                                     fb_album.setCover_imagee("Defult");
                                                 }

                                                    // This path appends without clearing Album first,
                                                    // unlike the path that already has a token.
                                                    Album.add(fb_album);

                                                }
                                                // A new adapter is created for each completed
                                                // response rather than the existing one being
                                                // notified.
                                                Album_adapter album_adapter=new Album_adapter(FB_Actvity.this,R.layout.album_adapter,Album);
                                               listfb_album.setAdapter(album_adapter);

                                            }
                                            catch (Exception e)
                                            {
                                                Log.e("test8"," "+ e);
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }.onCompleted(response.getJSONObject(), response);

                            }
                        }
                    });
                    request.executeAsync();

                }

                @Override
                public void onCancel()
                {
                    Log.e(TAG, "FB: login cancel");
                    // Cancelling the login closes the activity, so the caller gets no result from
                    // this screen.
                    FB_Actvity.this.finish();
                }

                @Override
                public void onError(FacebookException e)
                {
                    Log.d(TAG, "FB: login error " + e.getMessage());
                    Log.e("test9","");

                    Log.e("Login",e.toString());
                    // Only an authorization failure is handled. Any other FacebookException is
                    // logged and leaves the activity open with an empty list.
                    if (e instanceof FacebookAuthorizationException)
                    {
                        if (AccessToken.getCurrentAccessToken() != null)
                        {
                            LoginManager.getInstance().logOut();
                            // After logOut the current token is null, so this call takes the login
                            // branch again and shows a fresh login.
                            FacebookLogin();
                            Log.e("call","again");
                        }
                        else
                        {
                            // An authorization failure with no token at all ends the screen after
                            // the toast.
                            Toast.makeText(FB_Actvity.this, "check your connectivity", Toast.LENGTH_SHORT).show();
                            FB_Actvity.this.finish();
                        }

                    }
                }
            });
        }
        else
            {
            // A token already exists: the same albums request is sent with
            // AccessToken.getCurrentAccessToken() instead of a login result.
            String[] fields = {"id,name,count,cover_photo{source}"};
            String graphPath = "me/albums";

            Bundle params = new Bundle();
            params.putString("fields", TextUtils.join(",", fields));

            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, params, null, new GraphRequest.Callback()
            {
                @Override
                public void onCompleted(GraphResponse response)
                {
                    if (response != null)
                    {
                        new GraphRequest.GraphJSONObjectCallback()
                        {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response)
                            {
                                Log.e("test5", "");
                                if (response.getError() != null)
                                {
                                    Log.d(TAG, "FB: cannot parse email");
                                    Log.e("datalengtherror", "");

                                }
                                else
                                {
                                    try
                                    {
                                        Log.e("test6", "");
                                        String JSONResult=String.valueOf(object);
                                        System.out.println("JSONResult"+JSONResult);
                                        // Clearing first means a repeated load replaces the rows
                                        // instead of duplicating them.
                                        Album.clear();
                                        JSONArray Albums=object.getJSONArray("data");

                                        System.out.println("Albums_lenth"+Albums.length());
                                        for(int i=0;i<Albums.length();i++)
                                        {
                                            fb_album=new FB_Album();
                                            System.out.println("single_objvalue i: "+i);
                                            JSONObject single_objvalue= Albums.getJSONObject(i);
                                            System.out.println("single_objvalue: "+single_objvalue);

                                            fb_album.setAlbum_id(single_objvalue.getString("id"));
                                            fb_album.setAlbum_name(single_objvalue.getString("name"));
                                            fb_album.setImage_count(single_objvalue.getInt("count"));
                                            if(single_objvalue.has("cover_photo"))
                                            {
                                                JSONObject cover_photo_object= single_objvalue.getJSONObject("cover_photo");
                                                fb_album.setCover_imagee(cover_photo_object.getString("source"));

                                            }
                                            else
                                            {
                                                fb_album.setCover_imagee("Defult");
                                            }

                                            Album.add(fb_album);

                                        }
                                        Album_adapter album_adapter=new Album_adapter(FB_Actvity.this,R.layout.album_adapter,Album);
                                        listfb_album.setAdapter(album_adapter);

                                    }
                                    catch (Exception e)
                                    {
                                        Log.e("test8"," "+ e);
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }.onCompleted(response.getJSONObject(), response);

                    }
                }
            });
            request.executeAsync();

        }

    }

    /**
     * Handles two kinds of result: photos from FB_Album_photos, and the login result the Facebook
     * SDK needs.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.e("test10","");
               Log.e("IMAge_fb",""+resultCode+requestCode);
        // The check is on the request code, not the result code. Leaving FB_Album_photos with back
        // sets no result, so data is null and this activity stays open.
        if(requestCode==33&&data!=null)
   {
       // The cast assumes the extra holds an ArrayList of FbUser, as FB_Album_photos puts it.
       sel_image1 = (ArrayList<FbUser>) data.getSerializableExtra("Image1");
       Intent returnintent = new Intent();
       returnintent.putExtra("Image", sel_image1);
       returnintent.putExtra("new","fbtrue");
       // The caller receives result code 2, with the photos under "Image" and "new" set to
       // "fbtrue".
       setResult(2, returnintent);
       finish();
   }

        // Runs for every result, including after finish above, so the login callback still
        // receives its result.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.e("test11","");
        // The client must be connected before the view action is started on it.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "FB_Actvity Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.zenrafen/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.e("test11","");
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "FB_Actvity Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.zenrafen/http/host/path")
        );
        // The view action is ended before disconnecting, matching the start/connect order in
        // onStart.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.fb_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow acts like the back key.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.logout:
                // Runs after the permission revoke. On success it logs out locally and closes the
                // screen. A response with no JSON body throws inside the try and is only printed.
                GraphRequest.Callback callback = new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        try{
                            if (graphResponse.getError() != null) {
                                // if there was an error, show error message
                                Toast.makeText(FB_Actvity.this, "failed_to_deauth", Toast.LENGTH_LONG).show();

                            } else if (graphResponse.getJSONObject().getBoolean("success") == true) {
                                LoginManager.getInstance().logOut();
                                FB_Actvity.this.finish();
                            }
                        }catch (Exception e){e.printStackTrace();}
                    }
                };

                // DELETE on me/permissions revokes the app's granted permissions for the current
                // token before the local logout happens.
                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "me/permissions",
                        new Bundle(),
                        HttpMethod.DELETE,
                        callback);
                request.executeAsync();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
