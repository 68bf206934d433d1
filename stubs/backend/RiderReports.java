// Stand-in for the riders' devices: they report their positions to the MQTT broker the app listens to (topic
// partners/location), one report at a time, as devices do at their own moments (the app keeps only the newest of
// reports that reach it together). BackendServer.publishTo starts them.
package backend;

import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

final class RiderReports {
    private static final String TOPIC = "partners/location";

    private final MqttAsyncClient client;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "rider reports");
        t.setDaemon(true);
        return t;
    });

    /** Connects to the broker, then runs next every 100 ms (the next rider's report). */
    RiderReports(String brokerUrl, Runnable next) throws MqttException {
        client = new MqttAsyncClient(brokerUrl, MqttAsyncClient.generateClientId(), new MemoryPersistence());
        client.connect().waitForCompletion(10000);
        timer.scheduleWithFixedDelay(next, 100, 100, TimeUnit.MILLISECONDS);
    }

    void send(JsonObject position) {
        try {
            client.publish(TOPIC, position.toString().getBytes(StandardCharsets.UTF_8), 0, false);
        } catch (MqttException e) {
            // the broker is gone: the report is lost, as a device's would be
        }
    }

    void stop() {
        timer.shutdownNow();
        try {
            client.disconnectForcibly(0, 1000);
            client.close();
        } catch (MqttException e) {
            // already disconnected
        }
    }
}
