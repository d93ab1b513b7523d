/*
 * Turns push messages into EventBus events by title. For "order", the JSON content gives an
 * EventOrder built from order_id and status. For "employee", Gson parses the content into
 * EventEmployee.Info. Any other title is ignored.
 */
package com.garvoza.service.main.push

import android.content.Context
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.garvoza.sdk.repository.event.EventEmployee
import com.garvoza.sdk.repository.event.EventOrder
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.greenrobot.eventbus.EventBus

/**
 * Turns the server's push messages into events: "order" when an order changed, "employee" with
 * the driver's position.
 */
class PushReceiver : MessageReceiver() {

    override fun onMessage(context: Context, message: CPushMessage) {
        when (message.title) {
            "order" -> JsonParser.parseString(message.content).asJsonObject.let {
                // The content must be a JSON object holding order_id as a number and status as an
                // int.
                EventBus.getDefault().post(EventOrder(it["order_id"].asLong, it["status"].asInt))
            }
            "employee" -> EventBus.getDefault().post(EventEmployee(Gson().fromJson(message.content, EventEmployee.Info::class.java)))
        }
    }
}
