// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.deployment.agent;

import atg.adapter.gsa.GSARepository;
import atg.deployment.common.DeploymentException;
import atg.deployment.manifest.ManifestException;
import atg.nucleus.Nucleus;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The shadow repository of each source repository, resolved through Nucleus.
 */
public class ShadowRepositories {

    Map<String, String> mShadowPaths = new HashMap<>();
    Set<GSARepository> mShadowDestinations = new LinkedHashSet<>();

    /** Sets the Nucleus path of the shadow of the source repository at pSourcePath. */
    public void setShadowPath (String pSourcePath, String pShadowPath) {
        mShadowPaths.put(pSourcePath, pShadowPath);
    }

    /** The shadows taken as destinations of this round. */
    public Set<GSARepository> getShadowDestinations () {
        return mShadowDestinations;
    }

    public GSARepository resolveRepository (String pPath) throws ManifestException {
        return resolveRepository(pPath, false);
    }

    /**
     * The shadow of the source repository at pPath, or null where none is set. With pDestination,
     * it is taken as a destination of this round.
     */
    public GSARepository resolveRepository (String pPath, boolean pDestination) throws ManifestException {
        String shadowPath = mShadowPaths.get(pPath);
        if (shadowPath == null) {
            return null;
        }
        Object shadow = Nucleus.getGlobalNucleus().resolveName(shadowPath);
        if (!(shadow instanceof GSARepository)) {
            throw new ManifestException("no GSARepository at " + shadowPath);
        }
        if (pDestination) {
            mShadowDestinations.add((GSARepository) shadow);
        }
        return (GSARepository) shadow;
    }

    /** Releases the shadows taken as destinations of this round. */
    public void resetShadowDestinations () throws DeploymentException {
        mShadowDestinations.clear();
    }
}
