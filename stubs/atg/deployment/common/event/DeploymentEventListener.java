// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.deployment.common.event;

/**
 * Called by the deployment agent as a deployment changes state.
 */
public interface DeploymentEventListener {
    public void deploymentEvent (DeploymentEvent pEvent);
}
