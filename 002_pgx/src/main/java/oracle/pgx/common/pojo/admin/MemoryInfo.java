package oracle.pgx.common.pojo.admin;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Memory use of the server, in megabytes.
 */
@XmlRootElement
public final class MemoryInfo {
    public long totalMemoryMb;
    public long usedMemoryMb;
    public long freeMemoryMb;
}
