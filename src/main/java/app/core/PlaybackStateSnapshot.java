package app.core;

import android.content.res.Resources;
import android.media.session.PlaybackState;

import L1.d_2;
import M1.g_2;
import M1.p_2;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlaybackStateSnapshot implements MapSerializable {
    public final SessionController owner;

    public final String packageName;

    public final int sessionId;

    public final int state;

    public final Long position;

    public final Float speed;

    public final boolean isActive;

    public final List customActions;

    public final PlaybackControlsLock controlsLock;

    public PlaybackStateSnapshot(SessionController owner, String packageName, int sessionId, int state, Long position, Float speed, boolean isActive, List customActions, PlaybackControlsLock controlsLock) {
        this.owner = owner;
        this.packageName = packageName;
        this.sessionId = sessionId;
        this.state = state;
        this.position = position;
        this.speed = speed;
        this.isActive = isActive;
        this.customActions = customActions;
        this.controlsLock = controlsLock;
    }

    @Override
    public final Map toMap() {
        // A null speed throws here; the field is unboxed without a check.
        Double speedValue = Double.valueOf(this.speed.floatValue());
        // A reported speed of zero is sent as normal speed.
        if (speedValue.doubleValue() == 0.0d) {
            speedValue = Double.valueOf(1.0d);
        }
        d_2 keyValue = new d_2("packageName", this.packageName);
        d_2 keyValue2 = new d_2("sessionId", Integer.valueOf(this.sessionId));
        d_2 keyValue3 = new d_2("state", Integer.valueOf(this.state));
        d_2 keyValue4 = new d_2("position", Long.valueOf(this.position.longValue()));
        d_2 keyValue5 = new d_2("speed", speedValue);
        d_2 keyValue6 = new d_2("isActive", Boolean.valueOf(this.isActive));
        Iterable iterable = this.customActions;
        // Sizes the map for the action count, but never below sixteen buckets.
        int capacity = p_2.h0(g_2.Y(iterable));
        if (capacity < 16) {
            capacity = 16;
        }
        // Insertion order keeps the actions in the order the session reported them.
        LinkedHashMap actionsMap = new LinkedHashMap(capacity);
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            PlaybackState.CustomAction customAction = (PlaybackState.CustomAction) it.next();
            String action = customAction.getAction();
            CharSequence name = customAction.getName();
            d_2 keyValue7 = new d_2("name", name);
            String action2 = customAction.getAction();
            d_2 keyValue8 = new d_2("action", action2);
            Resources resources = this.owner.resources;
            // Keyed by action string, so a later action with the same string replaces an earlier
            // one. Without resources the icon name is sent as null.
            actionsMap.put(action, p_2.j0(keyValue7, keyValue8, new d_2("resource", resources != null ? resources.getResourceEntryName(customAction.getIcon()) : null)));
        }
        // A null position or controls lock throws here, like speed above.
        return p_2.j0(keyValue, keyValue2, keyValue3, keyValue4, keyValue5, keyValue6, new d_2("actions", actionsMap), new d_2("controlsLock", p_2.j0(new d_2("prevLocked", this.controlsLock.prevLocked), new d_2("playPauseLocked", this.controlsLock.playPauseLocked), new d_2("nextLocked", this.controlsLock.nextLocked), new d_2("seekLocked", this.controlsLock.seekLocked))));
    }
}
