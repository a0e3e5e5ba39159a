package oracle.upgrade.autoupgrade.jobManager.kickoff;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import oracle.upgrade.autoupgrade.dispatcher.AutoUpgDispatcher;
import oracle.upgrade.commons.logger.UpgLogger;

/**
 * Starts the jobs of a run: new jobs on a first execution, the saved ones on a re-run.
 */
public final class KickOff {

    private KickOff() {
    }

    public static void kickOff(boolean firstExecution, UpgLogger logger, ScheduledExecutorService scheduler,
                               Map<String, AutoUpgDispatcher> jobs) {
        AbstractFlow flow = firstExecution ? new FirstExecutionFlow(logger, scheduler, jobs)
                : new ReExecutionFlow(logger, scheduler, jobs);
        flow.executeWorkFlow();
    }
}
