package event

/** Posted while a parsed page is only a loading (middle) page. */
class MiddlePageLoadingEvent(val isLoading: Boolean)
