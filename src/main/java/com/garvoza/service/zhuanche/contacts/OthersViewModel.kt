/*
 * Exposes the loaded contacts and each delete outcome as LiveData for the fragment, with the
 * subscriptions registered in mRxManager.
 */
package com.garvoza.service.zhuanche.contacts

import android.app.Application
import android.arch.lifecycle.MutableLiveData

import com.garvoza.sdk.devkit.app.BaseViewModel
import com.garvoza.sdk.repository.pojo.ContactsRes

class OthersViewModel(application: Application) : BaseViewModel(application) {
    private val mModel = OthersModel()
    internal val contacts = MutableLiveData<MutableList<ContactsRes.User>>()
    // Position of the deleted item, or -1 when deletion failed
    internal val deletePosition = MutableLiveData<Int>()
    internal fun queryContacts() {
        // A load error is only printed, so contacts keeps its previous value and the fragment
        // shows no change.
        mRxManager.add(mModel.getContacts().subscribe({
            contacts.value = it.users
        }, Throwable::printStackTrace))
    }

    internal fun delete(position: Int, id: Long) {
        // Success sets the caller's position unchanged; the id alone decides what the server
        // deletes.
        mRxManager.add(mModel.delete(id).subscribe({
            deletePosition.value = position
        }, {
            it.printStackTrace()
            deletePosition.value = -1
        }))
    }

}
