package event

/** Posted once the remote settings fetch has finished, whether or not it succeeded. */
class SettingUpdateEvent
