package atg.deployment.agent;

import atg.adapter.gsa.GSARepository;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * From its creation on, records the ids of the items whose properties change in a shadow
 * repository, per item descriptor.
 */
public class ShadowRepositoryPropertiesChangedListener implements PropertiesChangedListener {

    String mRepositoryPath;
    Map<String, Set<String>> mItemDescriptorToIdsMap = new TreeMap<>();

    public ShadowRepositoryPropertiesChangedListener (GSARepository pShadow, String pRepositoryPath) {
        mRepositoryPath = pRepositoryPath;
        pShadow.addPropertiesChangedListener(this);
    }

    /** Path of the repository the changes are reported for. */
    public String getRepositoryPath () {
        return mRepositoryPath;
    }

    /** Item descriptor -> ids of its items changed so far. */
    public Map<String, Set<String>> getItemDescriptorToIdsMap () {
        return mItemDescriptorToIdsMap;
    }

    public void propertiesChanged (PropertiesChangedEvent pEvent) {
        mItemDescriptorToIdsMap.computeIfAbsent(pEvent.getItemDescriptorName(), k -> new TreeSet<>()).add(pEvent.getId());
    }
}
