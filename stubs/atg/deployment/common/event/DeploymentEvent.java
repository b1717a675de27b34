// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.deployment.common.event;

/**
 * A deployment's change of state.
 */
public class DeploymentEvent {

    int mNewState;
    int mDeploymentMode;
    boolean mSwitchFirstApply;

    public DeploymentEvent (int pNewState, int pDeploymentMode, boolean pSwitchFirstApply) {
        mNewState = pNewState;
        mDeploymentMode = pDeploymentMode;
        mSwitchFirstApply = pSwitchFirstApply;
    }

    /** The state the deployment entered. */
    public int getNewState () {
        return mNewState;
    }

    /** The deployment's mode. */
    public int getDeploymentMode () {
        return mDeploymentMode;
    }

    /** Whether this is the first apply of the switch. */
    public boolean isSwitchFirstApply () {
        return mSwitchFirstApply;
    }
}
