/*
 * Callbacks through which a request reports either the received bytes or the exception that ended
 * it.
 */
package unnamed;

public interface DataListener {
    void onError(Exception e);
    void onData(byte[] data);
}
