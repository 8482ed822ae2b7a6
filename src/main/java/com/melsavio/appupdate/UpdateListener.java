package com.melsavio.appupdate;

/**
 * Result of one update check, called on the main thread.
 */
public interface UpdateListener {

    void onError(int errorCode, String tip);

    void onAlreadyUpToDate(String tip);

    void onUpdateFound(UpdateInfo info);
}
