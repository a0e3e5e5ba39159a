/*
 * Builds the client-side Core and Control objects from a client configuration, asynchronously.
 */
package oracle.pgx.api.internal;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.admin.Control;
import oracle.pgx.config.ClientConfig;

public interface ApiProvider {
  PgxFuture<Core> createCore(ClientConfig config);

  PgxFuture<Control> createControl(ClientConfig config);
}
