// Stand-in for Firebase's Kotlin entry point (com.google.firebase.ktx.Firebase): a plain local replacement, no network.
package com.google.firebase.ktx

object Firebase
