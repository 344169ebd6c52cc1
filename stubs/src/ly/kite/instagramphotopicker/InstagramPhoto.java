package ly.kite.instagramphotopicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.MalformedURLException;
import java.net.URL;

/** Stand-in for the Instagram photo picker library (not served): one picked photo. */
public class InstagramPhoto implements Parcelable {
    private final String thumbnailURL;
    private final String fullURL;

    public InstagramPhoto(URL thumbnailURL, URL fullURL) {
        this.thumbnailURL = thumbnailURL.toString();
        this.fullURL = fullURL.toString();
    }

    /**
     * Only the full-size URL has a getter in this stub; the library's class also offers
     * getThumbnailURL, while the thumbnail URL here is only stored and parcelled.
     */
    public URL getFullURL() { return url(fullURL); }

    private static URL url(String s) {
        try {
            return new URL(s);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbnailURL);
        dest.writeString(fullURL);
    }

    public static final Creator<InstagramPhoto> CREATOR = new Creator<InstagramPhoto>() {
        @Override
        public InstagramPhoto createFromParcel(Parcel in) {
            return new InstagramPhoto(url(in.readString()), url(in.readString()));
        }

        @Override
        public InstagramPhoto[] newArray(int size) {
            return new InstagramPhoto[size];
        }
    };
}
