package api;

/**
 * Told by PlayerHolder each time it has built a new player, so the listener can register itself
 * on that player again.
 */
public interface PlayerCallback {
    void onPlayerCreated();
}
