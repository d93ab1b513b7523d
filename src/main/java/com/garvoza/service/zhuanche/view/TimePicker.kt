/*
 * Offers a booking time in a dialog of three NumberPickers: day (today and the next two), hour,
 * and minute in tens. first is the earliest allowed time, now plus minuteBefore rounded up to the
 * next ten minutes. Each picker shows a window whose base value is kept in its tag. Changing the
 * day refills hours, which refills minutes, so times before first are not offered on the first
 * day. On confirm, the chosen time goes to the listener as millis and as a label.
 */
package com.garvoza.service.zhuanche.view

import android.content.Context
import android.support.v7.app.AlertDialog
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Picks a day (3 days on) and a time in 10 minute steps, no earlier than now + minuteBefore.
 */
class TimePicker(private val context: Context, minuteBefore: Int) {
    private val first = Calendar.getInstance().apply {
        add(Calendar.MINUTE, minuteBefore)
        // Rounds up to a whole minute: 10:07:30 becomes 10:08:00, which the step below makes
        // 10:10.
        if (get(Calendar.SECOND) > 0 || get(Calendar.MILLISECOND) > 0) add(Calendar.MINUTE, 1)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        // Rounds the minute up to a multiple of ten: 8 adds 2 and 0 adds 0, while 56 adds 4 and
        // rolls over into the next hour.
        add(Calendar.MINUTE, (10 - get(Calendar.MINUTE) % 10) % 10)
    }
    private val day = NumberPicker(context)
    private val hour = NumberPicker(context)
    private val minute = NumberPicker(context)
    private var listener: ((timeMillis: Long, label: String) -> Unit)? = null

    init {
        val dayFormat = SimpleDateFormat("M月d日", Locale.CHINESE)
        // Day values 0..2 are offsets from first's day, each labelled with its date.
        fill(day, 0, 2, "") { dayFormat.format(at(it, 0, 0).time) }
        day.setOnValueChangedListener { _, _, _ -> fillHours() }
        hour.setOnValueChangedListener { _, _, _ -> fillMinutes() }
        fillHours()
    }

    fun setOnSelectListener(l: (timeMillis: Long, label: String) -> Unit): TimePicker {
        listener = l
        return this
    }

    fun show() {
        val row = LinearLayout(context)
        // Equal weights split the row into three columns; -2 is WRAP_CONTENT.
        for (p in arrayOf(day, hour, minute)) row.addView(p, LinearLayout.LayoutParams(0, -2, 1f))
        AlertDialog.Builder(context).setTitle("用车时间").setView(row)
            .setPositiveButton("确定") { _, _ ->
                val c = at(day.value, start(hour) + hour.value, (start(minute) + minute.value) * 10)
                listener?.invoke(c.timeInMillis, SimpleDateFormat("M月d日 HH:mm", Locale.CHINESE).format(c.time))
            }
            .setNegativeButton("取消", null).show()
    }

    /**
     * Clones first so that every call starts from the same base day.
     */
    private fun at(dayOffset: Int, h: Int, m: Int) = (first.clone() as Calendar).apply {
        add(Calendar.DAY_OF_MONTH, dayOffset)
        set(Calendar.HOUR_OF_DAY, h)
        set(Calendar.MINUTE, m)
    }

    private fun firstDay() = day.value == 0

    private fun fillHours() {
        // On the first day, hours start at first's hour; on the other days they start at 0.
        fill(hour, if (firstDay()) first.get(Calendar.HOUR_OF_DAY) else 0, 23, "时") { "%02d".format(it) }
        fillMinutes()
    }

    private fun fillMinutes() {
        // Minutes start at first's ten-minute slot only in the first hour of the first day: a
        // first of 14:30 gives slot 3.
        val from = if (firstDay() && start(hour) + hour.value == first.get(Calendar.HOUR_OF_DAY)) first.get(Calendar.MINUTE) / 10 else 0
        fill(minute, from, 5, "分") { "%02d".format(it * 10) }
    }

    private fun start(p: NumberPicker) = p.tag as? Int ?: 0

    /** Shows from..to on p (value 0 = from, kept in tag), keeping the chosen item when it is still offered. */
    private fun fill(p: NumberPicker, from: Int, to: Int, unit: String, label: (Int) -> String) {
        // The chosen absolute value is read while the old base is still in the tag.
        val chosen = start(p) + p.value
        p.displayedValues = null
        p.minValue = 0
        p.maxValue = to - from
        p.displayedValues = Array(to - from + 1) { label(from + it) + unit }
        // Keeps the chosen item when it is still offered, otherwise clamps it: a chosen hour of 9
        // in a window from 14 becomes value 0, which is 14.
        p.value = (chosen - from).coerceIn(0, to - from)
        // Set last, because start() above had to read the old base.
        p.tag = from
    }
}
