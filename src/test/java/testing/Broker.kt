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
    lateinit var url: String

    override fun before() {
        val port = ServerSocket(0).use { it.localPort }
        server.startServer(MemoryConfig(Properties().apply {
            setProperty("host", "127.0.0.1")
            setProperty("port", port.toString())
            setProperty("websocket_port", "disabled")
            setProperty("persistence_enabled", "false")
            setProperty("allow_anonymous", "true")
            setProperty("telemetry_enabled", "false")
        }))
        url = "tcp://127.0.0.1:$port"
        System.setProperty("sendyy.mqtt", url)
    }

    override fun after() {
        System.clearProperty("sendyy.mqtt")
        server.stopServer()
    }

    /** How many clients are connected now. */
    val clients get() = server.listConnectedClients().size

    /** Publishes the text to those subscribed now (moquette keeps no retained message of QoS 0 for later subscribers). */
    fun publish(topic: String, text: String) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_MOST_ONCE)
            .payload(Unpooled.copiedBuffer(text.toByteArray())).build(), "riders")
    }
}
