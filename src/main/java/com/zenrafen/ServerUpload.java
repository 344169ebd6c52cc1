/*
 * Uploads the user's cropped photos, plus an optional message image, one at a time, then asks the
 * server for address data to choose the next screen. onCreate sorts UploadFragment.cropedbitmap
 * against the paths saved in SessionManager favorites and builds one row per item. It then starts
 * the uploads, or goes straight to getaddress when nothing is left to send. Each uploadAllImages
 * task fills its row at the same index in viewlist, and the shared counter totalupload decides
 * when all items are in. isstop is set in onStop and cleared in onResume; it chooses between
 * moving on at once and posting a notification.
 */
package com.zenrafen;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.jalriria.adv.AnimatedDotsView;
import com.zenrafen.returnaddress.ReturnAddressListActivity;
import com.util.ApiNames;
import com.util.LatestModel;
import com.util.SessionManager;
import com.util.UploadData;
import com.util.ViewObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ServerUpload extends AppCompatActivity {
/**
 * Holds the "success" value of the latest finished upload; each task writes it in onPostExecute on
 * the UI thread.
 */
private String singleimage_uploadingStatus;
    private TextView noofcomplete;
    private LinearLayout addlayout;
    private AnimatedDotsView loadingDots;
    private ViewGroup viewGroup;
    /**
     * 1 when a message image is appended as an extra upload, else 0; it is added to every total,
     * so the count runs to cropedbitmap.size() + ismessage.
     */
    private int ismessage;
    private boolean isPelipalContact;
    /**
     * Items counted as uploaded: starts at the already-uploaded count and rises by one per
     * successful task, and reaching the total triggers the next step.
     */
    private int totalupload;
    private ArrayList<String> filestring;
    private ArrayList<LatestModel> alreadyuploaded=new ArrayList<>();
    private ArrayList<LatestModel> nowupload=new ArrayList<>();
    /**
     * Row views for nowupload in the same order, so a task's index pos addresses both lists.
     */
    private ArrayList<ViewObject> viewlist=new ArrayList<>();
    /**
     * Multipart length of each pending upload by index, set just before its request is sent and
     * used as the divisor for progress percentages.
     */
    long[] totalSizeoffile;
    private int totalsize;
    private NotificationManager mNotificationManager;
    /**
     * True from onStop until the next onResume; tells a finishing upload whether the screen is in
     * the foreground.
     */
    private boolean isstop;
    /**
     * Set after the first failure dialog, so later failures in the same run don't stack more
     * dialogs.
     */
    private boolean showaleart=false;
    private SessionManager sessionManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the context so its font handling applies to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_upload);
        // On recreation from saved state the upload screen is not rebuilt; finishAffinity closes
        // this activity and those below it in the task.
        if (savedInstanceState!=null)
        {
            finishAffinity();
            return;
        }

        loadingDots = findViewById(R.id.adv_2);
        viewGroup = findViewById(R.id.container);
        isstop=false;
        sessionManager=new SessionManager(this);
        alreadyuploaded.clear();
        nowupload.clear();
        noofcomplete=findViewById(R.id.noofcomplete);
        addlayout=findViewById(R.id.addlayout);

        // split the cropped images into those already uploaded and those still to upload
        ArrayList<UploadData> favorites = sessionManager.getFavorites();
        for(int i=0;i<UploadFragment.cropedbitmap.size();i++)
        {
            boolean contains=false;
            String path=UploadFragment.cropedbitmap.get(i).getFilepath();
            // A cropped item counts as already uploaded when its file path equals, as an exact
            // string, the path saved with any favorite.
            for(int j=0;j<favorites.size();j++)
            {
                String savedpath=favorites.get(j).getUploadimagepath();
                if(savedpath.equals(path)){
                    contains=true;
                    Log.e("contain","yes");
                    break;
                }
            }

            if(contains){
                alreadyuploaded.add(UploadFragment.cropedbitmap.get(i));
            }else {
                nowupload.add(UploadFragment.cropedbitmap.get(i));
            }
        }
        isPelipalContact=getIntent().getBooleanExtra("isPelipalContact",false);
        ismessage=getIntent().getExtras().getInt("ismessage", 0);
        // The message image is appended after the split, so it is never among alreadyuploaded and
        // is always uploaded again; its path is the fixed string "messagepath".
        if(ismessage==1){
         nowupload.add(new LatestModel(MessageActivity.messageBitmap,MessageActivity.messageBitmap,"messagepath"));
        }
        int total=UploadFragment.cropedbitmap.size()+ismessage;
        noofcomplete.setText("0/"+total+" completed");
        for(int i=0;i<alreadyuploaded.size();i++) {
            Log.e("come","come"+i);
            LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.already_upload_layout, null);
            ((ImageView) linearLayout.findViewById(R.id.alreadyuploadpicture)).setImageBitmap(alreadyuploaded.get(i).getCropBitmap());
            addlayout.addView(linearLayout);
        }
        // Example: 3 cropped photos with 2 already saved and ismessage 1 gives "2/4 completed",
        // with nowupload holding one photo and the message.
        noofcomplete.setText(alreadyuploaded.size()+"/"+(UploadFragment.cropedbitmap.size()+ismessage)+" completed");
        totalupload=alreadyuploaded.size();
        // Each pending row's ViewObject goes into viewlist at the same index as its item in
        // nowupload.
        for (int i=0;i<nowupload.size();i++)
        {
            LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.upload_layout, null);
            ProgressBar progressBar =linearLayout.findViewById(R.id.progressBar);
            ((ImageView) linearLayout.findViewById(R.id.uploadpicture)).setImageBitmap(nowupload.get(i).getCropBitmap());
            TextView percentText=linearLayout.findViewById(R.id.textView8);
            TextView statusText=linearLayout.findViewById(R.id.textView6);
            ViewObject viewObject=new ViewObject();
            viewObject.setProgressBar(progressBar);
            viewObject.setTextView(percentText);
            viewObject.setStatus(statusText);
            viewlist.add(viewObject);
            addlayout.addView(linearLayout);
        }
        // With ismessage 1 this cannot hold, because the message item is never in alreadyuploaded;
        // with 0 it needs every photo to have matched a saved path. The address request then waits
        // 2 seconds.
        if ((UploadFragment.cropedbitmap.size()+ismessage)==alreadyuploaded.size()) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getaddress();
                }
            }, 2000);

        }else {
            uploadimage();
        }
    }

    /**
     * Asks the server for the user's address and facility info and picks the next screen. It acts
     * only when "success" is "T". Any other reply or a parse error leaves the user on this screen;
     * a network error offers to ask again.
     */
    private void getaddress() {
        StringRequest move = new StringRequest(Request.Method.POST, ApiNames.SELECT_ADD_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("!@@getaddress RESPONSE", response);
                Log.e("SELECT response",response);
                String name="";
                String email="";
                String present_address="";
                String address1="";
                String profileimage ="";
                String address2="";
                String address3="";
                String inmate ="";
                String state ="";
                String city ="";
                String zip="";
                String expecteddate="";
                try{
                    JSONObject jsonObject=new JSONObject(response.toString());
                    // getString throws when any of these keys or FACILITY_INFO is missing, so
                    // navigation needs the whole set present in the reply.
                    String success=jsonObject.getString("success");
                    if(success.equalsIgnoreCase("T")){
                        name=jsonObject.getString("NAME");
                        email=jsonObject.getString("EMAIL");
                        present_address=jsonObject.getString("PRESENT_ADDRESS");
                        address1=jsonObject.getString("ADDRESS_1");
                        profileimage=jsonObject.getString("IMAGE");
                        address2=jsonObject.getString("ADDRESS_2");
                        address3=jsonObject.getString("ADDRESS_3");
                        inmate=jsonObject.getString("INMATE");
                        state=jsonObject.getString("STATE");
                        city=jsonObject.getString("CITY");
                        zip=jsonObject.getString("ZIP");
                        expecteddate=jsonObject.getString("Delivery date");
                        JSONObject facilityInfo=jsonObject.getJSONObject("FACILITY_INFO");
                        String returnaddress=facilityInfo.getString("returned_address_required");
                        // A returned_address_required of "0" goes straight to checkout; any other
                        // value sends the user to pick a return address first. Both carry
                        // ismessage and isPelipalContact, and finish() takes this screen off the
                        // back stack.
                        if(returnaddress.equalsIgnoreCase("0")){
                           Intent intent = new Intent(ServerUpload.this, CheckOutScreen.class);
                            intent.putExtra("ismessage",ismessage);
                            intent.putExtra("isPelipalContact",isPelipalContact);
                            startActivity(intent);
                            finish();
                        }else {
                            Intent intent1 = new Intent(ServerUpload.this, ReturnAddressListActivity.class);
                            intent1.putExtra("ismessage",ismessage);
                            intent1.putExtra("isPelipalContact",isPelipalContact);
                            startActivity(intent1);
                            finish();                        }
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new AlertDialog.Builder(ServerUpload.this).setMessage("You have no internet connection try again")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // The retry is a fresh request; the dialog cannot be cancelled and
                                // has only this button, so the user stays here until a request
                                // gets through.
                                getaddress();
                            }
                        }).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // DELIVERY_DATE is the device's current date as year-month-day, and TOTAL is
                // always sent as "0".
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate = df.format(Calendar.getInstance().getTime());
                SessionManager sessionManager = new SessionManager(ServerUpload.this);
                Map<String, String> params = new HashMap<String, String>();
                params.put("USER_ID", sessionManager.getloginid());
                params.put("DELIVERY_DATE", formattedDate);
                params.put("TOTAL", 0 + "");

                return params;
            }
        };
        // 30-second timeout with no retries, so one slow or failed attempt goes straight to the
        // error dialog.
        move.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                1.0f));
        AppData.getInstance().getRequestQueue().add(move);
    }

    @Override
    protected void onResume() {
        // Any upload-finished notification is cleared once the user is back on this screen.
        AppData.getInstance().cacelnotification();
        if(mNotificationManager!=null){
            mNotificationManager.cancelAll();
        }

        // Covers uploads that all finished while the screen was stopped: the last task posted a
        // notification instead of moving on, so the address step runs here. This check must come
        // before isstop is reset below.
        if((totalupload==UploadFragment.cropedbitmap.size()+ismessage)&&isstop){
            ArrayList<UploadData> favorites=sessionManager.getFavorites();
            Log.e("savedata",favorites.toString());
            Log.e("totalupload",totalupload+"");

            getaddress();

        }
        // Uploads still running when the screen returns will call getaddress themselves, since
        // isstop is now false.
        isstop=false;
        loadingDots.startAnimation();
        super.onResume();
    }

    void  uploadimage() {
        totalsize= UploadFragment.cropedbitmap.size()+ismessage;

        // One slot per pending item; each task writes only its own index.
        totalSizeoffile=new long[nowupload.size()];

        // SERIAL_EXECUTOR queues the tasks so they upload one after another in list order. Each
        // onPreExecute still runs right here on the UI thread, so every row shows WAITING from the
        // start.
        for(int l=0;l<nowupload.size();l++)
        {
            uploadAllImages uploadAllImages=new uploadAllImages(l);
            uploadAllImages.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

    }
    /**
     * Click target from the layout; it routes to onBackPressed, which only shows a toast.
     */
    public void backpress(View view)
    {
        onBackPressed();
    }

    /**
     * Back does nothing but show a toast, keeping the user here until getaddress starts the next
     * screen.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this,"wait untill loading",Toast.LENGTH_SHORT).show();
    }


    /**
     * One upload per instance, bound by pos to its item in nowupload and its row in viewlist.
     */
    public class uploadAllImages extends AsyncTask<Void, Integer, String> {
        String data;
        File file = null;

        private Bitmap bm = null;
        int pos;

        public uploadAllImages( int l)
        {
            pos=l;
        }


        @Override
        protected void onPreExecute() {

            viewlist.get(pos).getProgressBar().setProgress(0);
            viewlist.get(pos).getstatus().setText("WAITING");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            return uploadFile(pos);

        }

        /**
         * Returns the server body on HTTP 200. Otherwise it returns a status message or the
         * exception text; neither parses as a JSON object, so onPostExecute treats them as
         * failures.
         */
        private String uploadFile(int id) {
            String responseString = null;
            file=null;

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(ApiNames.UPLOAD_IMAGE_URL);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Percent of the whole multipart body sent so far, e.g. 500,000 of
                                // 2,000,000 bytes gives 25; totalSizeoffile[pos] is set before
                                // execute, so the divisor is known once bytes flow.
                                publishProgress((int) ((num / (float) totalSizeoffile[pos]) * 100));
                            }
                        });

                // The bitmap is written to a new PNG in the cache on each attempt; any exception
                // here skips the request and is returned as failure text.
                file = convertBitmapToFile(nowupload.get(id).getCropBitmap());


                // Adding file data to http body
                entity.addPart("fileName", new FileBody(file));

                entity.addPart(
                        "USERID", new StringBody(sessionManager.getloginid()));


                // Measured after both parts are added, so the length covers the file and the user
                // id.
                totalSizeoffile[pos] = entity.getContentLength();
                httpPost.setEntity(entity);

                // Making server call
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    //Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }catch (Exception e){
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {

            try{

                // Runs on the UI thread. A reply whose "success" is not "t" is a failure like any
                // other: it ends in the catch below.
                JSONObject jsonObject=new JSONObject(result);
                Log.e("datateast", "jsonObject :" + jsonObject);
                singleimage_uploadingStatus=jsonObject.getString("success");

                if (singleimage_uploadingStatus.equalsIgnoreCase("t")) {
                    // Only successful replies advance the counter, so a failed item keeps the
                    // total from being reached in this run.
                    totalupload = totalupload + 1;
                    viewlist.get(pos).getTextView().setText("");
                    viewlist.get(pos).getstatus().setText("COMPLETED");
                    noofcomplete.setText(totalupload+"/"+(UploadFragment.cropedbitmap.size()+ismessage)+" completed");
                    UploadData uploadData=new UploadData();
                    uploadData.setUploadid(jsonObject.getString("imageId"));
                    uploadData.setUploadimagepath(nowupload.get(pos).getFilepath());

                    // Saving the path with the server's imageId lets a restarted screen count this
                    // item as already uploaded and skip it.
                    sessionManager.addFavorite(uploadData);
                    // When the screen is in the foreground, the address step runs as soon as the
                    // last item is in.
                    if((totalupload==UploadFragment.cropedbitmap.size()+ismessage)&&!isstop){
                        AppData.getInstance().cacelnotification();
                        ArrayList<UploadData> favorites=sessionManager.getFavorites();

                        Log.e("savedata",favorites.toString());
                        Log.e("totalupload",totalupload+"");

                        getaddress();

                    }else if(totalupload==UploadFragment.cropedbitmap.size()+ismessage&&isstop){
                        // all uploads finished while in background: notify the user
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // The intent opens MainActivity like a launcher tap; FLAG_UPDATE_CURRENT
                        // lets a matching pending intent be reused with this intent's extras.
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(),0, intent,  PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                                .setSmallIcon(R.drawable.notification_icon)
                                .setTicker("Zenrafen")
                                .setWhen(0)
                                .setAutoCancel(true)
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText("Your photos have uploaded! Open the Zenrafen app to complete your order."))
                                .setContentIntent(resultPendingIntent).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setContentText("Your photos have uploaded! Open the Zenrafen app to complete your order.");

                        Notification notification = mBuilder.build();


                        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

                        // Fixed id 108, so a repeat replaces the earlier notification;
                        // AppData.activenotification() is called after posting, and onResume calls
                        // cacelnotification when the user comes back.
                        notificationManager.notify(108, notification);
                        AppData.getInstance().activenotification();
                    }

                }else {
                    // Turns a refusal from the server into the same failure path as a network
                    // error.
                    throw new Exception(jsonObject.optString("message"));
                }
            }catch (Exception e){
                // Any failure, including an unparsable reply or a refusal, ends up here.
                totalsize=totalsize-1;
                // Only the first failure in a run shows a dialog. Its button restarts this
                // activity, and onCreate then skips items already saved to favorites.
                if(!showaleart){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ServerUpload.this);
                    builder.setMessage("You have no internet connection try again")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    // finish() then startActivity with CLEAR_TOP and NO_ANIMATION
                                    // relaunches this screen without a transition, so onCreate
                                    // sorts the items again.
                                    Intent i=getIntent();
                                    finish();
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(i);
                                }
                            });
                    AlertDialog alert = builder.create();

                    if (alert.getWindow() != null) {
                        // The dialog is shown without dimming the rows behind it.
                        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                    alert.show();
                    showaleart=true;
                }
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread for each publishProgress call and switches the row to
            // PROCESSING with the percent.
            viewlist.get(pos).getProgressBar().setProgress(values[0]);
            viewlist.get(pos).getstatus().setText("PROCESSING");
            viewlist.get(pos).getTextView().setText(values[0]+"%");
        }
    }

    //convert the bitmap to file
    private File convertBitmapToFile(Bitmap bm) throws IOException {
        // Writes the bitmap as PNG into the cache. An exception is printed and thrown on, so no
        // empty or partly written file is uploaded.
        File f = null;

        try {
            // getnewFile returns a file Uri; getPath turns it back into the cache file path.
            f = new File(getnewFile().getPath());
            f.createNewFile();

            //Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);

            fos.flush();
            fos.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return f;
    }

    Random generator = new Random();
    private Uri getnewFile() {
        // Files go into one subfolder of the app cache, created on first use.
        String directoryPath = getApplicationContext().getCacheDir().toString() +"/pelipostjigsupload123";
        File file = new File(directoryPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name uses a random int; if a file with that name already exists, it is deleted first
        // so the new PNG starts empty.
        String imageFileName = "Image-upload"+ generator.nextInt() +".png";
        File newFile = new File(file, imageFileName);
        if (newFile.exists()) {
            newFile.delete();
        }
        return Uri.parse(Uri.fromFile(newFile).toString());
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen as in the background so a finishing upload posts a notification instead
        // of navigating; the dots stop until onResume restarts them.
        isstop=true;

        if(loadingDots!=null){
            loadingDots.stopAnimation();

        }

    }

}
