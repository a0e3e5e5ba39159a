/*
 * Carries exceptions across JSON as an error code plus a message and rebuilds them on the
 * receiving side. marshal classifies the throwable with getErrorCode, wraps the code and message
 * in a SerializedException and writes it with the shared object mapper. unmarshal reads a
 * SerializedException back and passes its code and message to toUnserializedException, which
 * creates a new exception of the class matching the code. Only the code and message reach the
 * rebuilt exception, so a NumberFormatException, for example, comes back as a plain
 * IllegalArgumentException.
 */
package oracle.pgx.common.marshalers;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.RejectedExecutionException;

import oracle.pgx.api.CompileException;
import oracle.pgx.api.MalformedProgramException;
import oracle.pgx.api.MalformedQueryException;
import oracle.pgx.api.internal.ProxyException;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.RemoteException;
import oracle.pgx.common.pojo.SerializedException;
import oracle.pgx.common.util.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marshaler for Exceptions. Throwables are marshaled as a {@link SerializedException} carrying an error code and the
 * exception message; unmarshaling recreates an exception of the type matching the error code.
 */
public class ExceptionMarshaler implements Marshaler<Throwable> {

    /**
     * Used only to trace the code and message of each rebuilt exception at debug level.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ExceptionMarshaler.class);

    private static SerializedException toSerializedException(Throwable t) {
        SerializedException se;
        // A null throwable gives a null message and, since no instanceof test matches null, the
        // INTERNAL_ENGINE_EXCEPTION code.
        String message = t == null ? null : t.getMessage();
        // For a RemoteException the code comes from its cause, while the message is the wrapper's
        // own and its getCode() value is kept as a third value. A RemoteException with no cause
        // gets INTERNAL_ENGINE_EXCEPTION.
        if (t instanceof RemoteException) {
            SerializedException.ErrorCode code = getErrorCode(t.getCause());
            se = new SerializedException(code, message, ((RemoteException) t).getCode());
        } else {
            SerializedException.ErrorCode code = getErrorCode(t);
            se = new SerializedException(code, message);
        }
        return se;
    }

    // gives for a given exception its corresponding error code
    public static SerializedException.ErrorCode getErrorCode(Throwable t) {
        // The tests run in order and the first match wins, so subclasses take their supertype's
        // code: a NumberFormatException, being an IllegalArgumentException, maps to BAD_REQUEST.
        // Anything unmatched, including null, falls through to INTERNAL_ENGINE_EXCEPTION.
        if (t instanceof IllegalArgumentException) {
            return SerializedException.ErrorCode.BAD_REQUEST;
        } else if (t instanceof RejectedExecutionException) {
            return SerializedException.ErrorCode.REJECTED;
        } else if (t instanceof CancellationException) {
            return SerializedException.ErrorCode.CANCELLED;
        } else if (t instanceof UnsupportedOperationException) {
            return SerializedException.ErrorCode.UNSUPPORTED;
        } else if (t instanceof ProxyException) {
            return SerializedException.ErrorCode.INVALID_RESULT;
        } else if (t instanceof CompileException) {
            return SerializedException.ErrorCode.COMPILATION_ERROR;
        } else if (t instanceof MalformedQueryException) {
            return SerializedException.ErrorCode.MALFORMED_QUERY;
        } else if (t instanceof MalformedProgramException) {
            return SerializedException.ErrorCode.MALFORMED_PROGRAM;
        } else if (t instanceof IllegalStateException) {
            return SerializedException.ErrorCode.ILLEGAL_STATE;
        } else if (t instanceof NotFoundException) {
            return SerializedException.ErrorCode.NOT_FOUND;
        } else {
            return SerializedException.ErrorCode.INTERNAL_ENGINE_EXCEPTION;
        }
    }

    public static Throwable toUnserializedException(SerializedException.ErrorCode code, String message) {
        Throwable t;
        LOG.debug("code: {}, message: {}", code, message);
        // Switching on a null code throws NullPointerException, so the code must be set. Each
        // listed code yields the matching exception class carrying the message; for example,
        // MALFORMED_QUERY with "x" gives new MalformedQueryException("x").
        switch (code) {
        case BAD_REQUEST:
            t = new IllegalArgumentException(message);
            break;
        case REJECTED:
            t = new RejectedExecutionException(message);
            break;
        case CANCELLED:
            t = new CancellationException(message);
            break;
        case UNSUPPORTED:
            t = new UnsupportedOperationException(message);
            break;
        case INVALID_RESULT:
            t = new ProxyException(message);
            break;
        case COMPILATION_ERROR:
            t = new CompileException(message);
            break;
        case MALFORMED_QUERY:
            t = new MalformedQueryException(message);
            break;
        case MALFORMED_PROGRAM:
            t = new MalformedProgramException(message);
            break;
        case NOT_FOUND:
            t = new NotFoundException(message);
            break;
        case ILLEGAL_STATE:
            t = new IllegalStateException(message);
            break;
        // INTERNAL_ENGINE_EXCEPTION and any other code not listed above become a plain Exception.
        default:
            t = new Exception(message);
            break;
        }
        return t;
    }

    @Override
    public String marshal(Throwable t) throws IOException {
        SerializedException se = toSerializedException(t);
        return JsonUtil.OBJECT_MAPPER.writeValueAsString(se);
    }

    @Override
    public Throwable unmarshal(String content) throws IOException {
        SerializedException se = JsonUtil.OBJECT_MAPPER.readValue(content, SerializedException.class);
        // Only the code and message are used here, so the extra RemoteException code that marshal
        // writes is not restored.
        return toUnserializedException(se.code, se.message);
    }
}
