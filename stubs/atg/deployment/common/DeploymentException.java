// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.deployment.common;

public class DeploymentException extends Exception {
    public DeploymentException (String pMessage) {
        super(pMessage);
    }
}
