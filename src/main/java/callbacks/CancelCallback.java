package callbacks;

/** Progress of cancelling one auto-buy subscription (AutoPayAdapter reports it to its screen). */
public interface CancelCallback {

    /** The cancel request is being sent. */
    void onCancelStart();

    /** The cancel request ended: flag 0 = failed, 1 = cancelled. */
    void onCancelFinished(int flag);
}
