package oracle.pgx.common.marshalers;

import java.io.IOException;

/**
 * Turns objects of one type into the text sent over the wire and back.
 *
 * @param <T> the type of the objects
 */
public interface Marshaler<T> {

  String marshal(T object) throws IOException;

  T unmarshal(String content) throws IOException;
}
