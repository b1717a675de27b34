package atg.deployment.agent;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;

/**
 * Tells of the items that catalog maintenance changed in a shadow repository.
 */
public class ShadowUpdateEvent {

    SelectiveCacheInvalidationEvent[] mSCIEvents;

    /** The selective cache invalidation events for the changed items. */
    public void setSCIEvents (SelectiveCacheInvalidationEvent[] pSCIEvents) {
        mSCIEvents = pSCIEvents;
    }

    public SelectiveCacheInvalidationEvent[] getSCIEvents () {
        return mSCIEvents;
    }
}
