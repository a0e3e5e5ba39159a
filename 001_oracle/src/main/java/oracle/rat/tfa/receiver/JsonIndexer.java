/*
 * Turns one JSON object string into a Lucene Document and adds it through the shared IndexWriter,
 * passing it first through FacetsConfig.build with the taxonomy writer so that facet fields become
 * indexable. Key-name suffixes pick the field kinds: path-facet markers split values into
 * hierarchical facets, a trailing "_f" makes a flat facet, and other keys get plain fields. Keys
 * starting with "_req_" are skipped. The key name and its flags carry from each KEY_NAME event to
 * the value event that follows it. deleteIndex removes matching documents and commits at once,
 * while index_json never commits.
 */
package oracle.rat.tfa.receiver;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.stream.JsonParser;

import oracle.rat.tfa.util.Output;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.Query;

public class JsonIndexer {
    private IndexWriter writer;
    /**
     * Used only inside index_json to turn facet fields into indexable fields; it must match the
     * config used when the facets are read.
     */
    private FacetsConfig config ;
    private DirectoryTaxonomyWriter taxoWriter= null;

    public JsonIndexer(IndexWriter writer, DirectoryTaxonomyWriter taxonomyWriter,FacetsConfig fconfig) {
        Output.printTrace("Setting up JSONIndexer",3);
        this.writer = writer;
        this.config = fconfig;
        this.taxoWriter =taxonomyWriter;
    }

    public IndexWriter getWriter() {
        return writer;
    }

    /**
     * Replaces only the index writer; the taxonomy writer and facet config passed to the
     * constructor stay in use.
     */
    public void setWriter(IndexWriter writer) {
        this.writer = writer;
    }

    public void deleteIndex(Query query)
    {
        try {
            writer.deleteDocuments(query);
            // Commits right after the delete, so the removal is durable without a later commit,
            // unlike documents added by index_json.
            writer.commit(); 
         } catch (IOException e) {
             Output.printTrace("JsonIndexer::error deleting",3);
            e.printStackTrace();
        }
    }

    public void index_json(String jsonstring)
    {
        boolean isFacet=false ,isPath = false;
        String keyName = null;
        Long longVal = null;

        JsonParser parser = Json.createParser(new StringReader(jsonstring));
        Document doc = new Document();
        try {
            while(parser.hasNext())
            {
                JsonParser.Event event = parser.next();
                switch(event)
                {
                    case START_OBJECT:
                        break;
                    case KEY_NAME:
                        keyName = parser.getString();
                        // Matched with contains, so the marker may appear anywhere in the key;
                        // only the part from the last underscore is cut off, so "dir_mpath_f" is
                        // indexed as "dir_mpath".
                        if(keyName.contains("_mpath_f") || keyName.contains("_mcluster_f") 
                        || keyName.contains("_mhftype_f") || keyName.contains("_mhhost_f")|| keyName.contains("_mcpath_f") 
                        || keyName.contains("_mepath_f") || keyName.contains("_mdash_f"))
                        {
                            isPath = true;
                            isFacet = false;
                            keyName = keyName.substring(0,keyName.lastIndexOf('_'));
                        }
                    
                        else if( keyName.endsWith("_f"))
                        {
                            // A key such as "size_f" becomes the flat facet "size".
                            isFacet = true;
                            isPath = false;
                            keyName = keyName.substring(0,keyName.lastIndexOf('_'));
                        }
                        else 
                        {
                            // Plain keys keep their full name and get no facet.
                            isFacet = false;
                            isPath = false;
                        }
                        break;
                    case VALUE_STRING:
                        String value = parser.getString();
                        // An empty string is indexed, stored and faceted as the literal text Null.
                        if ( value.isEmpty())
                            value= "Null";
                        if ( keyName.equals("Contents"))
                        {
                            // Only the exact key Contents is tokenized for full-text search; all
                            // other string values are indexed as single untokenized terms.
                            doc.add(new TextField(keyName,value, Field.Store.YES)); //full text index
                        }
                        
                        else if ( keyName.startsWith("_req_"))
                        { 
                            //do nothing for request params
                        }
                        else
                        {    
                            doc.add(new StringField(keyName, value, Field.Store.YES));
                            if (isPath)
                            {
                                List<String> arr = new ArrayList<String>();
                                // Splits a path into its directory names, dropping the empty
                                // pieces from leading or doubled slashes, so "/u01//app/log" gives
                                // the facet path u01, app, log.
                                for ( String s:value.split("/"))
                                    if(!s.isEmpty()) arr.add(s);
                                String[] dir_value = new String[arr.size()];
                                dir_value = arr.toArray(dir_value);
                                //convert value into String array of directory names
                                doc.add(new FacetField(keyName, dir_value)) ;
                            }
                            else if (isFacet)
                            {
                                doc.add(new FacetField(keyName, value)) ;
                            }
                        }
                        break;
                    case VALUE_NUMBER:
                    {
                        // Fractional numbers lose their fraction when read as a long.
                        longVal = parser.getLong();
                        if(isFacet)
                        {
                            LongPoint lp = new LongPoint(keyName,longVal);
                            NumericDocValuesField ndvf = new NumericDocValuesField(keyName, longVal);
                            StoredField st = new StoredField(keyName, longVal);
                            // The doc-values field is added only when no field with this name is
                            // in the document yet, so a repeated numeric facet key adds only
                            // another point and another stored value.
                            if (doc.getField(keyName) == null)
                                doc.add(ndvf);
                            doc.add(lp);
                            doc.add(st);
                        }
                        else
                        {
                            //don't do anything for request params
                            if ( keyName.startsWith("_req_"))
                            {
                                
                            }
                            else
                            {
                                // Numbers without the facet suffix are only searchable as points;
                                // they are neither stored nor returned with hits.
                                LongPoint lp = new LongPoint(keyName,longVal);
                                doc.add(lp);
                            }
                        }
                        break;
                    }
                    case VALUE_FALSE:
                        // Booleans and nulls are only traced and never indexed.
                        Output.printTrace("Got false for key:" + keyName,3);
                        break;
                    case VALUE_TRUE:
                        Output.printTrace("Got true for key:" + keyName,3);
                        break;
                     case VALUE_NULL:
                        Output.printTrace("Got null for key:" + keyName,3);
                        break;
                    case END_OBJECT:
                        break ;
                    // No event clears keyName, so values inside an array are indexed under the
                    // last key seen, and keys of nested objects are added to the same document.
                    case END_ARRAY:
                        break ;
                    default:
                        //do nothing
                }
            }
        }
        catch(Exception _e)
        {
            // After a parse error, the loop stops, but the fields gathered so far are still added
            // below as a partial document.
            Output.printTrace("I caught: " + _e + " for string " + jsonstring, 3);
            _e.printStackTrace();
        }
        parser.close();
        try {
            Output.printTrace("Adding document to Index - " + doc, 5);
            // build turns the facet fields into indexed fields through the taxonomy writer, so
            // both writers must be open; the document is not visible to new readers until a later
            // commit.
            writer.addDocument(config.build(taxoWriter, doc));
        } catch (IOException e) {
            Output.printTrace("Failed to add document to Index", 3);
            e.printStackTrace();
        }
        doc = null;
        parser = null;
    }
}
