package oracle.pgx.zeppelin;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Output kept apart per paragraph. Paragraphs that run at the same time (pgx.maxConcurrency above 1)
 * share one shell and the streams it prints to; each paragraph reads back only what its own thread
 * and the threads it starts wrote. A thread no paragraph started, such as a worker of the common
 * fork-join pool that parallel streams use, writes into the paragraph begun last.
 */
final class ThreadOutput extends OutputStream {

  private final ThreadLocal<ByteArrayOutputStream> buffers = new InheritableThreadLocal<>();
  private volatile ByteArrayOutputStream latest = new ByteArrayOutputStream();

  /**
   * Gives the calling thread, which begins a paragraph, an empty buffer that threads it starts share.
   */
  void begin() {
    latest = new ByteArrayOutputStream();
    buffers.set(latest);
  }

  /**
   * @return the buffer the calling thread writes into
   */
  ByteArrayOutputStream current() {
    ByteArrayOutputStream own = buffers.get();
    return own != null ? own : latest;
  }

  @Override
  public void write(int b) {
    current().write(b);
  }

  @Override
  public void write(byte[] b, int off, int len) {
    current().write(b, off, len);
  }

  /**
   * @return a writer that holds nothing back, so each write lands in the buffer of the thread that
   *         made it
   */
  PrintWriter printWriter() {
    return new PrintWriter(new Writer() {
      @Override
      public void write(char[] cbuf, int off, int len) {
        byte[] bytes = new String(cbuf, off, len).getBytes(StandardCharsets.UTF_8);
        ThreadOutput.this.write(bytes, 0, bytes.length);
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    }, true);
  }
}
