// Stand-in for the Firebase Remote Config Kotlin extensions, for builds and tests here: the real
// library is not served by any registry we can use. Only what the app calls.
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** The shared remote config instance. */
val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()
