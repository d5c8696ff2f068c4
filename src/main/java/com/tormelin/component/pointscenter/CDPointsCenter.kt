package com.tormelin.component.pointscenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.component.pointscenter.model.User

/** The points center's state of the signed-in user, kept up to date from the server's answers. */
object CDPointsCenter {

    private val userData = MutableLiveData(User())

    val userObservable: LiveData<User> get() = userData

    /** Set on the main thread; the observers of userObservable see each new value. */
    var user: User
        get() = userData.value ?: User()
        set(value) {
            userData.value = value
        }
}
