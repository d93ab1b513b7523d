package com.garvoza.sdk.repository.event

/**
 * Posted when the server tells of a change of an order.
 */
class EventOrder(val orderId: Long, val status: Int)
