package ly.kite.instagramphotopicker;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the Instagram photo picker library (not served). Instagram's sign-in cannot be
 * reached, so the picker screen (InstagramPhotoPickerActivity, declared in the app's manifest)
 * only says so and hands back RESULT_CANCELED; a result that does carry photos is read by
 * getResultPhotos as the library does. logout forgets the stored sign-in.
 */
public class InstagramPhotoPicker {

    static final String EXTRA_CLIENT_ID = "ly.kite.instagramphotopicker.EXTRA_CLIENT_ID";
    static final String EXTRA_REDIRECT_URI = "ly.kite.instagramphotopicker.EXTRA_REDIRECT_URI";
    public static final String EXTRA_SELECTED_PHOTOS = "ly.kite.instagramphotopicker.EXTRA_SELECTED_PHOTOS";
    static final String PREFERENCES = "ly.kite.instagramphotopicker";

    public static void startPhotoPickerForResult(Fragment fragment, String clientId, String redirectUri, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getActivity(), clientId, redirectUri), requestCode);
    }

    private static Intent intent(Context context, String clientId, String redirectUri) {
        Intent intent = new Intent(context, InstagramPhotoPickerActivity.class);
        intent.putExtra(EXTRA_CLIENT_ID, clientId);
        intent.putExtra(EXTRA_REDIRECT_URI, redirectUri);
        return intent;
    }

    public static InstagramPhoto[] getResultPhotos(Intent data) {
        if (data == null) return new InstagramPhoto[0];
        Parcelable[] parcelables = data.getParcelableArrayExtra(EXTRA_SELECTED_PHOTOS);
        if (parcelables == null) return new InstagramPhoto[0];
        InstagramPhoto[] photos = new InstagramPhoto[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) photos[i] = (InstagramPhoto) parcelables[i];
        return photos;
    }

    public static void logout(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
