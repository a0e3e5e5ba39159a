/*
 * Runs the receiver's two background workers. One takes queued Actions and runs a
 * ProcessCollection for each, in turn. The other consumes the Kafka topic and writes each JSON
 * record into the Lucene index and its facet taxonomy. startConsumer and stopConsumer switch both
 * workers through the shared volatile running flag; stop interrupts the action thread, wakes the
 * Kafka consumer, waits for both threads, then closes the SendToKafka producer. Index writes are
 * committed before Kafka offsets, so a batch is marked consumed only once it is on disk.
 */
package oracle.rat.tfa.receiver;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import oracle.rat.tfa.entity.Action;
import oracle.rat.tfa.entity.Host;
import oracle.rat.tfa.util.Output;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.errors.WakeupException;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;

/**
 * The receiver's consumer: one thread runs ProcessCollection for each collection action the
 * acceptor queues, another reads the Kafka topic and indexes each record into the Lucene index
 * (r.repository/index, facets in r.repository/taxonomy).
 */
public class ManageReceiver
{
    /** Path facets of the records SendToKafka publishes. */
    static final String[] PATH_DIMS = {"file_mpath"};

    /**
     * Runs at class load, before any KafkaConsumer is built; putIfAbsent keeps a level already set
     * on the command line.
     */
    static
    {
        // the Kafka client logs through slf4j-simple; keep its start-up chatter out of the console
        System.getProperties().putIfAbsent("org.slf4j.simpleLogger.defaultLogLevel", "warn");
    }

    /**
     * Unbounded, so addAction never blocks; actions run one at a time in arrival order.
     */
    private static final BlockingQueue<Action> actions = new LinkedBlockingQueue<Action>();
    private static volatile boolean running = false;
    private static Thread actionThread;
    private static Thread indexThread;
    /**
     * Published by the index thread so stopConsumer can call wakeup on it; null before the
     * consumer opens and after it ends.
     */
    private static KafkaConsumer<String, String> consumer;

    /** Queues a collection action for the consumer. */
    public static void addAction(Action action)
    {
        actions.add(action);
    }

    /** The FacetsConfig that the indexed records need. */
    public static FacetsConfig facetsConfig()
    {
        FacetsConfig config = new FacetsConfig();
        for (String dim : PATH_DIMS)
            config.setHierarchical(dim, true);
        return config;
    }

    public static synchronized void startConsumer()
    {
        // A second start while running does nothing, so at most one pair of threads exists.
        if (running)
            return;
        running = true;
        actionThread = new Thread(ManageReceiver::processActions, "ReceiverActionConsumer");
        actionThread.start();
        indexThread = new Thread(ManageReceiver::indexRecords, "ReceiverIndexConsumer");
        indexThread.start();
        Output.printTrace("Receiver consumer started on topic " + RGlobal.kafkaTopic + " at " + RGlobal.kafkaServers, 3);
    }

    public static synchronized void stopConsumer()
    {
        if (!running)
            return;
        running = false;
        // The interrupt ends the action thread's poll; wakeup makes the consumer's blocking poll
        // throw WakeupException, which ends the index loop.
        actionThread.interrupt();
        if (consumer != null)
            consumer.wakeup();
        try
        {
            // Waits at most 30 s per thread; a thread still busy after that keeps running, and the
            // producer is closed anyway.
            actionThread.join(30000);
            indexThread.join(30000);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        SendToKafka.close();
        Output.printTrace("Receiver consumer stopped", 3);
    }

    private static void processActions()
    {
        while (running)
        {
            try
            {
                // The timed poll lets the loop recheck running every 500 ms instead of waiting
                // forever on an empty queue.
                Action action = actions.poll(500, TimeUnit.MILLISECONDS);
                if (action != null)
                    new ProcessCollection(action).run();
            }
            catch (InterruptedException e)
            {
                // An interrupt from stopConsumer ends the thread without waiting for the next flag
                // check.
                return;
            }
        }
    }

    private static void indexRecords()
    {
        Properties p = new Properties();
        p.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, RGlobal.kafkaServers);
        // One consumer group per receiver host, so each host's index gets every record of the
        // topic instead of sharing them with other hosts.
        p.put(ConsumerConfig.GROUP_ID_CONFIG, "tfar-indexer-" + new Host().getHostname().trim());
        // A group with no committed offset starts at the beginning of the topic, so a new host
        // indexes every record still kept.
        p.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        // Offsets are committed by hand after the index commits below. After a crash, records
        // whose offsets were not yet committed are read and indexed again.
        p.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
        p.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        p.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        File repo = new File(RGlobal.repository);
        // try-with-resources closes these in reverse order, so the consumer closes first and the
        // index directory last.
        try (FSDirectory indexDir = FSDirectory.open(Paths.get(repo.getPath(), "index"));
             FSDirectory taxoDir = FSDirectory.open(Paths.get(repo.getPath(), "taxonomy"));
             IndexWriter writer = new IndexWriter(indexDir, new IndexWriterConfig(new StandardAnalyzer()));
             DirectoryTaxonomyWriter taxoWriter = new DirectoryTaxonomyWriter(taxoDir);
             KafkaConsumer<String, String> c = new KafkaConsumer<String, String>(p))
        {
            JsonIndexer indexer = new JsonIndexer(writer, taxoWriter, facetsConfig());
            // Assigned before the running check: a stop that comes after this line can wake the
            // consumer, and a stop that came before is caught by the check.
            consumer = c;
            if (!running)
                return;
            c.subscribe(Collections.singletonList(RGlobal.kafkaTopic));
            while (running)
            {
                // Returns an empty batch after 500 ms without records, so running is rechecked.
                ConsumerRecords<String, String> records = c.poll(Duration.ofMillis(500));
                if (records.isEmpty())
                    continue;
                for (ConsumerRecord<String, String> r : records)
                {
                    // A record that fails to index is traced and skipped; its offset is committed
                    // with the rest of the batch, so it is not read again.
                    try
                    {
                        indexer.index_json(r.value());
                    }
                    catch (RuntimeException e)
                    {
                        Output.printTrace("Failed to index record " + r.key() + " : " + e, 1);
                    }
                }
                // The taxonomy is committed first, so the committed index never refers to facet
                // ordinals missing from the committed taxonomy.
                taxoWriter.commit();
                writer.commit();
                // Only now are the batch's offsets marked consumed for this group.
                c.commitSync();
                Output.printTrace("Indexed " + records.count() + " records", 3);
            }
        }
        catch (WakeupException e)
        {
            // stopConsumer
        }
        catch (Exception e)
        {
            Output.printTrace("Receiver index consumer failed : " + e, 1);
            e.printStackTrace();
        }
        finally
        {
            // Clears the shared reference so a later stopConsumer does not wake a closed consumer.
            consumer = null;
        }
    }
}
