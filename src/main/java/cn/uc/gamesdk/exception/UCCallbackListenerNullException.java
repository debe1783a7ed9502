/*
 * Checked exception offering the four usual Exception constructors, each passing its message
 * and/or cause straight to the superclass; the no-argument form leaves both unset.
 */
package cn.uc.gamesdk.exception;

public class UCCallbackListenerNullException extends Exception {

    /**
     * default serial version id.
     */
    private static final long serialVersionUID = 2730064570783636270L;

    public UCCallbackListenerNullException(String detailMessage,
            Throwable throwable) {
        super(detailMessage, throwable);

    }

    public UCCallbackListenerNullException(String detailMessage) {
        super(detailMessage);

    }

    public UCCallbackListenerNullException(Throwable throwable) {
        super(throwable);

    }

    public UCCallbackListenerNullException() {

    }

}
