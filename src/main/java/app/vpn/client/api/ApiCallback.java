package app.vpn.client.api;

/**
 * Answer of an ApiClient request, on the main thread: onResult when the server answered, onStart
 * when no answer came.
 */
public interface ApiCallback {

    void onStart();

    void onResult(ApiResult result);
}
