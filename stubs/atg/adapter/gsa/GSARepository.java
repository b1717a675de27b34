// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.adapter.gsa;

import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.Repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * Items in memory per item descriptor and id, each a map of property values.
 */
public class GSARepository implements Repository {

    String mAbsoluteName;
    Map<String, Map<String, Map<String, Object>>> mItems = new HashMap<>();
    List<PropertiesChangedListener> mPropertiesChangedListeners = new ArrayList<>();
    int mCacheInvalidationCount;

    public GSARepository (String pAbsoluteName) {
        mAbsoluteName = pAbsoluteName;
    }

    /** Nucleus path of this repository. */
    public String getAbsoluteName () {
        return mAbsoluteName;
    }

    /** How often invalidateCaches was called. */
    public int getCacheInvalidationCount () {
        return mCacheInvalidationCount;
    }

    public void invalidateCaches () {
        mCacheInvalidationCount++;
        System.out.println("caches invalidated: " + mAbsoluteName);
    }

    public void addPropertiesChangedListener (PropertiesChangedListener pListener) {
        mPropertiesChangedListeners.add(pListener);
    }

    Map<String, Map<String, Object>> items (String pItemDescriptor) {
        return mItems.computeIfAbsent(pItemDescriptor, k -> new HashMap<>());
    }

    /** Adds an item with no property values, unless it exists. */
    public void createItem (String pItemDescriptor, String pId) {
        items(pItemDescriptor).putIfAbsent(pId, new HashMap<>());
    }

    /** Ids of the items of pItemDescriptor, sorted. */
    public Set<String> getItemIds (String pItemDescriptor) {
        return new TreeSet<>(items(pItemDescriptor).keySet());
    }

    public Object getPropertyValue (String pItemDescriptor, String pId, String pProperty) {
        Map<String, Object> item = items(pItemDescriptor).get(pId);
        return (item == null) ? null : item.get(pProperty);
    }

    /**
     * Writes a property value, creating the item. Only a value that differs is written, and the
     * listeners are told of it. Returns whether it was written.
     */
    public boolean setPropertyValue (String pItemDescriptor, String pId, String pProperty, Object pValue) {
        createItem(pItemDescriptor, pId);
        Map<String, Object> item = items(pItemDescriptor).get(pId);
        if (Objects.equals(item.get(pProperty), pValue)) {
            return false;
        }
        item.put(pProperty, pValue);
        PropertiesChangedEvent event = new PropertiesChangedEvent(pItemDescriptor, pId);
        for (PropertiesChangedListener listener : mPropertiesChangedListeners) {
            listener.propertiesChanged(event);
        }
        return true;
    }
}
