package mi.tiktokloader.utils

import com.google.common.eventbus.EventBus

class EventBusInstance {
    private val eventBus: EventBus = EventBus()

    fun post(event: Any) {
        eventBus.post(event)
    }

    /**
     * 注册
     */
    fun registerTwice(obj: Any) {
        eventBus.register(obj)
        eventBus.register(obj)
    }

    fun register(obj: Any) {
        eventBus.register(obj)
    }

    fun unregister(obj: Any) {
        eventBus.unregister(obj)
    }

    companion object {
        /**
         * Kotlin lazy is synchronized by default, so all threads share one instance.
         */
        val instance: EventBusInstance by lazy { EventBusInstance() }
    }
}
