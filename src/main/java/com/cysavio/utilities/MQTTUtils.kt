/*
 * Connects asynchronously as soon as an instance is built, then subscribes to one topic over the
 * connection and passes each message payload, parsed as JSON, to the callback. Connect, subscribe
 * and parse failures are logged and never thrown to the caller. With automatic reconnect and a
 * clean session, the first subscription is made from the connect listener and each reconnect
 * subscribes again in connectComplete. Call close when positions are no longer needed.
 */
package com.cysavio.utilities

import app.net.callback.JsonCallback
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject
import timber.log.Timber

/**
 * Connects to the broker that streams the riders' positions and hands every position message to
 * the callback as JSON. The broker is the `sendyy.mqtt` setting (a system property) when given.
 */
class MQTTUtils(private val callback: JsonCallback) : MqttCallbackExtended {
    /**
     * Each instance uses a generated client id and keeps its message state in memory only.
     */
    private val client = MqttAsyncClient(
        System.getProperty("sendyy.mqtt") ?: BROKER, MqttAsyncClient.generateClientId(), MemoryPersistence()
    )

    init {
        // Set before connecting, so no message or connection event arrives before the callback is
        // in place.
        client.setCallback(this)
        val options = MqttConnectOptions().apply {
            isAutomaticReconnect = true
            isCleanSession = true
        }
        try {
            client.connect(options, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    // QoS 0 delivers each position at most once and never redelivers it.
                    client.subscribe(TOPIC, 0)
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    Timber.e(exception)
                }
            })
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /** Ends the connection and frees the client's threads. */
    fun close() {
        try {
            // Paho only lets close run on a disconnected client, so the disconnect must come
            // first.
            client.disconnectForcibly()
            client.close()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun messageArrived(topic: String?, message: MqttMessage) {
        try {
            // A payload that is not a JSON object throws here, and that message is logged and
            // dropped.
            callback.onResult(JSONObject(String(message.payload)))
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun connectionLost(cause: Throwable?) {
        Timber.e(cause)
    }

    override fun deliveryComplete(token: IMqttDeliveryToken?) {}

    override fun connectComplete(reconnect: Boolean, serverURI: String?) {
        // A clean session loses its subscription on reconnect, so only reconnects subscribe again
        // here.
        if (!reconnect) return
        try {
            client.subscribe(TOPIC, 0)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    companion object {
        private const val BROKER = "tcp://mqtt.courier.example:1883"
        private const val TOPIC = "partners/location"
    }
}
