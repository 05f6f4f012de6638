/*
 * Start sets the running flag and callback, stop clears the flag and calls onStop once, and
 * isValid reports the flag.
 */
package evvetix.voicescreenshot.stubs;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Stand-in for the system's media projection, which Robolectric lacks: the binder that the
 * screen-capture consent hands back in MediaProjectionManager.EXTRA_MEDIA_PROJECTION. It runs from
 * start until stop and tells the projection's callback when it stops.
 */
public class FakeMediaProjection extends IMediaProjection.Stub {
    private IMediaProjectionCallback callback;
    private boolean running;
    private ActivityOptions.LaunchCookie launchCookie;
    private int taskId = -1;

    /** The data of an accepted consent, carrying this projection as the system's result does. */
    public Intent consentData() {
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, this);
        return new Intent().putExtras(extras);
    }

    @Override
    public void start(IMediaProjectionCallback callback) {
        this.callback = callback;
        running = true;
    }

    @Override
    public void stop() throws RemoteException {
        if (running) {
            running = false;
            if (callback != null) {
                callback.onStop();
            }
        }
    }

    @Override
    public boolean canProjectAudio() {
        return false;
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean canProjectSecureVideo() {
        return false;
    }

    @Override
    public int applyVirtualDisplayFlags(int flags) {
        return flags;
    }

    @Override
    public void registerCallback(IMediaProjectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void unregisterCallback(IMediaProjectionCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    @Override
    public ActivityOptions.LaunchCookie getLaunchCookie() {
        return launchCookie;
    }

    @Override
    public int getTaskId() {
        return taskId;
    }

    @Override
    public void setLaunchCookie(ActivityOptions.LaunchCookie launchCookie) {
        this.launchCookie = launchCookie;
    }

    @Override
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public boolean isValid() {
        return running;
    }

    @Override
    public void notifyVirtualDisplayCreated(int displayId) {
    }
}
