package oracle.pgx.common.pojo.admin;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.api.PoolType;

/**
 * State of one thread pool of the server.
 */
@XmlRootElement
public final class PoolInfo {
    public PoolType poolType;
    public int parallelism;
    public int activeThreads;
}
