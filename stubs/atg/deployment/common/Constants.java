// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.deployment.common;

/**
 * Deployment constants; the helpers name none of them.
 */
public interface Constants {
}
