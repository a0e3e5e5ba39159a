package oracle.upgrade.commons.pojos;

/**
 * Space figures of a tablespace (one data or temp file), all in MB.
 */
public final class Tablespace {
    private final String name;
    private final String contents;
    private final boolean locallyManaged;
    private final String fileNameInTbs;
    private final boolean autoExtendOn;
    private final long allocated;
    private final long inUse;
    private final long maxSize;
    private final long minReqForUpgrade;

    /**
     * @param minReqForUpgrade size the tablespace needs after the upgrade
     */
    public Tablespace(String name, String contents, boolean locallyManaged, String fileNameInTbs,
                      boolean autoExtendOn, long allocated, long inUse, long maxSize, long minReqForUpgrade) {
        this.name = name;
        this.contents = contents;
        this.locallyManaged = locallyManaged;
        this.fileNameInTbs = fileNameInTbs;
        this.autoExtendOn = autoExtendOn;
        this.allocated = allocated;
        this.inUse = inUse;
        this.maxSize = maxSize;
        this.minReqForUpgrade = minReqForUpgrade;
    }

    public String getName() {
        return name;
    }

    public String getContents() {
        return contents;
    }

    public String getFileNameInTbs() {
        return fileNameInTbs;
    }

    public boolean isaFileHasAutoExtendOn() {
        return autoExtendOn;
    }

    public boolean isTempTbs() {
        return "TEMPORARY".equals(contents);
    }

    public boolean isLocallyManaged() {
        return locallyManaged;
    }

    public long getAllocatedToTbs() {
        return allocated;
    }

    public long getInUse() {
        return inUse;
    }

    /** Space the files may still grow by. */
    public long getAutoExtendAvail() {
        return autoExtendOn ? Math.max(0, maxSize - allocated) : 0;
    }

    /** Largest size the tablespace can reach: the max size with autoextend, else the allocation. */
    public long getAvailable() {
        return autoExtendOn ? maxSize : allocated;
    }

    /** Space the upgrade adds on top of what is in use. */
    public long getReqForUpgrade() {
        return Math.max(0, minReqForUpgrade - inUse);
    }

    public long getMinReqForUpgrade() {
        return minReqForUpgrade;
    }

    /** Shortfall of the available size against the minimum. */
    public long getToIncrease() {
        return Math.max(0, minReqForUpgrade - getAvailable());
    }

    public long getAddAllocForUpgrade() {
        return Math.max(0, minReqForUpgrade - allocated);
    }
}
