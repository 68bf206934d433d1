/*
 * Turns Intent extras into a ReallocationModel; the file-level JvmName annotation fixes the class
 * name that Java callers see.
 */
@file:JvmName("ReallocationModelKt")

package com.cysavio.model

import android.content.Intent

fun createReallocationModel(intent: Intent?): ReallocationModel {

    val notificationDescription = intent?.getStringExtra("push_description")
    val pickupName = intent?.getStringExtra("pickup_name")

    val scheduleTime = intent?.getStringExtra("schedule_time")
    val destinationName = intent?.getStringExtra("destination_name")
    val orderNumber = intent?.getStringExtra("order_no")

    // A missing extra gives 0.0, so duration and fee become null only when intent itself is null.
    val duration = intent?.getDoubleExtra("duration", 0.0)
    val fee = intent?.getDoubleExtra("fee", 0.0)
    val message = intent?.getStringExtra("message")
    // The action is built even when intent is null.
    val reschedule = ReallocationAction(duration, fee, message)

    return ReallocationModel(
        notificationDescription,
        pickupName,
        destinationName,
        orderNumber,
        scheduleTime,
        reschedule
    )
}
