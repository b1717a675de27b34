// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.nucleus;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the components by their absolute Nucleus path.
 */
public class Nucleus {

    static final Nucleus sGlobalNucleus = new Nucleus();

    Map<String, Object> mComponents = new HashMap<>();

    /** The one global Nucleus, never null. */
    public static Nucleus getGlobalNucleus () {
        return sGlobalNucleus;
    }

    /** Registers pComponent at the absolute path pName. */
    public void addComponent (String pName, Object pComponent) {
        mComponents.put(pName, pComponent);
    }

    /** The component registered at pName, or null. */
    public Object resolveName (String pName) {
        return mComponents.get(pName);
    }

    /** As resolveName(String): this stand-in creates no components. */
    public Object resolveName (String pName, boolean pCreate) {
        return resolveName(pName);
    }
}
