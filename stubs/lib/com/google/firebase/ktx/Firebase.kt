// Stand-in for the Firebase Kotlin entry point (com.google.firebase.ktx.Firebase), for builds and
// tests here: the real library is not served by any registry we can use. Only what the app calls.
package com.google.firebase.ktx

/** Receiver for the Firebase Kotlin extension properties, such as Firebase.remoteConfig. */
object Firebase
