// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.repository;

/**
 * Told of each property value of a repository's item that changes.
 */
public interface PropertiesChangedListener {
    public void propertiesChanged (PropertiesChangedEvent pEvent);
}
