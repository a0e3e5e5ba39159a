/*
 * Collects upgrade settings through setters that each return this for chaining and normalizes
 * them. build then passes the builder to the UpgradeConfig constructor, which reads every value
 * back through the getters. dbName, sid, dbVersion and compatible are fixed by the constructor;
 * everything else has a default and can be set in any order. Path-like strings go through clean,
 * yes/no options become true only for "yes" ignoring case and surrounding spaces, and pdbs both
 * splits the PDB list and switches on the inclusion flag.
 */
package oracle.upgrade.commons.pojos;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builder design pattern for the POJO UgradeConfig
 */

public class UpgradeConfigBuilder {

   /**
    * Trimmed and uppercased by the constructor; final, so it cannot change after the builder is
    * made.
    */
   private final String dbName;
   /**
    * Cleaned once in the constructor and reused by logDir for the log subdirectory.
    */
   private final String sid;
   private final String dbVersion;
   private final String compatible;
   private boolean isCdb=false;
   /**
    * "*" is only the text default: the name list stays empty and inclusionList false until pdbs is
    * called.
    */
   private String pdbs="*";
   private String startTime=null;
   private String sourceHome=null;
   private String targetHome=null;
   private String sourceBase=null;
   private String targetBase=null;
   /**
    * Working directory of the JVM, without the sid subdirectory that the logDir setter appends.
    */
   private String logDir = System.getProperty("user.dir");
   private String upgradeNode = null;
   private String sourceTnsAdminDir = null;
   private String targetTnsAdminDir = null;
   private String globalDelDuringUpgradePFile = null;
   private String globalAddDuringUpgradePFile = null;
   private String localDelDuringUpgradePFile =null;
   private String localAddDuringUpgradePFile = null;
   private String globalDelAfterUpgradePFile = null;
   private String globalAddAfterUpgradePFile = null;
   private boolean globalUpgradeXML = false;
   private String localDelAfterUpgradePFile =null;
   private String localAddAfterUpgradePFile = null;
   private String checkListFile = null;
   private boolean runUtlrp = false;
   private boolean runTimeZoneUpg = false;
   private String targetVersion = null;
   private String instanceName = null;
   private String customEnv = null;
   private UserAction beforeAction = null;
   private UserAction afterAction = null;
   private boolean removeUnderscoreParameters=false;
	private boolean restoration=false;
	/**
	 * No default here, so getDbEdition returns null unless dbEdition was called.
	 */
	private DbEdition dbEdition;
	private boolean dropGRPAfterUpgrade=false;
	private String targetCdb;
	private boolean ncdb20=false; 
	/**
	 * Empty rather than null so UpgradeConfig.isContainerPDB can loop over it without a null
	 * check.
	 */
	private List<String> pdbNamesList=new ArrayList<String>();
	private boolean inclusionList=false;
	
	public UpgradeConfigBuilder(final String dbName, final String sid,
			final String dbVersion,final String compatible, DeployMode deployMode) {
      // Name is trimmed and uppercased, so " orcl " becomes "ORCL"; null stays null. dbVersion and
      // compatible are kept exactly as given.
      this.dbName = dbName==null?null:dbName.trim().toUpperCase();
      this.sid = clean(sid);
      this.dbVersion = dbVersion;
      this.compatible = compatible;
	}

	public UpgradeConfigBuilder isCDB(final String isCdb) {
	   // " YES " and "yes" give true; null, "y", "true" or anything else give false, and the same
	   // rule holds for every other yes/no setter.
	   this.isCdb = isCdb!=null&&isCdb.trim().equalsIgnoreCase("yes");   
      return this;
   }

	public UpgradeConfigBuilder isRemoveUnderscoreParameters(final String option) {
		this.removeUnderscoreParameters = option!=null&&option.trim().equalsIgnoreCase("yes");
		return this;
	}
	
	public UpgradeConfigBuilder isRestoration(final String option) {
		this.restoration= option!=null&&option.trim().equalsIgnoreCase("yes");
		return this;
	}
	public UpgradeConfigBuilder pdbs(final String pdbs) {
		// A null argument leaves the "*" text, the empty list and the inclusion flag untouched.
		if(pdbs==null) return this;
	    // Removes every whitespace character, not just the ends: " pdb1 , pdb2 " becomes
	    // "pdb1,pdb2" and splits into [pdb1, pdb2] with case kept; a later call replaces the list
	    // rather than adding to it.
	    this.pdbs = pdbs.trim().replaceAll("\\s+","");     	
		// Copied into an ArrayList because Arrays.asList returns a fixed-size view backed by the
		// split array.
		this.pdbNamesList = new ArrayList<String>(Arrays.asList(this.pdbs.split(",")));
		// Set for any non-null argument, so pdbs("*") also marks an inclusion list, holding the
		// single literal entry "*".
		this.inclusionList=true;
		return this;
	 }
   
	public UpgradeConfigBuilder startTime(final String val) {
      startTime = clean(val);
      return this;
   }
	
	public UpgradeConfigBuilder sourceHome(final String val) {
      sourceHome = clean(val);
      return this;
   }

	public UpgradeConfigBuilder targetHome(final String val) {
      targetHome = clean(val);
      return this;
   }

	public UpgradeConfigBuilder sourceBase(final String val) {
      sourceBase = clean(val);
      return this;
	}

	public UpgradeConfigBuilder targetBase(final String val) {
	      targetBase = clean(val);
	      return this;
	}
	
	public UpgradeConfigBuilder logDir(final String val) {
	      // The argument is cleaned first, then the constructor's cleaned sid is appended:
	      // "/u01/logs/" with sid "ORCL" gives "/u01/logs/ORCL" on a system whose separator is
	      // "/".
	      String myVal = clean(val);
	      this.logDir =myVal.concat(File.separator).concat(sid);
	      return this;
	}
   
	public UpgradeConfigBuilder upgradeNode(final String val) {
      upgradeNode = clean(val);
      return this;
   }
	
	public UpgradeConfigBuilder sourceTnsAdminDir(final String source) {
      sourceTnsAdminDir = clean(source);
      return this;
   }
	
	public UpgradeConfigBuilder targetTnsAdminDir(final String target) {
      targetTnsAdminDir = clean(target);
      return this;
   }

	public UpgradeConfigBuilder globalDelDuringUpgradePFiles(final String delDuringUpgradePFile) {
      globalDelDuringUpgradePFile = clean(delDuringUpgradePFile);
      return this;
   }
	
	public UpgradeConfigBuilder globalAddDuringUpgradePFiles(final String addDuringUpgradePFile) {
      globalAddDuringUpgradePFile = clean(addDuringUpgradePFile);
      return this;
   }
	
	public UpgradeConfigBuilder globalDelAfterUpgradePFiles(final String delAfterUpgradePFile) {
      globalDelAfterUpgradePFile = clean(delAfterUpgradePFile);
      return this;
   }
	
	public UpgradeConfigBuilder globalAddAfterUpgradePFiles(final String addAfterUpgradePFile) {
      globalAddAfterUpgradePFile = clean(addAfterUpgradePFile);
      return this;
   }
	
	public UpgradeConfigBuilder localDelDuringUpgradePFiles(final String delDuringUpgradePFile) {
      localDelDuringUpgradePFile = clean(delDuringUpgradePFile);
      return this;
   }
	
	public UpgradeConfigBuilder localAddDuringUpgradePFiles(final String addDuringUpgradePFile) {
      localAddDuringUpgradePFile = clean(addDuringUpgradePFile);
      return this;
   }
	
	public UpgradeConfigBuilder localDelAfterUpgradePFiles(final String delAfterUpgradePFile) {
      localDelAfterUpgradePFile = clean(delAfterUpgradePFile);
      return this;
   }
	
	public UpgradeConfigBuilder localAddAfterUpgradePFiles(final String addAfterUpgradePFile) {
      localAddAfterUpgradePFile = clean(addAfterUpgradePFile);
      return this;
   }

   public UpgradeConfigBuilder checkListFile(final String val) {
      checkListFile = clean(val);
      return this;
   }

   public UpgradeConfigBuilder runUtlrp(final String val) {
      runUtlrp = val!=null&&val.trim().equalsIgnoreCase("yes");
      return this;
   }

   public UpgradeConfigBuilder runTimeZoneUpg(final String val) {
       runTimeZoneUpg = val!=null&&val.trim().equalsIgnoreCase("yes");
       return this;
   }

	public UpgradeConfigBuilder targetVersion(final String val) {
      this.targetVersion = clean(val);
      return this;
   }

	public UpgradeConfigBuilder setGlobalUpgradeXML(final String val){
      this.globalUpgradeXML = val!=null&&val.trim().equalsIgnoreCase("yes");
      return this;
	}
	
	public UpgradeConfigBuilder instanceName(final String val) {
      instanceName = clean(val);
      return this;
   }

	public UpgradeConfigBuilder beforeAction(final UserAction val) {
      // Stored as given; user actions are not cleaned or checked.
      beforeAction = val;
      return this;
   }
	
	public UpgradeConfigBuilder afterAction(final UserAction val) {
      afterAction = val;
      return this;
   }
	
	public UpgradeConfigBuilder customEnv(final String val) {
      // Unlike the path setters, the value is stored raw without trimming.
      customEnv = val;
      return this;
   }
	
	public UpgradeConfigBuilder dbEdition(final DbEdition val) {
	   this.dbEdition = val;
	   return this;
	}
	
	public UpgradeConfigBuilder isDropGRPAfterUpgrade(String option) {
	   this.dropGRPAfterUpgrade =option!=null&&option.trim().equalsIgnoreCase("yes");
	   return this;
	}
	
	public UpgradeConfigBuilder targetCdb(final String targetCdb) {
	       // Stored raw, not passed through clean.
	       this.targetCdb=targetCdb;
	       return this;
	    }
	
	/**
	 * Takes a boolean directly instead of the yes/no string the other option setters parse.
	 */
	public UpgradeConfigBuilder setNCdb20(boolean ncdb20) {
	       this.ncdb20 = ncdb20;
	       return this;
	}
	
   public UpgradeConfig build() {
	   // Each call builds a new config from the current state; configs already built keep the same
	   // pdbNamesList object until a later pdbs call swaps in a new list.
	   UpgradeConfig uc=  new UpgradeConfig(this);
	   return uc;
   }
   
   /**
    * Removes leading and ending spaces and fixes ending /
    * 
    * @param val
    * @return
    */
   private String clean(final String val) {
      // Null passes through, so unset values stay null in the built config.
      if (val == null) return null;

      String newVal = val.trim();
      // Uses the platform separator, so on Windows a trailing "/" is kept; only one trailing
      // separator is removed, so "/u01/app//" becomes "/u01/app/".
      if (newVal.endsWith(File.separator)) {
         newVal = newVal.substring(0, newVal.lastIndexOf(File.separator));
      }
      return newVal;
   }
   
   /**
    * These getters exist for the UpgradeConfig constructor, which copies each value out of the
    * builder.
    */
   public String getDbName() {return dbName;}
   public String getSid() {return sid;}

   public String getDbVersion() {return dbVersion;}
   public String getCompatible() {return compatible;}

   public boolean isCdb() {
	   return isCdb;
   }

   public String getPdbs() {
      return pdbs;
   }

   public String getStartTime() {
      return startTime;
   }

   public String getSourceHome() {
      return sourceHome;
   }

   public String getTargetHome() {
      return targetHome;
   }

   public String getSourceBase() {
      return sourceBase;
   }

   public String getTargetBase() {
      return targetBase;
   }

   public String getLogDir() {
      return logDir;
   }

   public String getUpgradeNode() {
      return upgradeNode;
   }

   public String getSourceTnsAdminDir() {
      return sourceTnsAdminDir;
   }

   public String getTargetTnsAdminDir() {
      return targetTnsAdminDir;
   }

   public String getGlobalDelDuringUpgradePFile() {
      return globalDelDuringUpgradePFile;
   }

   public String getGlobalAddDuringUpgradePFile() {
      return globalAddDuringUpgradePFile;
   }
   
   public boolean isGlobalUpgradeXML(){
      return globalUpgradeXML;
   }

   public String getLocalDelDuringUpgradePFile() {
      return localDelDuringUpgradePFile;
   }

   public String getLocalAddDuringUpgradePFile() {
      return localAddDuringUpgradePFile;
   }

   public String getGlobalDelAfterUpgradePFile() {
      return globalDelAfterUpgradePFile;
   }

   public String getGlobalAddAfterUpgradePFile() {
      return globalAddAfterUpgradePFile;
   }

   public String getLocalDelAfterUpgradePFile() {
      return localDelAfterUpgradePFile;
   }

   public String getLocalAddAfterUpgradePFile() {
      return localAddAfterUpgradePFile;
   }

   public String getCheckListFile() {
      return checkListFile;
   } 
   
   public boolean isRunUtlrp() {
      return runUtlrp;
   } 
   
   public boolean isRunTimeZoneUpg() {
      return runTimeZoneUpg;
   }
   
	public String getTargetVersion() {
		return targetVersion;
	}
	
	public String getInstanceName() { return instanceName; }

   public List<String> getPdbNamesList() {
	   // Returns the live list, not a copy, and the built config holds this same object.
	   return pdbNamesList;
	   }

   public boolean isInclusionList() {
		return inclusionList;
		}

   public UserAction getBeforeAction() {
      return beforeAction;
   }
	
   public UserAction getAfterAction() {
      return afterAction;
   }
	
   public String getCustomEnv() {return customEnv;}

   public boolean isRemoveUnderscoreParameters() {
      return removeUnderscoreParameters;
   }

   public boolean isRestoration() {
      return restoration;
   }

   public DbEdition getDbEdition() {
      return dbEdition;
   }
   
   public boolean isDropGRPAfterUpgrade() {
      return dropGRPAfterUpgrade;
   }
   
   public String getTargetCdb() {
      return targetCdb;
   }

    /**
     * Only set through setNCdb20; read by UpgradeConfig's constructor as ncdb20.
     */
    public boolean isNCdb20() {
        return ncdb20;
    }
}
