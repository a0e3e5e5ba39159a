/*
 * Maps status column text to a DBStatus by exact, case-sensitive match; null or unmatched text
 * yields CLOSED, so getStatus never returns null.
 */
package oracle.upgrade.commons.pojos;

public enum DBStatus {
	STARTED ("STARTED") , 
	MOUNTED ("MOUNTED") , 
	OPEN ("OPEN") , 
	/**
	 * Column text has a space where the name has an underscore, so matching uses columnVal, not
	 * valueOf.
	 */
	OPEN_MIGRATE ("OPEN MIGRATE"), 
	CLOSED ("CLOSED");
	
	private String columnVal;
	private DBStatus(String columnVal) { this.columnVal = columnVal; }
	public String getColumnVal() {return columnVal;}
	public static DBStatus getStatus(final String dbStatus) {
		if (dbStatus == null) return CLOSED;
		if (dbStatus.equals(STARTED.columnVal)) return STARTED;
		if (dbStatus.equals(MOUNTED.columnVal)) return MOUNTED;
		if (dbStatus.equals(OPEN.columnVal)) return OPEN;
		if (dbStatus.equals(OPEN_MIGRATE.columnVal)) return OPEN_MIGRATE;
		if (dbStatus.equals(CLOSED.columnVal)) return CLOSED;
		// Default to closed
		return CLOSED;
	}
}
