/*
 * Immutable snapshot of one media session's playback state, which toMap flattens into nested maps.
 * The top level has fixed keys, an actions map keyed by each custom action's id, and a
 * controlsLock map of four lock flags. The owning SessionController supplies the Resources used to
 * name action icons.
 */
package app.core;

import android.content.res.Resources;
import android.media.session.PlaybackState;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlaybackStateSnapshot implements MapSerializable {
    public final SessionController owner;

    public final String packageName;

    public final int sessionId;

    public final int state;

    /**
     * Unboxed in toMap, so it must not be null there.
     */
    public final Long position;

    /**
     * Also unboxed in toMap; a null speed throws before any map is built.
     */
    public final Float speed;

    public final boolean isActive;

    /**
     * Each element must be a PlaybackState.CustomAction, or toMap's cast throws.
     */
    public final List customActions;

    /**
     * Must be non-null, because toMap reads its four lock fields directly.
     */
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
        // The float is widened to a double, so 1.5f becomes 1.5.
        Double speedValue = Double.valueOf(this.speed.floatValue());
        // A reported speed of zero is sent as normal speed.
        if (speedValue.doubleValue() == 0.0d) {
            speedValue = Double.valueOf(1.0d);
        }
        Pair keyValue = new Pair("packageName", this.packageName);
        Pair keyValue2 = new Pair("sessionId", Integer.valueOf(this.sessionId));
        Pair keyValue3 = new Pair("state", Integer.valueOf(this.state));
        Pair keyValue4 = new Pair("position", Long.valueOf(this.position.longValue()));
        Pair keyValue5 = new Pair("speed", speedValue);
        Pair keyValue6 = new Pair("isActive", Boolean.valueOf(this.isActive));
        Iterable iterable = this.customActions;
        // Sizes the map for the action count: mapCapacity scales the count so it fits without
        // rehashing, and the result is raised to at least 16; an iterable that is not a Collection
        // counts as 10.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        if (capacity < 16) {
            capacity = 16;
        }
        LinkedHashMap actionsMap = new LinkedHashMap(capacity);
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            PlaybackState.CustomAction customAction = (PlaybackState.CustomAction) it.next();
            String action = customAction.getAction();
            CharSequence name = customAction.getName();
            Pair keyValue7 = new Pair("name", name);
            String action2 = customAction.getAction();
            Pair keyValue8 = new Pair("action", action2);
            Resources resources = this.owner.resources;
            // An action with a repeated id replaces the earlier entry. The icon resource name is
            // null when the owner has no Resources, and getResourceEntryName throws when the icon
            // id does not resolve.
            actionsMap.put(action, MapsKt.mapOf(keyValue7, keyValue8, new Pair("resource", resources != null ? resources.getResourceEntryName(customAction.getIcon()) : null)));
        }
        // mapOf keeps the listed key order; the controlsLock entries copy the four fields of
        // PlaybackControlsLock as they are.
        return MapsKt.mapOf(keyValue, keyValue2, keyValue3, keyValue4, keyValue5, keyValue6, new Pair("actions", actionsMap), new Pair("controlsLock", MapsKt.mapOf(new Pair("prevLocked", this.controlsLock.prevLocked), new Pair("playPauseLocked", this.controlsLock.playPauseLocked), new Pair("nextLocked", this.controlsLock.nextLocked), new Pair("seekLocked", this.controlsLock.seekLocked))));
    }
}
