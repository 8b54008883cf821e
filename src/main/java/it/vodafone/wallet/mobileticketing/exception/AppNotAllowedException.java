/*
 * Unchecked exception whose only constructor supplies a fixed error message.
 */
package it.vodafone.wallet.mobileticketing.exception;

public class AppNotAllowedException extends RuntimeException {
    public AppNotAllowedException() {
        super("Yout aplication is not allowed to run this app");
    }
}
