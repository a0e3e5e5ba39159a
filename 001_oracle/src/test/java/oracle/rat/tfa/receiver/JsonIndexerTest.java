/*
 * Indexes JSON records with JsonIndexer into in-memory Lucene directories and counts the matching
 * documents. As the queries on node and sizes show, a key ending in _f is indexed both as a facet
 * and as a searchable field under its name without the suffix. deleteIndex removes the documents
 * that match a query. JUnit creates a new instance for each test, so each starts with an empty
 * directory.
 */
package oracle.rat.tfa.receiver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.facet.DrillDownQuery;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.junit.jupiter.api.Test;

class JsonIndexerTest
{
    private final ByteBuffersDirectory dir = new ByteBuffersDirectory();

    /**
     * Opens a new reader each time, so it only sees documents that were committed.
     */
    private int count(Query q) throws Exception
    {
        try (DirectoryReader r = DirectoryReader.open(dir))
        {
            return new IndexSearcher(r).count(q);
        }
    }

    @Test
    void deleteIndexRemovesTheMatchingRecords() throws Exception
    {
        // This is the same facet config the receiver uses, which ReceiverJobsTest also uses for
        // its drill-down.
        FacetsConfig config = ManageReceiver.facetsConfig();
        try (IndexWriter w = new IndexWriter(dir, new IndexWriterConfig(new StandardAnalyzer()));
             DirectoryTaxonomyWriter t = new DirectoryTaxonomyWriter(new ByteBuffersDirectory()))
        {
            JsonIndexer indexer = new JsonIndexer(w, t, config);
            indexer.index_json("{\"node_f\":\"n1\",\"file_mpath_f\":\"/u01/a.log\",\"Contents\":\"disk full\",\"chunkid\":1}");
            indexer.index_json("{\"node_f\":\"n2\",\"file_mpath_f\":\"/u01/b.log\",\"Contents\":\"disk ok\",\"size_f\":7}");
            w.commit();
            DrillDownQuery path = new DrillDownQuery(config);
            // Drilling down on the first path part u01 matches both /u01/a.log and /u01/b.log, so
            // the path facet is split on "/".
            path.add("file_mpath", "u01");
            assertEquals(2, count(path));
            assertEquals(2, count(new TermQuery(new Term("Contents", "disk"))));

            // No commit follows this call, yet count only sees committed data, so deleteIndex must
            // commit on its own for these counts to hold.
            indexer.deleteIndex(new TermQuery(new Term("node", "n1")));
            assertEquals(0, count(new TermQuery(new Term("Contents", "full"))));
            // Only the n2 record is left: "disk" still has one hit and "full" has none.
            assertEquals(1, count(new TermQuery(new Term("Contents", "disk"))));
        }
    }

    @Test
    void onlyAnEndingFMarksAFacetAndEachNumberOfAFacetArrayIsKept() throws Exception
    {
        FacetsConfig config = ManageReceiver.facetsConfig();
        try (IndexWriter w = new IndexWriter(dir, new IndexWriterConfig(new StandardAnalyzer()));
             DirectoryTaxonomyWriter t = new DirectoryTaxonomyWriter(new ByteBuffersDirectory()))
        {
            JsonIndexer indexer = new JsonIndexer(w, t, config);
            // log_format has _f inside it but not at the end, so it stays a plain field under its
            // full name. Each number of sizes_f becomes a LongPoint on sizes, so an exact query
            // for 9 finds the record.
            indexer.index_json("{\"node_f\":\"n3\",\"log_format\":\"text\",\"sizes_f\":[7,9]}");
            w.commit();
            assertEquals(1, count(new TermQuery(new Term("node", "n3"))));
            assertEquals(1, count(new TermQuery(new Term("log_format", "text"))));
            assertEquals(1, count(LongPoint.newExactQuery("sizes", 9)));
        }
    }
}
