package core

/**
 * State the launcher keeps for the activity's lifetime; it holds nothing yet.
 */
class LauncherState
