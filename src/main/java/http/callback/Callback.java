/*
 * Request callback. RequestManager calls onSuccess or onError, then onFinished, on the main
 * thread.
 */
package http.callback;

public interface Callback<T> {

    void onFinished();

    void onError(Throwable throwable, boolean isOnCallback);

    void onSuccess(T result);

    void onCancelled(ErrorInfo e);
}
