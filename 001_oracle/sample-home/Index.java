// Example: looks into the receiver's Lucene index under <home>/repository (stop the receiver before "delete").
// java -cp "001_oracle/target/*:001_oracle/target/lib/*" <home>/Index.java <home> search <field> <term>
//                                                                       <home> facet <dim> <value>
//                                                                       <home> delete <field> <term>
import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.rat.tfa.receiver.JsonIndexer;
import oracle.rat.tfa.receiver.ManageReceiver;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.DrillDownQuery;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;

/**
 * Runs one query against the Lucene index under the home's repository directory and prints how
 * many records match and the first ten of them. With mode "delete" it first removes the matching
 * records through JsonIndexer, using a writer on both the index and the taxonomy. Any mode other
 * than "facet" or "delete" is a plain term search.
 */
public class Index
{
    public static void main(String[] a) throws Exception
    {
        Path repo = Paths.get(a[0], "repository");
        // Arguments are home, mode, field or dimension, then term or value; a[2] and a[3] are read
        // in every mode.
        Query q = new TermQuery(new Term(a[2], a[3]));
        if (a[1].equals("facet"))
        {
            DrillDownQuery d = new DrillDownQuery(ManageReceiver.facetsConfig());
            d.add(a[2], a[3]);
            q = d;
        }
        if (a[1].equals("delete"))
        {
            // Both writers are closed at the end of this block, before the reader below opens on
            // the same index directory.
            try (IndexWriter w = new IndexWriter(FSDirectory.open(repo.resolve("index")), new IndexWriterConfig(new StandardAnalyzer()));
                 DirectoryTaxonomyWriter t = new DirectoryTaxonomyWriter(FSDirectory.open(repo.resolve("taxonomy"))))
            {
                new JsonIndexer(w, t, ManageReceiver.facetsConfig()).deleteIndex(q);
            }
        }
        try (DirectoryReader r = DirectoryReader.open(FSDirectory.open(repo.resolve("index"))))
        {
            IndexSearcher s = new IndexSearcher(r);
            System.out.println(s.count(q) + " record(s) for " + q);
            // Only the top ten hits are listed, while the count above covers all matches.
            for (ScoreDoc sd : s.search(q, 10).scoreDocs)
            {
                Document doc = s.doc(sd.doc);
                System.out.println("  " + doc.get("node") + " " + doc.get("filename") + " [" + doc.get("filetype") + "] " + doc.get("Contents"));
            }
        }
    }
}
