/*
 * Holds one upgrade run's settings, copied field by field from an UpgradeConfigBuilder in the
 * package-private constructor and then read through getters. After construction the class's own
 * mutators are setCdb and addPath. setCdb flips the CDB flag that isContainerRoot and
 * isContainerPDB consult. addPath registers named directories that path later looks up. The PDB
 * name list and inclusion flag come from the builder's pdbs call and drive isContainerPDB, while
 * toString lists every declared field by reflection, sorted by name.
 */
package oracle.upgrade.commons.pojos;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POJO class that holds all the execution context informaton
 */
public final class UpgradeConfig implements Serializable{
   /**
    * Fixed so serialized instances stay compatible across builds; changing it makes previously
    * serialized configs fail to deserialize.
    */
   private static final long serialVersionUID = -7174671898328633487L;
   // CONFIG RELATED
   private final String dbName;
   /**
    * Whitespace-free comma-separated PDB text, or the builder default "*" when pdbs was never
    * called.
    */
   private final String pdbs;
   /**
    * Same list object the builder held, not a copy; empty unless pdbs received a non-null value.
    */
   private final List<String> pdbNamesList;
   private final boolean inclusionList;
   /**
    * Not final because setCdb may change it after build.
    */
   private boolean isCdb;
   private final String startTime;
   private final String sourceHome;
   private final String targetHome;
   private final String sourceBase;
   private final String targetBase;
   private final String checkListFile;
   private final String sourceTnsAdminDir;
   private final String targetTnsAdminDir;
   private final String sid;
   /**
    * Either the working directory or the cleaned logDir argument with the sid appended as a
    * subdirectory.
    */
   private final String logDir;
   private final String upgradeNode;
   private final String globalDelDuringUpgradePFile;
   private final String globalAddDuringUpgradePFile;
   private final String localDelDuringUpgradePFile;
   private final String localAddDuringUpgradePFile;
   private final String globalDelAfterUpgradePFile;
   private final String globalAddAfterUpgradePFile;
   private final boolean globalUpgradeXML;
   private final String localDelAfterUpgradePFile;
   private final String localAddAfterUpgradePFile;
   private final String dbVersion;
   private final String compatible;
   private final boolean runUtlrp;
   private final boolean runTimeZoneUpg;
   private final String targetVersion;
   private final String instanceName;
   private final String customEnv;
   private final UserAction beforeAction;
   private final UserAction afterAction;
   /**
    * Starts empty for every instance; filled only through addPath and read through path.
    */
   private final Map<String, String> paths = new HashMap<String, String>();
   private final boolean removeUnderscoreParameters;
   private final boolean restoration;
   private final DbEdition dbEdition;
   private final String  targetCdb;
   private final boolean dropGRPAfterUpgrade;  
   private final boolean ncdb20;

   /**
    * Package-private, so configs are made through the builder or other classes in this package;
    * every value is taken as the builder already normalized it.
    */
   UpgradeConfig(UpgradeConfigBuilder builder) {
      dbName = builder.getDbName();
      pdbs = builder.getPdbs();
      pdbNamesList=builder.getPdbNamesList();
      inclusionList=builder.isInclusionList();
      isCdb=builder.isCdb();
      startTime = builder.getStartTime();
      sourceHome = builder.getSourceHome();
      targetHome = builder.getTargetHome();
      sourceBase = builder.getSourceBase();
      targetBase = builder.getTargetBase();
      checkListFile = builder.getCheckListFile();
      sourceTnsAdminDir = builder.getSourceTnsAdminDir();
      targetTnsAdminDir = builder.getTargetTnsAdminDir();
      sid = builder.getSid();
      logDir = builder.getLogDir();
      upgradeNode = builder.getUpgradeNode();
      globalDelDuringUpgradePFile = builder.getGlobalDelDuringUpgradePFile();
      globalAddDuringUpgradePFile = builder.getGlobalAddDuringUpgradePFile();
      localDelDuringUpgradePFile = builder.getLocalDelDuringUpgradePFile();
      localAddDuringUpgradePFile = builder.getLocalAddDuringUpgradePFile();
      globalDelAfterUpgradePFile = builder.getGlobalDelAfterUpgradePFile();
      globalAddAfterUpgradePFile = builder.getGlobalAddAfterUpgradePFile();
      localDelAfterUpgradePFile = builder.getLocalDelAfterUpgradePFile();
      localAddAfterUpgradePFile = builder.getLocalAddAfterUpgradePFile();
      dbVersion = builder.getDbVersion();
      compatible = builder.getCompatible();
      runUtlrp = builder.isRunUtlrp();
      runTimeZoneUpg = builder.isRunTimeZoneUpg();
      targetVersion = builder.getTargetVersion();
      instanceName = builder.getInstanceName();
      globalUpgradeXML = builder.isGlobalUpgradeXML();
      beforeAction = builder.getBeforeAction();
      afterAction = builder.getAfterAction();
      customEnv = builder.getCustomEnv();
      removeUnderscoreParameters = builder.isRemoveUnderscoreParameters();
      restoration = builder.isRestoration();
      dbEdition = builder.getDbEdition();
      targetCdb = builder.getTargetCdb();
      dropGRPAfterUpgrade = builder.isDropGRPAfterUpgrade();
      ncdb20=builder.isNCdb20();
   }
   
   /**
    * A string representation of the current database instance to upgrade 
    * @return
    */
   public String getInstanceName() {return instanceName;}
   
   /**
    * The name of the source database to upgrade
    * @return
    */
   public String getDbName() {return dbName;}
   
   public String getStartTime() {return startTime;}
   
   /**
    * The Oracle home of the database to upgrade
    * @return
    */
   public String getSourceHome() {return sourceHome;}
   
   public boolean isGlobalUpgradeXML(){return globalUpgradeXML;}
   
   /**
    * The Oracle home to which the database should be upgraded to
    * @return
    */
   public String getTargetHome() {return targetHome;}
   
   /**
    * The Oracle base directory of the source database 
    * @return
    */
   public String getSourceBase() {return sourceBase;}
   
   /**
    * The Oracle base directory for the target home 
    * @return
    */
   public String getTargetBase() {return targetBase;}
   
   /**
    * Sid as trimmed by the builder, with one trailing file separator removed.
    */
   public String getSID() {return sid;}

   public String getLogDir() {return logDir;}

   /**
    * TNS_HOME of the Oracle home of the database to upgrade
    * 
    * @return
    */
   public String getSourceTnsAdminDir() {return sourceTnsAdminDir;}
   
   /**
    * TNS_HOME of the Oracle home to which the database should be upgraded to
    * @return
    */
   public String getTargetTnsAdminDir() {return targetTnsAdminDir;}

   /**
    * A string representation of the node that runs the upgrade process
    * @return
    */
   public String getUpgradeNode() {return upgradeNode;}
   
   public String getGlobalDelDuringUpgradePFile() {return globalDelDuringUpgradePFile;}
   public String getGlobalAddDuringUpgradePFile() {return globalAddDuringUpgradePFile;}
   public String getLocalDelDuringUpgradePFile() {return localDelDuringUpgradePFile;}
   public String getLocalAddDuringUpgradePFile() {return localAddDuringUpgradePFile;}

   public String getGlobalDelAfterUpgradePFile() {return globalDelAfterUpgradePFile;}
   public String getGlobalAddAfterUpgradePFile() {return globalAddAfterUpgradePFile;}
   public String getLocalDelAfterUpgradePFile() {return localDelAfterUpgradePFile;}
   public String getLocalAddAfterUpgradePFile() {return localAddAfterUpgradePFile;}
   
   /**
    * True once the builder's pdbs got any non-null value, even "*", which then sits in the name
    * list as a literal entry.
    */
   public boolean hasInclusionList()
   {
	return inclusionList;
   }
   
   public boolean isCdb() {
      return isCdb;
   }
   
   public List<String> getPdbNamesList() {
	   return pdbNamesList;
	   }

   public boolean isContainerRoot(String container) {
      // False for a non-CDB whatever the name; otherwise the name is uppercased before comparing,
      // so "cdb$root" matches, and a null container throws NullPointerException.
      return isCdb && container.toUpperCase().equals("CDB$ROOT");
   }
   /**
    * The container is matched ignoring case, and list entries keep the case given to pdbs().
    * With no inclusion list the list is empty and this returns false.
    */
   public boolean isContainerPDB(String container) {
	   // For a non-CDB the list is never consulted, even if pdbs filled it.
	   if (!isCdb) {
		   return false;
	   }
	   // Plain linear scan with no wildcard handling: list [PDB1, pdb2] with container "Pdb2"
	   // returns true, but list [*] matches only a container literally named "*".
	   for (String name : pdbNamesList) {
		   if (container.equalsIgnoreCase(name)) {
			   return true;
		   }
	   }
	   return false;
	   }
   
	@Override
	public String toString() {
	   // Sorting by name gives a stable output order, since getDeclaredFields returns fields in no
	   // particular order.
	   Comparator<Field> fieldComparator = new Comparator<Field>() {
		   @Override
		   public int compare(Field o1, Field o2) {
		      return o1.getName().compareTo(o2.getName());
	   }};
	   // Includes the static serialVersionUID and the paths map; the call runs inside
	   // UpgradeConfig, so private fields pass Field.get's access check without setAccessible.
	   Field[] fields = getClass().getDeclaredFields();
	   Arrays.sort(fields, fieldComparator);
	   StringBuilder sb = new StringBuilder();
	   for (Field f : fields) {
	      // A field whose read throws is simply left out of the string, and the loop goes on with
	      // the next one.
	      try {
	         Object o = f.get(this);
	         // Null values print as N/A, so an unset target home renders as "targetHome: [N/A] ";
	         // the final trim drops the last trailing space.
	         String strValue = o != null ? o.toString() : "N/A";
	         sb.append(f.getName()).append(": [").append(strValue).append("] ");
	      } catch (IllegalArgumentException e) {
	      } catch (IllegalAccessException e) {
	      }
	   }
	   return sb.toString().trim();
	}
	
	/**
	 * Returns the dbVersion passed to the builder constructor, stored without trimming.
	 */
	public String getSourceVersion() {
	   return dbVersion;
	}
   
	public String getCompatible() {
	   return compatible;
	}
	
	public String path(final String pathName) {
		// Uses containsKey rather than a null check, so a name registered with a null value
		// returns null instead of throwing.
		if (paths.containsKey(pathName)) {
			return paths.get(pathName);
		} else {
			// Unregistered names throw rather than returning null.
			throw new IllegalArgumentException("Unknown directory " + pathName);
		}
	}

	public void addPath(final String pathName, final String pathValue) {
		// Each name can be registered once; a second addPath with the same name throws even if the
		// value is identical, leaving the first value in place.
		if (paths.containsKey(pathName)) {
			throw new IllegalArgumentException("Duplicate directory key " + pathName);
		} else {
			paths.put(pathName, pathValue);
		}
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
	
	public String getTargetCdb() {
		return targetCdb;
	}
	
	public boolean isDropGRPAfterUpgrade() {
	   return dropGRPAfterUpgrade;	
	}

	/**
	 * Changing this after build alters the results of isCdb, isContainerRoot and isContainerPDB
	 * for everyone holding this instance.
	 */
	public void setCdb(boolean b) {
		this.isCdb=b;
	}
	
	/**
	 * False unless the builder's setNCdb20 was called with true.
	 */
	public boolean isNcdb20() {
		return ncdb20;
	}
}
