// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.deployment.common;

/**
 * Messages that the deployment logs.
 */
public interface RConstants {
    public static final String CMS_RESOLVE_FAILED = "The shadow of the catalog repository could not be resolved";
}
