package com.tormelin.component.core

/** The components' view of the host app: who is signed in. */
class CDComponent private constructor() {

    /** The signed-in user's id as text; empty while nobody is signed in. */
    var userId: String = ""

    companion object {
        private val instance = CDComponent()

        @JvmStatic
        fun getInstance(): CDComponent = instance
    }
}
