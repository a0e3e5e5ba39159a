package oracle.rat.tfa.receiver;

import java.util.Properties;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

import oracle.rat.tfa.util.Output;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * Publishes each received record to the Kafka topic RGlobal.kafkaTopic on RGlobal.kafkaServers, as
 * one flat JSON object keyed "node:file". The key names follow JsonIndexer's rules: "_f" marks a
 * facet, "_mpath_f" a path facet, "Contents" the full text.
 */
public class SendToKafka
{
    static
    {
        // the Kafka client logs through slf4j-simple; keep its start-up chatter out of the console
        System.getProperties().putIfAbsent("org.slf4j.simpleLogger.defaultLogLevel", "warn");
    }

    private static Producer<String, String> producer;

    /**
     * @param fileType type~component~instance~database~cluster[~prefix]
     */
    public static void send(String node, String fileName, String msg, long currentOffset, long prevOffset, long chunkId, long chunkSize,
                            String tfarFile, String fileType, String firstTime, String lastTime, String lastModified, String fileSize)
    {
        JsonObjectBuilder b = Json.createObjectBuilder();
        b.add("node_f", text(node));
        b.add("file_mpath_f", text(fileName));
        b.add("filename", text(fileName));
        b.add("Contents", text(msg));
        b.add("currentoffset", currentOffset);
        b.add("prevoffset", prevOffset);
        b.add("chunkid", chunkId);
        b.add("chunksize", chunkSize);
        b.add("tfarfile", tfarFile == null ? "NONE" : tfarFile);
        String[] names = {"filetype_f", "component_f", "instance_f", "database_f", "cluster_f", "prefix_f"};
        String[] parts = text(fileType).split("~", -1);
        for (int i = 0; i < names.length && i < parts.length; i++)
            b.add(names[i], parts[i]);
        b.add("firsttime", text(firstTime));
        b.add("lasttime", text(lastTime));
        b.add("lastmodified", text(lastModified));
        b.add("filesize", text(fileSize));
        String json = b.build().toString();
        try
        {
            getProducer().send(new ProducerRecord<String, String>(RGlobal.kafkaTopic, node + ":" + fileName, json));
            Output.printTrace("SendToKafka: sent " + node + ":" + fileName + " to " + RGlobal.kafkaTopic, 4);
        }
        catch (Exception e)
        {
            Output.printTrace("SendToKafka: failed to send " + node + ":" + fileName + " : " + e, 1);
        }
    }

    /** Sends what is buffered and closes the producer; the next send opens a new one. */
    public static synchronized void close()
    {
        if (producer != null)
        {
            producer.close();
            producer = null;
        }
    }

    private static synchronized Producer<String, String> getProducer()
    {
        if (producer == null)
        {
            Properties p = new Properties();
            p.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, RGlobal.kafkaServers);
            p.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
            p.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
            p.put(ProducerConfig.MAX_BLOCK_MS_CONFIG, "10000");
            producer = new KafkaProducer<String, String>(p);
        }
        return producer;
    }

    private static String text(String s)
    {
        return s == null ? "" : s;
    }
}
