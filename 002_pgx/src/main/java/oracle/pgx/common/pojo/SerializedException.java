package oracle.pgx.common.pojo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Locale;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SerializedException {

  // TODO: Introduce more distinguishable errors that better describe the cause of the exception to the user
  public enum ErrorCode {
    REJECTED(405), //thrown when an analysis can not be executed at the moment due to constraints
    BAD_REQUEST(400), //thrown when a client request contains a false or nonexisting resource
    UNSUPPORTED(501), //thrown when a feature is not supported
    INVALID_RESULT(400), //thrown when the result of an analysis can not be parsed
    INTERNAL_ENGINE_EXCEPTION(500), //thrown when the graph engine encounters an unknown exception
    /**
     * Maps to 200, so a cancellation is reported with a success status.
     */
    CANCELLED(200), //thrown when the future was canceled
    COMPILATION_ERROR(400), //thrown when a pgql query compilation fails
    MALFORMED_PROGRAM(400),
    MALFORMED_QUERY(400),
    ILLEGAL_STATE(500
    ), //thrown if a future is in an illegal state when the status polling yield no result
    NOT_FOUND(404); //thrown when an referenced resource is not found

    private final int status;

    private ErrorCode(int status) {
      this.status = status;
    }

    /**
     * Reads back the lower-case names written by toString, so "not_found" becomes NOT_FOUND. Null
     * gives null; an unknown name makes valueOf throw IllegalArgumentException.
     */
    @JsonCreator
    public static ErrorCode parse(String string) {
      if (string == null) {
        return null;
      }
      return valueOf(string.toUpperCase(Locale.ROOT));
    }

    public int getStatus() {
      return status;
    }

    /**
     * Both the JSON form and toString use the lower-case name, which parse accepts.
     */
    @JsonValue
    @Override
    public String toString() {
      return name().toLowerCase(Locale.ROOT);
    }
  }

  public final String type = "http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.4.1";

  @JsonProperty("title")
  public ErrorCode code;

  @JsonProperty("detail")
  public String message;

  public int status;

  @JsonProperty("o:errorCode")
  public String errorCode;

  public SerializedException() {
  }

  /**
   * code must not be null, since status is taken from it: NOT_FOUND sets status 404.
   */
  public SerializedException(ErrorCode code, String message, String errorCode) {
    this.code = code;
    this.message = message;
    this.status = code.getStatus();
    this.errorCode = errorCode;
  }

  /**
   * Same as above, but errorCode stays null.
   */
  public SerializedException(ErrorCode code, String message) {
    this.code = code;
    this.message = message;
    this.status = code.getStatus();
  }
}
