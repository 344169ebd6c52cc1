package stubs.backend;

/** Checkout: tokens, PeliPAL balance, orders placed, card payments that answer unpaid (checkout issue). */
public class Payments {

    final Backend backend;

    Payments(Backend backend) {
        this.backend = backend;
    }
}
