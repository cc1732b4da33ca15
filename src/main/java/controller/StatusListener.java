/*
 * Callback for measurement lifecycle events: start, progress, pause, resume, refresh, stop, reset,
 * toggle, connect and complete, plus error and message text.
 */
package controller;

public interface StatusListener {
    void onUpdate();

    void onStart2();

    void onProgress(int trackPoint);

    void onPause2();

    void onResume2();

    void onRefresh();

    void onStop2();

    void onReset();

    void onToggle(boolean req);

    void onConnect();

    void onComplete();

    void onError(String errorMessage);

    void onMessage(String s);
}
