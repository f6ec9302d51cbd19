package app.core;

public enum SessionEvent {
    CREATED,
    BADGING_CHANGED,
    PROGRESS_CHANGED,
    FINISHED
}
