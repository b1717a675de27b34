// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.deployment.manifest;

import java.util.HashMap;
import java.util.Map;

/**
 * What a file-based deployment affects; the host fills its maps.
 */
public class Manifest {

    Map mAffectedItemDescriptors = new HashMap();
    Map mAffectedItemDescriptorNames = new HashMap();

    /** Each GSARepository deployed to -> Set of item descriptor names. */
    public Map getAffectedItemDescriptors () {
        return mAffectedItemDescriptors;
    }

    /** Nucleus path of each repository deployed to -> Set of item descriptor names. */
    public Map getAffectedItemDescriptorNames () {
        return mAffectedItemDescriptorNames;
    }
}
