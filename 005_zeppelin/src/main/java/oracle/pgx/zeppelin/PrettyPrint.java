package oracle.pgx.zeppelin;

import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Just turns messages into pretty html for feedback to users,
 * especially quality HTML exception traces.
 *
 */
public class PrettyPrint {

  private static final Logger LOG = LoggerFactory.getLogger(PrettyPrint.class);
  /**
   * UNIX_LINES makes only '\n' end a line. With DOTALL and MULTILINE, a whole message matches when
   * any of its lines ends in one or more carets, e.g. "foo bar\n    ^^^".
   */
  private static final String UNDERLINING_REGEX_PATTERN = "^.*?(\\^+)$.*";
  private static final Pattern UNDERLINING_REGEX = Pattern.compile(UNDERLINING_REGEX_PATTERN,
      Pattern.UNIX_LINES | Pattern.MULTILINE | Pattern.DOTALL);

  private static <T> T applyToExceptionOrCause(Throwable e, Function<Throwable, T> fun) {
      if (e instanceof ExecutionException) {
          return fun.apply(e.getCause());
      }
      return fun.apply(e);
  }

  /**
   * Take a string, possibly composed of multiple lines,
   * and replace each instance of it in which a line contains
   * carets underlining a segment of the other line with
   * html that will color that segment and inject proper breaks.
   *
   * @param message the message to transform
   *
   * @return the message transformed
   */
  public static String htmlizeUnderlining(String message) {
    LOG.debug("matching '{}' against pattern '{}'", message, UNDERLINING_REGEX_PATTERN);
    // A null message does not match and falls through to escapeHtml, which returns null.
    boolean matches = message != null && UNDERLINING_REGEX.matcher(message).matches();
    LOG.debug("matches? {}", matches);
    if (!matches) {
      return escapeHtml(message);
    }
    String[] lines = message.split("\n");
    StringBuilder sb = new StringBuilder();
    int prevLineStart = 0;
    String prevLine = "";
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i];
      Matcher m = UNDERLINING_REGEX.matcher(line);
      // A caret line is not output itself. Its caret columns are mapped onto the escaped text of
      // the line above, which then gets wrapped in a highlight span.
      if (m.find()) {
        int startOffset = prevLineStart + escapedLength(prevLine, m.start(1));
        int endOffset = prevLineStart + escapedLength(prevLine, m.end(1));
        boolean endInserted = false;
        if (isValidOffset(endOffset, sb)) {
          // The closing tag goes in first because it lies after the start offset; inserting it
          // first leaves the start offset valid.
          sb.insert(endOffset, "</span>");
          endInserted = true;
        }
        if (endInserted && isValidOffset(startOffset, sb)) {
          sb.insert(startOffset,
              "<span style=\"color:red;font-weight:bold;text-decoration:underline\">");
        }
        prevLineStart = sb.length();
        // Clearing prevLine makes a second caret line in a row map onto an empty line.
        prevLine = "";
      } else {
        prevLineStart = sb.length();
        prevLine = line;
        sb.append(escapeHtml(line));
        // No break after the last line; a break already appended before a caret line stays in
        // place.
        if (i != lines.length - 1) {
          sb.append("<br/>");
        }
      }
    }
    String html = sb.toString();
    LOG.debug("replaced:\n{}", html);
    return html;
  }

  public static boolean isValidOffset(int offset, StringBuilder sb) {
    return offset >= 0 && offset <= sb.length();
  }

  /**
   * Converts a raw column into a column within the escaped text; columns past the line's end count
   * one for one. E.g. "a&b" at column 2 gives "a&amp;", length 6.
   */
  private static int escapedLength(String line, int rawOffset) {
    int n = Math.max(0, Math.min(rawOffset, line.length()));
    return escapeHtml(line.substring(0, n)).length() + (rawOffset - n);
  }

  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (char c : text.toCharArray()) {
      switch (c) {
        case '&':
          sb.append("&amp;");
          break;
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        case '\'':
          sb.append("&#39;");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * De-obfuscate a Java Exception. The output
   * is minimal with good color-encoded structure and complexity management via
   * summarizability, so it shows a cause-chain of individually un-summarizable
   * stack traces in a flat list of collapsed HTML elements for easy viewing
   * without overloading the interface.
   *
   * @param e a throwable
   * @return styled and encoded HTML for rendering in Zeppelin
   */
  public static String print(Throwable e) {
    StringBuilder sb = new StringBuilder("<details ng-non-bindable><summary");
    sb.append(" style='cursor: pointer; cursor: hand;'>");
    String exName = applyToExceptionOrCause(e, t -> t.getClass().getSimpleName());
    String msg = applyToExceptionOrCause(e, Throwable::getMessage);
    sb.append(" &nbsp;<em><strong>").append(escapeHtml(exName)).append(":</strong></em> ")
      .append(htmlizeUnderlining(msg))
      .append(" <em><span style='color: #9A9A9A;'>").append(" &mdash; click for stack trace</span></em>\n");
    sb.append("</summary>");
    sb.append("<div style='margin-top:1em; color: #AC0000;'>");
    // One block per throwable, outermost first, following getCause() to the end.
    do {
      sb.append("<div style='margin-left: 3.75em; font-size: 0.9em; letter-spacing: 0.05em;'>")
        .append(escapeHtml(e.getClass().getName())).append(" <strong>")
        .append(htmlizeUnderlining(e.getMessage()))
        .append("</strong>\n");
      sb.append("<div style='margin-left: 3em;'>");
      for (StackTraceElement el: e.getStackTrace()) {
        String cn = el.getClassName();
        if (cn == null || cn.trim().isEmpty()) {
          cn = "at";
        } else {
          String rawCn = cn;
          cn = escapeHtml(rawCn);
          // The name is split at the last '$', else the last '.', e.g. "a.b.C$D" shows as "a.b.C"
          // and "D". No split is made when the separator is the first or last character.
          int ix = rawCn.lastIndexOf('$');
          if (ix == -1) {
            ix = rawCn.lastIndexOf('.');
          }
          if (ix > 0 && (ix < (rawCn.length() - 1))) {
            String pkg = escapeHtml(rawCn.substring(0, ix));
            String clazz = escapeHtml(rawCn.substring(ix + 1));
            cn = "<span style='color: #AC8888'>" + pkg + "</span>.<span style='color: black'>" + clazz + "</span>";
          }
        }
        sb.append(cn).append('.')
          .append("<strong><span style='color: #AA0000'>")
          .append(escapeHtml(el.getMethodName())).append("</span></strong> ");
        // File and line are shown only when a line number is known and the method is not native.
        if (!el.isNativeMethod() && el.getLineNumber() >= 0) {
          sb.append("<span style='color: #CACACA;'>")
          .append(" (").append(escapeHtml(el.getFileName())).append(" : ")
          .append(el.getLineNumber()).append(")</span>");
        }
        sb.append("<br>\n");
      }
      sb.append("</div>");
      if (e.getCause() != null) {
        sb.append("<i>caused by</i>");
      }
      sb.append("</div>");
    } while ((e = e.getCause()) != null);
    sb.append("</div></details>");
    return sb.toString();
  }

  public static String cancellationMessage(AtomicBoolean cancelled, long duration) {
    Duration dur = Duration.ofMillis(duration);
    // Milliseconds are truncated and minutes are omitted under one minute, e.g. 125000 ms gives "2
    // minutes, 5 seconds."
    String durationString = (dur.toMinutes() > 0 ? (dur.toMinutes() + " minutes, ") : "") +
        (dur.getSeconds() % 60) + " seconds.";
    String inner = cancelled.get()
        ? ("Command cancelled after " + durationString)
        : ("Command timed out after " + durationString); 
    String label = cancelled.get() ? "Cancelled" : "Timeout";
    String glyphType = cancelled.get() ? "fa fa-ban" : "fa fa-clock-o";
    // Cancellation uses the info style, a timeout the warning style.
    String alertType = cancelled.get() ? "alert-info" : "alert-warning";
    return new StringBuilder()
      .append("<div class=\"alert ").append(alertType).append("\"><i style='padding-left: 2.4em;' ")
      .append("class=\"").append(glyphType).append("\" aria-hidden=\"true\"></i> ")
      .append("&nbsp;<em><strong>").append(label).append(":</strong></em> ")
      .append(inner)
      .append("</div>")
      .toString();
  }

  /**
   * Walks a message string and replaces characters with HTML escape 
   * codes for the benefit of rendering them sensibly and safely in
   * a context where they will be rendered as Proper HTML.
   * 
   * @param msg a message
   * @return the message safely escaped for display as HTML
   */
  public static String escape(String msg) {
    StringBuilder sb = new StringBuilder("<div ")
      .append("style='color: #306633; padding-left: 1em; border-left: 4px solid #CCFFCC; ")
      .append("margin: 7px 0px 2px; font-size: 0.95em; letter-spacing: 0.05em;'><p>");
    // Use to track if there were adjacent newlines, to make paragraphs for blank lines and control breaks
    int newlineCount = 0;
    // Used to alternate fancy double quotes if they occur within a text block
    int quoteCount = 0;
    for (char c: msg.toCharArray()) {
      switch (c) {
        // slashes are used in close-tags, and can be used to terminate HTML
        // in unquoted attributes
        case '/':
          sb.append("&#x2F;"); 
          break;
        case '<':
          sb.append("&lt;"); 
          break;
        case '>':
          sb.append("&gt;"); 
          break;
        case '&':
          sb.append("&amp;"); 
          break;
        case '"':
          // This block just switches from opening ldquo to closing rdquo just for the purposes of
          // making HTML that's graceful to read
          sb.append((quoteCount % 2 == 0) ? "&ldquo;" : "&rdquo;");
          quoteCount++;
          break;
        case '\'':
          sb.append("&rsquo;");
          break;
        case '\t':
          sb.append("&nbsp;&nbsp;&nbsp;&nbsp;");
          break;
        case '\n':
          // This block surrounds the text in <p> breaks nicely for human readability and control legibility purpose
          switch (newlineCount) {
          case 0:
            sb.append("<br>\n");
            break;
          case 1:
            // On a second newline in a row, the "<br>\n" just added (5 characters) is replaced
            // with a paragraph break; a third or later newline adds nothing. E.g. "a\n\n\nb" gives
            // "a</p><p>\nb".
            sb.setLength(sb.length() - 5);
            sb.append("</p><p>\n");
            break;
          default:
            break;
          }
          newlineCount++;
          break;
        default:
          sb.append(c);
      }
      // Any other character, including '\r', resets the newline run.
      if (c != '\n') {
        newlineCount = 0;
      }
    }
    return sb.append("</p></div>").toString();
  }

}
