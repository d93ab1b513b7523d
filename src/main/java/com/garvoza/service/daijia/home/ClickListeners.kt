/*
 * Click handlers for the designated-driver home page. Each one holds the HomeFragment and writes
 * the user's choice back into it or into its view model. They choose how many drivers to book, the
 * booking date and time, and a business tab, and they pick a contact once permission to read
 * contacts is granted. The time handler also displays the chosen time and asks the view model for
 * a new price.
 */
package com.garvoza.service.daijia.home

import android.Manifest
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.support.design.widget.TabLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.garvoza.sdk.devkit.util.ContactsHelper
import com.garvoza.sdk.devkit.util.SysUtil
import com.garvoza.sdk.devkit.widget.toast.Toastly
import com.garvoza.service.daijia.R
import com.tbruyelle.rxpermissions2.RxPermissions
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Chooses how many drivers to book, 1 to 5. */
class DriverNumClickListener(private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // which is zero-based, so the first row passes 1 to setNum and the fifth passes 5.
        AlertDialog.Builder(v.context)
            .setItems(Array(5) { "${it + 1}位司机" }) { _, which -> fragment.setNum(which + 1) }
            .show()
    }
}

/** Picks the booking date and time, not earlier than now. */
class FormTimeClickListener(private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // One Calendar starts at now and carries the picked date into the time dialog.
        val cal = Calendar.getInstance()
        val date = DatePickerDialog(v.context, { _, y, m, d ->
            cal.set(y, m, d)
            // The time dialog opens only after a date is chosen, in 24-hour mode, and starts at
            // the hour and minute still held in cal.
            TimePickerDialog(v.context, { _, h, min ->
                cal.set(Calendar.HOUR_OF_DAY, h)
                cal.set(Calendar.MINUTE, min)
                pick(cal.timeInMillis)
            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show()
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
        // Setting minDate one second before now keeps today selectable while greying out past
        // days; the exact time is checked later in pick.
        date.datePicker.minDate = cal.timeInMillis - 1000
        date.show()
    }

    private fun pick(millis: Long) {
        // A past moment, such as today with an hour already gone, only shows a toast and leaves
        // the booking time unchanged.
        if (millis < System.currentTimeMillis()) {
            Toastly.e("预约时间不能早于当前时间")
            return
        }
        // Stored in milliseconds; HomeViewModel divides it by 1000 before sending it.
        fragment.viewModel.bookTime = millis
        fragment.view?.findViewById<TextView>(R.id.formTime)?.text =
            SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINESE).format(millis)
        // Re-prices with the new time; getPrice returns at once while no route or business type is
        // set.
        fragment.viewModel.getPrice()
    }
}

/** Lists every business type; a choice selects its tab. */
class DjMoreClickListener(private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Null before queryBusiness first succeeds; afterwards it is non-empty, because empty
        // lists are never published.
        val items = fragment.viewModel.getBusinessList().value
        if (items.isNullOrEmpty()) {
            Toastly.e("暂无可选业务")
            return
        }
        // A row index is used directly as the tab index, so the tabs must follow this list's
        // order; a null name shows as an empty row.
        AlertDialog.Builder(v.context)
            .setItems(items.map { it.textName ?: "" }.toTypedArray()) { _, which ->
                fragment.view?.findViewById<TabLayout>(R.id.djTab)?.getTabAt(which)?.select()
            }
            .show()
    }
}

/** Picks the contact's phone from the phone's contacts, once READ_CONTACTS is granted. */
class ToContactsClickListener(private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Does nothing when mActivity is null.
        val activity = fragment.mActivity ?: return
        fragment.viewModel.mRxManager.add(RxPermissions(activity).request(Manifest.permission.READ_CONTACTS)
            .subscribe { granted ->
                if (granted) {
                    ContactsHelper.getContacts(fragment, fragment.REQUEST_CONTACTS)
                } else {
                    Toastly.e("请允许读取通讯录")
                    // After a denial the toast is shown and toSelfSetting is called; the next
                    // click asks for the permission again.
                    SysUtil.toSelfSetting(activity)
                }
            })
    }
}
