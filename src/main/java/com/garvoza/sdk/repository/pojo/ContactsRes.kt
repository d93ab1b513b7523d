/*
 * Gson shape of a contacts response: a mutable list under "contacts" whose entries each hold an
 * id, a name and a phone number.
 */
package com.garvoza.sdk.repository.pojo

import com.google.gson.annotations.SerializedName
import com.garvoza.sdk.devkit.network.BaseRes

class ContactsRes : BaseRes() {

    @SerializedName("contacts")
    var users: MutableList<User>? = null

    class User {
        @SerializedName("id")
        var id: Long = 0
        @SerializedName("name")
        var name: String? = null
        @SerializedName("phone")
        var phoneNo: String? = null
    }
}
