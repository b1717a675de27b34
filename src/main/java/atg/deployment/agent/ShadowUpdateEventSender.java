/*
 * Declares a publisher of ShadowUpdateEvents: listeners are added, removed and listed, and
 * sendShadowUpdateEvent passes an event to those registered.
 */
package atg.deployment.agent;

/**
 * Sends ShadowUpdateEvents to the ShadowUpdateEventListeners registered with it.
 */
public interface ShadowUpdateEventSender {

    public void addShadowUpdateEventListener (ShadowUpdateEventListener pListener);

    public void removeShadowUpdateEventListener (ShadowUpdateEventListener pListener);

    public ShadowUpdateEventListener[] getShadowUpdateEventListeners ();

    public void sendShadowUpdateEvent (ShadowUpdateEvent pShadowUpdateEvent);
}
