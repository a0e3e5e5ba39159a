/*
 * Request body choosing a pool type and a parallelism value.
 */
package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.api.PoolType;

@XmlRootElement
public class PoolRequest extends UnsafeHttpMethodRequest {

  public PoolType poolType;

  public int parallelism;
}
