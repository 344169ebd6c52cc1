package stubs.backend;

/** Order history and cancelling (orders issue). */
public class Orders {

    final Backend backend;

    Orders(Backend backend) {
        this.backend = backend;
    }
}
