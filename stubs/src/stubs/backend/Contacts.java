package stubs.backend;

/** Contacts, facilities, PeliPAL contacts (contacts issue). */
public class Contacts {

    final Backend backend;

    Contacts(Backend backend) {
        this.backend = backend;
    }
}
