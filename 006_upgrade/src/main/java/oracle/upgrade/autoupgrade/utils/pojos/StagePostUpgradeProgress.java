/*
 * Tracks the post-upgrade stage of one job and pushes each change up to the owning JobProgress. A
 * stage is either created fresh from the upgrade configuration or rebuilt from its saved JSON
 * form.
 */
package oracle.upgrade.autoupgrade.utils.pojos;

import javax.json.JsonObject;

import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.pojos.JobProgress;
import oracle.upgrade.commons.pojos.StageProgress;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

public class StagePostUpgradeProgress extends StageProgress {

    public StagePostUpgradeProgress(final UpgradeConfig config, final JobProgress jobProgress) {
        super();
        this.stage = Stage.POSTUPGRADE.name();
        this.isCDB = config.isCdb();
        this.jobProgress = jobProgress;
        this.lastUpdateTime = Utilities.getUtcDate();
    }

    public StagePostUpgradeProgress(final JsonObject stage, final JobProgress jobProgress) {
        super(stage, jobProgress, Stage.POSTUPGRADE.name());
    }

    /**
     * percentCompleted is set before computeTotalPercentCompleted so that the job total includes
     * the new value. The stage and jobProgress.update share one timestamp. additionalInfo must not
     * be null, and each regex match of Constants.NEW_LINE in it becomes " <br/> ".
     */
    public void update(final int percent, final String additionalInfo) {
        final String lastUpdateTime = Utilities.getUtcDate();
        this.percentCompleted = percent;
        jobProgress.computeTotalPercentCompleted();
        this.additionalInfo = additionalInfo.replaceAll(Constants.NEW_LINE, " <br/> ");
        this.lastUpdateTime = lastUpdateTime;
        jobProgress.update(lastUpdateTime);
    }

}
