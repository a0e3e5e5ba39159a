package oracle.upgrade.autoupgrade.postupgrade;

import java.util.ArrayList;
import java.util.List;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.logger.UpgLogger;

/**
 * Runs the post-upgrade steps of a job; a failed step is reported, not fatal.
 */
public final class PostActions {

    /** State of a post-upgrade step. */
    public enum PostStatus { PENDING, SUCCESS, FAILURE }

    private PostActions() {
    }

    /** Runs each step and returns one line of details per step. */
    public static List<String> run(List<PostUpgradeStep> steps, UpgLogger logger) {
        List<String> details = new ArrayList<>();
        for (PostUpgradeStep step : steps) {
            logger.info(step.getMessage());
            try {
                step.executeStep();
            } catch (AutoUpgException e) {
                logger.error(step.getMessage() + ": " + e.getMessage(), e);
            }
            logger.info(step.getENDetails());
            details.add(step.getDetails());
        }
        return details;
    }
}
