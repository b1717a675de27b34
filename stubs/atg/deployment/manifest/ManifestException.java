// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.deployment.manifest;

public class ManifestException extends Exception {
    public ManifestException (String pMessage) {
        super(pMessage);
    }
}
