package oracle.rat.tfa.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.rat.tfa.entity.FileEntity;
import oracle.rat.tfa.util.Output;
import oracle.rat.tfa.util.Properties;

/**
 * Access to the tracked-file entities of a collector node. They are kept in a plain file, one
 * entity per line: path~type~component~instance~database; a relative path is taken from the home
 * (Properties.tfaHome), lines starting with # are skipped.
 */
public class DataAccessor
{
    /** The entity file; FileMonitor15 points it at collector/fileentities.txt in its home. */
    public static String fileEntityFile;

    private static Map<String, FileEntity> loaded = Collections.emptyMap();
    private static long loadedStamp = -1;

    public static class FileEntityDA
    {
        /** Entities by canonical path. */
        public Map<String, FileEntity> pIdx;

        public FileEntityDA()
        {
            pIdx = load();
        }
    }

    /**
     * Reads the entity file again whenever it has changed, so entities added while the watcher
     * runs are found.
     */
    private static synchronized Map<String, FileEntity> load()
    {
        if (fileEntityFile == null)
            return loaded;
        File f = new File(fileEntityFile);
        long stamp = f.exists() ? f.lastModified() + f.length() : 0;
        if (stamp == loadedStamp)
            return loaded;
        Map<String, FileEntity> map = new HashMap<String, FileEntity>();
        if (f.exists())
        {
            try (BufferedReader br = new BufferedReader(new FileReader(f)))
            {
                String line;
                while ((line = br.readLine()) != null)
                {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#"))
                        continue;
                    String[] v = line.split("~", -1);
                    File file = new File(v[0]);
                    String path = (file.isAbsolute() ? file : new File(Properties.tfaHome, v[0])).getCanonicalPath();
                    map.put(path, new FileEntity(field(v, 1), field(v, 2), field(v, 3), field(v, 4)));
                }
            }
            catch (IOException e)
            {
                Output.printTrace("Failed to read file entities from " + f + " : " + e.getMessage(), 1);
            }
        }
        loaded = map;
        loadedStamp = stamp;
        return loaded;
    }

    private static String field(String[] v, int i)
    {
        return i < v.length ? v[i] : null;
    }
}
