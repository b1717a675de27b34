// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.repository;

/**
 * Names the item whose properties changed.
 */
public class PropertiesChangedEvent {

    String mItemDescriptorName;
    String mId;

    public PropertiesChangedEvent (String pItemDescriptorName, String pId) {
        mItemDescriptorName = pItemDescriptorName;
        mId = pId;
    }

    /** Item descriptor of the changed item. */
    public String getItemDescriptorName () {
        return mItemDescriptorName;
    }

    /** Id of the changed item. */
    public String getId () {
        return mId;
    }
}
