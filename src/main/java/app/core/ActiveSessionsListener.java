/*
 * Forwards each change in active media sessions to the owning SessionController by calling connect
 * with the controller's own package name and the new session list.
 */
package app.core;

import android.media.session.MediaSessionManager;

import java.util.List;

public final class ActiveSessionsListener implements MediaSessionManager.OnActiveSessionsChangedListener {

    public final SessionController owner;

    public ActiveSessionsListener(SessionController owner) {
        this.owner = owner;
    }

    @Override
    public final void onActiveSessionsChanged(List sessions) {
        SessionController controller = this.owner;
        controller.connect(controller.getPackageName(), sessions);
    }
}
