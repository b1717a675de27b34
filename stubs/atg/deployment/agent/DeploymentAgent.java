// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.deployment.agent;

import atg.deployment.common.Status;
import atg.deployment.manifest.Manifest;

/**
 * The deployment agent: its status, manifest and shadows, and a log that prints.
 */
public class DeploymentAgent {

    /** What the file-based deployment in progress affects. */
    public Manifest mManifest = new Manifest();

    /** The shadow of each source repository. */
    public ShadowRepositories mShadows = new ShadowRepositories();

    Status mStatus = new Status();
    boolean mLoggingError = true;
    boolean mLoggingDebug;
    boolean mDebugSCIEvent;

    /** The status of the deployment in progress. */
    public Status getStatus () {
        return mStatus;
    }

    /** Whether errors are logged: always, in this stand-in. */
    public boolean isLoggingError () {
        return mLoggingError;
    }

    /** Whether debug messages are logged. */
    public void setLoggingDebug (boolean pLoggingDebug) {
        mLoggingDebug = pLoggingDebug;
    }

    public boolean isLoggingDebug () {
        return mLoggingDebug;
    }

    /** Whether the selective cache invalidation events sent are logged in debug. */
    public void setDebugSCIEvent (boolean pDebugSCIEvent) {
        mDebugSCIEvent = pDebugSCIEvent;
    }

    public boolean isDebugSCIEvent () {
        return mDebugSCIEvent;
    }

    public void logError (String pMessage, Throwable pThrowable) {
        System.out.println("**** Error\t" + pMessage + ": " + pThrowable);
    }

    public void logError (Throwable pThrowable) {
        System.out.println("**** Error\t" + pThrowable);
    }

    public void logDebug (String pMessage) {
        System.out.println("**** debug\t" + pMessage);
    }
}
