// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.deployment.common;

import java.util.Map;

/**
 * The status of a deployment, as the agent keeps it.
 */
public class Status {

    Map mAffectedItemTypes;
    boolean mSelectiveCacheInvalidationEnabled;

    /** Nucleus path of each repository the deployment affected -> Set of item descriptor names. */
    public void setAffectedItemTypes (Map pAffectedItemTypes) {
        mAffectedItemTypes = pAffectedItemTypes;
    }

    public Map getAffectedItemTypes () {
        return mAffectedItemTypes;
    }

    /** Whether the changed items are sent for selective cache invalidation. */
    public void setSelectiveCacheInvalidationEnabled (boolean pSelectiveCacheInvalidationEnabled) {
        mSelectiveCacheInvalidationEnabled = pSelectiveCacheInvalidationEnabled;
    }

    public boolean isSelectiveCacheInvalidationEnabled () {
        return mSelectiveCacheInvalidationEnabled;
    }
}
