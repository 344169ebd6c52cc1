/*
 * Picks from every source feed one pipeline: remote picks are trimmed by fit, downloaded into a
 * cache folder and handed to the serial conversion task, while gallery picks and photos left from
 * an earlier visit go straight to conversion. The counter pending counts each photo from queueing
 * until its download fails or its conversion ends. remaining subtracts pending from the limit,
 * Next is refused while pending is above zero, and the one shared progress dialog closes only when
 * pending falls back to zero. Because cropedbitmap is static it outlives this fragment, and
 * onCreate rebuilds it from the photo folder only when it is empty.
 */
package com.zenrafen;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.model.MediaItem;
import com.model.PhotosResponse;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.ThinDownloadManager;
import com.util.FbUser;
import com.util.GeneralManager;
import com.util.LatestModel;
import com.util.SessionManager;
import com.util.UploadData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.kite.instagramphotopicker.InstagramPhoto;
import ly.kite.instagramphotopicker.InstagramPhotoPicker;

/**
 * The photo picker: photos come from the device gallery, Facebook albums, Google Photos or
 * Instagram, up to the session's photo limit. Each one is saved under filesDir/pelipostjigsfile
 * (which MainScreen counts for its badge) and held in cropedbitmap; remote photos are first
 * downloaded through thinDownloadManager. Next opens CropImagescren for review.
 */
public class UploadFragment extends Fragment implements View.OnClickListener {

    /** The picked photos, in order; CropImagescren, ServerUpload and CheckOutScreen read it. */
    public static ArrayList<LatestModel> cropedbitmap = new ArrayList<>();
    /** Set by CropImagescren when the user comes back from review. */
    public static boolean isfromprevious;

    /** Paths of the finished downloads, in order of completion. */
    public ArrayList<String> newpath = new ArrayList<>();
    /** Set by DownloadStatusListener on the first failed download of a batch. */
    public boolean isfailed;
    /**
     * Created in onCreate and released in onDestroy; every remote pick queues its downloads here.
     */
    public ThinDownloadManager thinDownloadManager;

    /**
     * Package-visible. onCreate reloads the photos in this folder, and conversion recognises them
     * by their parent folder and reuses their path instead of writing a new file.
     */
    static final String PHOTO_DIR = "pelipostjigsfile";
    /**
     * Subfolder of the cache directory for downloads; conversion deletes any source whose path
     * contains this folder name once its copy is saved.
     */
    private static final String DOWNLOAD_DIR = "pelipostdownload";
    /**
     * Request codes that onActivityResult matches to tell the four pickers apart.
     */
    private static final int GALLERY_REQUEST = 1;
    private static final int FACEBOOK_REQUEST = 2;
    private static final int GOOGLE_PHOTOS_REQUEST = 3;
    private static final int INSTAGRAM_REQUEST = 4;
    /**
     * Passed to CropImagescren.calculateInSampleSize as both the required width and the required
     * height.
     */
    private static final int MAX_SIDE = 2048;

    /**
     * Application context taken in onCreate; the background conversion uses it for folders and the
     * content resolver, where getActivity may already be null.
     */
    private Context appContext;
    private SessionManager sessionManager;
    private PickedAdapter adapter;
    private TextView count;
    private CheckBox addNote;
    private ProgressDialog progressDialog;
    /** Photos being downloaded or converted. */
    private int pending;
    /**
     * Limits download failures to one dialog per batch; startBatch clears it only when nothing is
     * in flight.
     */
    private boolean failureShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        sessionManager = new SessionManager(appContext);
        thinDownloadManager = new ThinDownloadManager();
        // Photos picked earlier and not yet sent are still in the folder: show them again.
        if (cropedbitmap.isEmpty()) {
            // listFiles gives null when the folder does not exist yet, as before the first pick.
            File[] saved = photoDir().listFiles();
            if (saved != null && saved.length > 0) {
                // Oldest first, so the photos come back in the order they were saved; the serial
                // executor then appends them in that same order.
                Arrays.sort(saved, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
                startBatch();
                for (int i = 0; i < saved.length; i++) {
                    // These files already sit in the photo folder, so conversion only decodes them
                    // and never uses the index. No dialog appears yet because the view does not
                    // exist; onViewCreated shows it.
                    convert(i, saved[i].getPath());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload, container, false);
        count = (TextView) view.findViewById(R.id.tv_photo_count);
        addNote = (CheckBox) view.findViewById(R.id.cb_add_note);
        String messagePrice = sessionManager.getMessageprice();
        // An empty price keeps the layout's own label.
        if (!messagePrice.isEmpty()) {
            addNote.setText(getString(R.string.upload_add_note_price, messagePrice));
        }
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.rv_picked);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new PickedAdapter();
        grid.setAdapter(adapter);
        // This fragment is the one listener for the four source buttons, Next and back; onClick
        // tells them apart by id.
        for (int id : new int[]{R.id.btn_gallery, R.id.btn_facebook, R.id.btn_google_photos, R.id.btn_instagram, R.id.btn_upload_next, R.id.ib_upload_back}) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Shows the count of photos already held, such as ones reloaded in onCreate or picked on
        // an earlier visit.
        updateCount();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Conversions queued in onCreate could not show the dialog because showProgress needs the
        // view; this catches up once the view exists.
        if (pending > 0) showProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Review may have deleted or edited photos.
        if (isfromprevious) {
            // Cleared first, so the list is refreshed once per return from review.
            isfromprevious = false;
            adapter.notifyDataSetChanged();
            updateCount();
        }
    }

    @Override
    public void onDestroyView() {
        // Closed along with the view; the field keeps the dialog object and showProgress reuses
        // it.
        dismissProgress();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        thinDownloadManager.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_upload_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_gallery:
                // The gallery is on the device, so only the limit is checked, not the network.
                if (checkRoom(false)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    startActivityForResult(intent, GALLERY_REQUEST);
                }
                break;
            case R.id.btn_facebook:
                if (checkRoom(true)) {
                    // The number of free places is handed to FB_Actvity through its static field,
                    // set before that screen starts.
                    FB_Actvity.uptoselect = remaining();
                    startActivityForResult(new Intent(getActivity(), FB_Actvity.class), FACEBOOK_REQUEST);
                }
                break;
            case R.id.btn_google_photos:
                if (checkRoom(true)) {
                    loadGooglePhotos();
                }
                break;
            case R.id.btn_instagram:
                if (checkRoom(true)) {
                    InstagramPhotoPicker.startPhotoPickerForResult(this, getString(R.string.instagram_client_id),
                            getString(R.string.instagram_redirect_uri), INSTAGRAM_REQUEST);
                }
                break;
            case R.id.btn_upload_next:
                // Next waits for every download and conversion, so review receives the full list.
                if (pending > 0) {
                    Toast.makeText(getActivity(), R.string.upload_wait, Toast.LENGTH_SHORT).show();
                } else if (cropedbitmap.isEmpty()) {
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.upload_no_photo_title)
                            .setMessage(R.string.upload_no_photo)
                            .setNegativeButton(R.string.upload_ok, new UploadFragmentCancelListener2(this)).show();
                } else {
                    Intent intent = new Intent(getActivity(), CropImagescren.class);
                    // The note choice and the contact type reach review as extras.
                    intent.putExtra("isnote", addNote.isChecked());
                    intent.putExtra("isPelipalContact", isPelipalContact());
                    startActivity(intent);
                }
                break;
        }
    }

    /** The selected contact is the first of the list the server sends. */
    private boolean isPelipalContact() {
        // An empty list counts as not a Pelipal contact.
        return !AppData.addressDetailArrayList.isEmpty() && AppData.addressDetailArrayList.get(0).isPelipalContact();
    }

    private int remaining() {
        // Photos still downloading or converting already hold a place. Example: limit 10, 6 held
        // and 2 pending leaves 2. The result can reach zero or below, and checkRoom treats that as
        // full.
        return sessionManager.getPhotolimit() - cropedbitmap.size() - pending;
    }

    /** False, with the reason shown, when no photo can be added or a remote source is offline. */
    private boolean checkRoom(boolean remote) {
        // The limit is checked before the network, so a full list reports the limit even when
        // offline.
        if (remaining() <= 0) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.upload_limit_title)
                    .setMessage(getString(R.string.upload_limit, sessionManager.getPhotolimit()))
                    .setNegativeButton(R.string.upload_ok, new UploadFragmentCancelListener1(this)).show();
            return false;
        }
        if (remote && !GeneralManager.isNetworkAvailable(getActivity())) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.upload_offline_title)
                    .setMessage(R.string.upload_offline)
                    .setNegativeButton(R.string.upload_ok, new UploadFragmentCancelListener5(this)).show();
            return false;
        }
        return true;
    }

    /** The first picks that fit under the limit; the user is told when some were left out. */
    private <T> List<T> fit(List<T> picks) {
        // Example: room 3 and 5 picks keeps the first 3 and shows a dialog built from 3, 5 and the
        // limit. With room 0 or less, Math.max makes the cut an empty list.
        int room = remaining();
        if (picks.size() <= room) return picks;
        new AlertDialog.Builder(getActivity()).setTitle(R.string.upload_limit_title)
                .setMessage(getString(R.string.upload_cut, room, picks.size(), sessionManager.getPhotolimit()))
                .setNegativeButton(R.string.upload_ok, new UploadFragmentCancelListener7(this)).show();
        return picks.subList(0, Math.max(room, 0));
    }

    /** Lists the user's Google Photos library (the service is reached through AppData.host). */
    private void loadGooglePhotos() {
        // The same dialog also covers downloads and conversions, which is why the callbacks check
        // pending before closing it.
        showProgress();
        StringRequest request = new StringRequest(Request.Method.GET,
                AppData.host + "googlephotos?USER_ID=" + Uri.encode(sessionManager.getloginid()),
                response -> {
                    // Left open while photos are still in flight, because their completion closes
                    // it.
                    if (pending == 0) dismissProgress();
                    // The response can arrive after the fragment has left its activity; then
                    // nothing more is shown.
                    if (!isAdded()) return;
                    PhotosResponse photos;
                    // Malformed JSON is handled like a null body: both show the failure dialog.
                    try {
                        photos = new Gson().fromJson(response, PhotosResponse.class);
                    } catch (Exception e) {
                        photos = null;
                    }
                    if (photos == null) {
                        googlePhotosFailed();
                    } else if (photos.getAlbums().isEmpty()) {
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.upload_google_title)
                                .setMessage(R.string.upload_google_empty)
                                .setNegativeButton(R.string.upload_ok, new UploadFragmentCancelListener6(this)).show();
                    } else {
                        Intent intent = new Intent(getActivity(), GooglePhotosActivity.class);
                        // The picker gets the free places, the limit and the number taken (held
                        // plus in flight); by the definition of remaining, the first and third
                        // always add up to the limit.
                        intent.putExtra("count", remaining());
                        intent.putExtra("totalCount", sessionManager.getPhotolimit());
                        intent.putExtra("selectedPhoto", cropedbitmap.size() + pending);
                        intent.putParcelableArrayListExtra("gPhoto", photos.getAlbums());
                        startActivityForResult(intent, GOOGLE_PHOTOS_REQUEST);
                    }
                },
                error -> {
                    if (pending == 0) dismissProgress();
                    if (isAdded()) googlePhotosFailed();
                });
        AppData.getInstance().getRequestQueue().add(request);
    }

    private void googlePhotosFailed() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.upload_google_title)
                .setMessage(R.string.upload_google_failed)
                .setNegativeButton(R.string.upload_ok, new UploadFragmentCancelListener8(this)).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that returns no data queues nothing.
        if (data == null) return;
        if (requestCode == GALLERY_REQUEST && resultCode == android.app.Activity.RESULT_OK) {
            List<String> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            // Several picks arrive as ClipData; a single pick may arrive only through getData.
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri().toString());
            } else if (data.getData() != null) {
                uris.add(data.getData().toString());
            }
            List<String> picks = fit(uris);
            // A batch starts only when something will be converted.
            if (!picks.isEmpty()) startBatch();
            // Each index is the pick's position, which keeps the file names of one batch distinct.
            for (int i = 0; i < picks.size(); i++) convert(i, picks.get(i));
        } else if (requestCode == FACEBOOK_REQUEST && resultCode == 2) {
            @SuppressWarnings("unchecked")
            ArrayList<FbUser> photos = (ArrayList<FbUser>) data.getSerializableExtra("Image");
            List<String> urls = new ArrayList<>();
            // A missing result list gives an empty URL list, and download then returns at once.
            if (photos != null) for (FbUser photo : photos) urls.add(photo.getImageurl());
            download(fit(urls));
        } else if (requestCode == GOOGLE_PHOTOS_REQUEST && resultCode == 12345) {
            ArrayList<MediaItem> photos = data.getParcelableArrayListExtra("googlePhotos");
            List<String> urls = new ArrayList<>();
            if (photos != null) for (MediaItem photo : photos) urls.add(photo.getBaseUrl());
            download(fit(urls));
        } else if (requestCode == INSTAGRAM_REQUEST && resultCode == android.app.Activity.RESULT_OK) {
            List<String> urls = new ArrayList<>();
            for (InstagramPhoto photo : InstagramPhotoPicker.getResultPhotos(data)) urls.add(photo.getFullURL().toString());
            download(fit(urls));
        }
    }

    private void startBatch() {
        // A pick made while another batch is still running joins that batch: its failure state and
        // finished paths stay as they are.
        if (pending == 0) {
            isfailed = false;
            failureShown = false;
            newpath.clear();
        }
    }

    /** Downloads each URL into the cache; DownloadStatusListener hands each file on to convert. */
    private void download(List<String> urls) {
        // Nothing to fetch: no progress dialog and no batch reset.
        if (urls.isEmpty()) return;
        startBatch();
        File dir = new File(appContext.getCacheDir(), DOWNLOAD_DIR);
        dir.mkdirs();
        // One listener serves every request of this call. The override first lets the base
        // listener set isfailed, then releases this photo's place in pending.
        DownloadStatusListener listener = new DownloadStatusListener(this) {
            @Override
            public void onDownloadFailed(DownloadRequest request, int code, String message) {
                super.onDownloadFailed(request, code, message);
                downloadFailed();
            }
        };
        for (String url : urls) {
            // Counted before queueing, so remaining already excludes this photo while it
            // downloads.
            pending++;
            // nanoTime gives each download its own file name in the cache folder.
            File destination = new File(dir, "download" + System.nanoTime() + ".img");
            thinDownloadManager.add(new DownloadRequest(Uri.parse(url))
                    .setDestinationURI(Uri.fromFile(destination))
                    .setStatusListener(listener));
        }
        showProgress();
    }

    private void downloadFailed() {
        // A failed download never reaches conversion, so its place is released here.
        pending--;
        // Only the first failure of a batch is shown, and only while the fragment is attached.
        if (!failureShown && isAdded()) {
            failureShown = true;
            new AlertDialog.Builder(getActivity()).setTitle(R.string.upload_download_title)
                    .setMessage(R.string.upload_download_failed)
                    .setNegativeButton(R.string.upload_ok, new UploadFragmentCancelListener4(this)).show();
        }
        if (pending == 0) dismissProgress();
    }

    /** Queues one photo (a file path or a content/file URI) for conversion. */
    private void convert(int index, String path) {
        // Counted here, so the caller must not count the same photo again.
        pending++;
        showProgress();
        // SERIAL_EXECUTOR runs one task at a time in submission order, so photos are appended in
        // the order they were queued; downloads are queued as they finish.
        new convertAllImagesToBitmapFxn(index, path).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private File photoDir() {
        return new File(appContext.getFilesDir(), PHOTO_DIR);
    }

    private void updateCount() {
        // A conversion can finish before onCreateView has found the label.
        if (count != null) {
            count.setText(getString(R.string.upload_count, cropedbitmap.size(), sessionManager.getPhotolimit()));
        }
    }

    private void showProgress() {
        // Without a view, as during onCreate, nothing is shown; onViewCreated shows the dialog
        // later.
        if (!isAdded() || getView() == null) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.upload_loading));
            // Not cancellable, so it stays up until pending reaches zero or the view is destroyed.
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void remove(int position) {
        LatestModel photo = cropedbitmap.get(position);
        // The saved file is deleted first; the model leaves the list only at the end.
        new File(photo.getFilepath()).delete();
        ArrayList<UploadData> favorites = sessionManager.getFavorites();
        // Only the first favourite with the same image path is removed.
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getUploadimagepath().equals(photo.getFilepath())) {
                favorites.remove(i);
                break;
            }
        }
        // The stored favourites are cleared and the trimmed list is written back whole.
        sessionManager.removeFavoriteall();
        sessionManager.saveFavorites(favorites);
        cropedbitmap.remove(position);
        adapter.notifyDataSetChanged();
        updateCount();
    }

    /**
     * Decodes one photo (scaled down to at most MAX_SIDE pixels a side) and saves it as
     * Pellipost&lt;time&gt;_&lt;index&gt;.png in the photo folder; a photo already in that folder is only
     * decoded, and a downloaded file is removed once saved. The result is appended to
     * cropedbitmap.
     */
    public class convertAllImagesToBitmapFxn extends AsyncTask<String, Void, LatestModel> {
        /**
         * Used only in the name of a newly saved file.
         */
        private final int index;
        private final String path;

        /** The photo is already counted in pending: by convert, or by download when queued. */
        public convertAllImagesToBitmapFxn(int index, String path) {
            this.index = index;
            this.path = path;
        }

        @Override
        protected LatestModel doInBackground(String... params) {
            try {
                // The first pass reads only the image size and allocates no pixels.
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                // Each pass opens a new stream because the first decode consumes the old one.
                try (InputStream in = open()) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = CropImagescren.calculateInSampleSize(bounds, MAX_SIDE, MAX_SIDE);
                Bitmap bitmap;
                try (InputStream in = open()) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                }
                // Data that cannot be decoded gives null, and onPostExecute then shows the
                // unreadable toast.
                if (bitmap == null) return null;
                File dir = photoDir();
                File source = new File(path);
                // A photo already in the folder (the onCreate reload) keeps its file and its path.
                if (dir.equals(source.getParentFile())) {
                    return new LatestModel(bitmap, bitmap, source.getPath());
                }
                dir.mkdirs();
                // Time plus index keeps the names of one batch apart, even when they are saved in
                // the same millisecond.
                File out = new File(dir, "Pellipost" + System.currentTimeMillis() + "_" + index + ".png");
                try (OutputStream os = new FileOutputStream(out)) {
                    // The saved copy is the scaled bitmap, not the source bytes.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
                }
                // Only files this fragment downloaded are deleted; gallery sources stay as they
                // are.
                if (source.getPath().contains("/" + DOWNLOAD_DIR + "/")) {
                    source.delete();
                }
                return new LatestModel(bitmap, bitmap, out.getPath());
            } catch (Exception e) {
                Log.e("convert", "cannot read " + path, e);
                return null;
            }
        }

        private InputStream open() throws Exception {
            // Gallery results are content or file URIs, read through the resolver; downloaded and
            // saved photos are plain paths.
            if (path.startsWith("content:") || path.startsWith("file:")) {
                return appContext.getContentResolver().openInputStream(Uri.parse(path));
            }
            return new FileInputStream(path);
        }

        @Override
        protected void onPostExecute(LatestModel result) {
            // Runs on the main thread; the place is released whether or not decoding worked.
            pending--;
            if (result != null) {
                cropedbitmap.add(result);
            } else if (isAdded()) {
                Toast.makeText(getActivity(), R.string.upload_unreadable, Toast.LENGTH_SHORT).show();
            }
            // The adapter is still null if this finishes before onCreateView.
            if (adapter != null) adapter.notifyDataSetChanged();
            updateCount();
            // The last photo in flight closes the shared dialog.
            if (pending == 0) dismissProgress();
        }
    }

    /** The picked photos; a tap asks whether to remove one. */
    class PickedAdapter extends RecyclerView.Adapter<PickedAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.upload_picked_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Shows the bitmap the model keeps as its crop image.
            holder.image.setImageBitmap(cropedbitmap.get(position).getCropBitmap());
        }

        @Override
        public int getItemCount() {
            return cropedbitmap.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView image;

            Holder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.iv_picked);
                image.setOnClickListener(v -> {
                    final int position = getAdapterPosition();
                    // NO_POSITION means the item is no longer bound, as during a removal, so the
                    // tap is ignored.
                    if (position == RecyclerView.NO_POSITION) return;
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.upload_remove_title)
                            .setMessage(R.string.upload_remove)
                            .setPositiveButton(R.string.upload_remove_yes, (dialog, which) -> remove(position))
                            .setNegativeButton(R.string.upload_cancel, new UploadFragmentCancelListener3(UploadFragment.this)).show();
                });
            }
        }
    }
}
