// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.adapter.gsa;

import java.util.Map;
import java.util.Set;

/**
 * Names the items of a repository whose cached copies are to be dropped.
 */
public class SelectiveCacheInvalidationEvent {

    String mRepositoryPath;
    Map<String, Set<String>> mItemDescriptorToIdsMap;

    /** Nucleus path of the repository. */
    public void setRepositoryPath (String pRepositoryPath) {
        mRepositoryPath = pRepositoryPath;
    }

    public String getRepositoryPath () {
        return mRepositoryPath;
    }

    /** Item descriptor -> ids of its items to invalidate. */
    public void setItemDescriptorToIdsMap (Map<String, Set<String>> pItemDescriptorToIdsMap) {
        mItemDescriptorToIdsMap = pItemDescriptorToIdsMap;
    }

    public Map<String, Set<String>> getItemDescriptorToIdsMap () {
        return mItemDescriptorToIdsMap;
    }

    /** One line per event: repository path and item descriptor -> ids. */
    public static String dumpEvents (SelectiveCacheInvalidationEvent[] pEvents) {
        StringBuilder dump = new StringBuilder();
        for (SelectiveCacheInvalidationEvent event : pEvents) {
            dump.append(event.getRepositoryPath()).append(' ').append(event.getItemDescriptorToIdsMap()).append('\n');
        }
        return dump.toString();
    }
}
