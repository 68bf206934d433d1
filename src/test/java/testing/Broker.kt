package testing

import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.netty.buffer.Unpooled
import io.netty.handler.codec.mqtt.MqttMessageBuilders
import io.netty.handler.codec.mqtt.MqttQoS
import org.junit.rules.ExternalResource
import java.net.ServerSocket
import java.util.Properties

/**
 * An MQTT broker on 127.0.0.1 for one test (the riders' positions), reached by the app through the
 * `sendyy.mqtt` setting.
 */
class BrokerRule : ExternalResource() {
    private val server = Server()

    override fun before() {
        val port = ServerSocket(0).use { it.localPort }
        server.startServer(MemoryConfig(Properties().apply {
            setProperty("host", "127.0.0.1")
            setProperty("port", port.toString())
            setProperty("websocket_port", "disabled")
            setProperty("persistence_enabled", "false")
            setProperty("allow_anonymous", "true")
        }))
        System.setProperty("sendyy.mqtt", "tcp://127.0.0.1:$port")
    }

    override fun after() {
        System.clearProperty("sendyy.mqtt")
        server.stopServer()
    }

    /** Publishes the JSON as a rider's device does; retained, so a subscriber that comes later gets it too. */
    fun publish(topic: String, json: String) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_MOST_ONCE).retained(true)
            .payload(Unpooled.copiedBuffer(json.toByteArray())).build(), "riders")
    }
}
