package callback;

/**
 * Result callback of an asynchronous operation: onStart first, then onSuccess or onFailure.
 */
public interface OperationCallback {
    void onStart();

    void onSuccess(Object data);

    void onFailure(Object data);
}
