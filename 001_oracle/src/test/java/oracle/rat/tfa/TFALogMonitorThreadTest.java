/*
 * Tests TFALogMonitorThread.rotate with a 10-byte size limit and a 2-copy count limit. The same
 * file is rewritten four times and rotated after each write. Files over the limit move to .1, the
 * older .1 moves to .2, and nothing goes past .2.
 */
package oracle.rat.tfa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import oracle.rat.tfa.analysis.Globals.Global;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TFALogMonitorThreadTest
{
    @Test
    void rotationKeepsMaxLogCountCopies(@TempDir Path dir) throws Exception
    {
        // The limits are static globals, so their values are saved here and restored in finally.
        int size = Global.getMaxLogSize(), count = Global.getMaxLogCount();
        Global.setMaxLogSize(10);
        Global.setMaxLogCount(2);
        try
        {
            String log = dir.resolve("t.trc").toString();
            // The expected result: the 11-byte texts each rotate. "first" goes to .1, then to .2,
            // and is then dropped when "third" arrives. "short" is 5 bytes, under 10, so it stays
            // in t.trc.
            for (String text : new String[] {"first log!!", "second log!", "third log!!", "short"})
            {
                Files.write(dir.resolve("t.trc"), text.getBytes());
                TFALogMonitorThread.rotate(log);
            }
            assertEquals("short", new String(Files.readAllBytes(dir.resolve("t.trc"))));
            assertEquals("third log!!", new String(Files.readAllBytes(dir.resolve("t.trc.1"))));
            assertEquals("second log!", new String(Files.readAllBytes(dir.resolve("t.trc.2"))));
            assertFalse(Files.exists(dir.resolve("t.trc.3")));
        }
        finally
        {
            Global.setMaxLogSize(size);
            Global.setMaxLogCount(count);
        }
    }
}
