/*
 * Entry point that builds AutoUpgMain from the command-line arguments, runs it, and maps its
 * result or any startup exception to the process exit code.
 */
package oracle.upgrade.autoupgrade.boot;

import oracle.upgrade.autoupgrade.utils.errors.BootStopRequest;
import oracle.upgrade.autoupgrade.utils.errors.ConfigurationError;
import oracle.upgrade.autoupgrade.utils.pojos.ExitCode;

/**
 * Boot class to call the 'static main' for AutoUpg program
 */
public class Boot {

    public static void main(String[] args){
        // Left at the success value when BootStopRequest is caught, so a requested stop still
        // exits with success.
        int exitCode = ExitCode.ALL_IS_FINE.getVal();

        try {
            AutoUpgMain autoupgrade = AutoUpgMain.newInstance(args);
            exitCode = autoupgrade.start();
        } catch (ConfigurationError e) {
            System.err.println(e.getMessage());
            exitCode = ExitCode.INITIALIZATION_ERR.getVal();
        } catch (BootStopRequest stopRequest){
            // nothing to do
        } catch(IllegalArgumentException | IllegalStateException illegalStartupArgumentException) {
            // Exits with the initialization error code but, unlike the other error branches,
            // prints nothing.
            exitCode = ExitCode.INITIALIZATION_ERR.getVal();
        } catch(Exception e) {
            System.err.println("Internal Error has occurred, please contact Oracle support.");
            e.printStackTrace();
            exitCode = ExitCode.INITIALIZATION_ERR.getVal();
        }

        System.exit(exitCode);
    }
}
