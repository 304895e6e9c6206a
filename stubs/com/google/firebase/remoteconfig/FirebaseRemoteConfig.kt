// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): values come from a local JSON file of
// key -> string, named by the system property "remote.config.file" (e.g. {"common": "{\"splash_time\": 3}"}); no network.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException

class FirebaseRemoteConfig internal constructor() {
    private var values: Map<String, String> = emptyMap()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> =
        TaskCompletionSource<Void>().apply { setResult(null) }.task

    /** The activated value, or "" when there is none. */
    fun getString(key: String): String = values[key] ?: ""

    /** Reads the file named by [FILE_PROPERTY]; fails when there is none. */
    fun fetchAndActivate(): Task<Boolean> {
        val source = TaskCompletionSource<Boolean>()
        try {
            val path = System.getProperty(FILE_PROPERTY) ?: throw FileNotFoundException("$FILE_PROPERTY is not set")
            val json = JSONObject(File(path).readText())
            values = json.keys().asSequence().associateWith { json.getString(it) }
            source.setResult(true)
        } catch (e: Exception) {
            source.setException(e)
        }
        return source.task
    }

    companion object {
        const val FILE_PROPERTY = "remote.config.file"
        internal val instance by lazy { FirebaseRemoteConfig() }
    }
}

class FirebaseRemoteConfigSettings internal constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        private var minimumFetchIntervalInSeconds = 0L

        /** The stand-in reads the file on every fetch. */
        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder = apply { minimumFetchIntervalInSeconds = seconds }

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
