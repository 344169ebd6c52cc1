package stubs.backend;

/** Uploaded images, the selected contact's delivery details, return addresses (upload issue). */
public class Uploads {

    final Backend backend;

    Uploads(Backend backend) {
        this.backend = backend;
    }
}
