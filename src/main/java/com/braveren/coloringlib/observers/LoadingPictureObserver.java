package com.braveren.coloringlib.observers;

/**
 * Follows the background load of a picture: its progress and its outcome.
 */
public interface LoadingPictureObserver {
    void onPreExecute();

    void onProgressUpdate(Integer... values);

    void setMaxProgress(int maxProgress);

    void startGameFromAsync(boolean status);
}
