package atg.deployment.agent;

/**
 * Receives the ShadowUpdateEvents of a ShadowUpdateEventSender.
 */
public interface ShadowUpdateEventListener {

    public void receiveEvent (ShadowUpdateEvent pShadowUpdateEvent);
}
