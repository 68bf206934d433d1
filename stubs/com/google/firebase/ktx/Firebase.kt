// Stands in for com.google.firebase.ktx.Firebase (firebase-common-ktx): its served builds need newer Google
// libraries than the rest of the build. It is only the receiver of extensions such as Firebase.dynamicLinks.
package com.google.firebase.ktx

object Firebase
