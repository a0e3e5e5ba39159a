package oracle.pgx.zeppelin;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Output kept apart per thread. Paragraphs that run at the same time (pgx.maxConcurrency above 1)
 * share one shell and the streams it prints to; each paragraph reads back only what its own thread
 * wrote.
 */
final class ThreadOutput extends OutputStream {

  private final ThreadLocal<ByteArrayOutputStream> buffers =
      ThreadLocal.withInitial(ByteArrayOutputStream::new);

  /**
   * @return the calling thread's buffer
   */
  ByteArrayOutputStream current() {
    return buffers.get();
  }

  @Override
  public void write(int b) {
    buffers.get().write(b);
  }

  @Override
  public void write(byte[] b, int off, int len) {
    buffers.get().write(b, off, len);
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
