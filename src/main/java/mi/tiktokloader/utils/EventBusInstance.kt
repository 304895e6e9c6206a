/*
 * Wraps one Guava EventBus behind a lazily created shared instance, forwarding post, register and
 * unregister to it.
 */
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
    fun registerTwice(subscriber: Any) {
        eventBus.register(subscriber)
        eventBus.register(subscriber)
    }

    fun register(subscriber: Any) {
        eventBus.register(subscriber)
    }

    fun unregister(subscriber: Any) {
        eventBus.unregister(subscriber)
    }

    companion object {
        /**
         * Created on first access. Kotlin's default lazy mode is synchronized, so concurrent first
         * calls get the same instance.
         */
        val instance: EventBusInstance by lazy { EventBusInstance() }
    }
}
