/*
 * Binds each saved contact to a list row by writing its name and phone number into the row's two
 * text views, using whatever row layout the caller passes in.
 */
package com.garvoza.service.zhuanche.contacts

import android.widget.TextView

import cn.langwazi.rvhelper.adapter.EasyAdapter
import cn.langwazi.rvhelper.adapter.HelperHolder

import com.garvoza.sdk.repository.pojo.ContactsRes
import com.garvoza.service.zhuanche.R

class ContactsAdapter(layoutResId: Int) : EasyAdapter<ContactsRes.User>(layoutResId) {

    override fun convert(holder: HelperHolder, position: Int, data: ContactsRes.User) {
        holder.findView<TextView>(R.id.name).text = data.name
        holder.findView<TextView>(R.id.phone).text = data.phoneNo

    }
}
