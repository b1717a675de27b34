// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.commerce.catalog.custom;

import atg.adapter.gsa.GSARepository;
import atg.commerce.catalog.CatalogTools;
import atg.commerce.catalog.StandardCatalogMaintenance;

/**
 * The catalog maintenance service with its own overloads; the maintenance is the standard one.
 * The scope argument and the flag after it are only printed.
 */
public class CatalogMaintenanceService extends StandardCatalogMaintenance {

    boolean mPerformInfoVerification;

    /** The tools naming this service's catalog: its standard catalog tools. */
    public CatalogTools getCatalogTools () {
        return getStandardCatalogTools();
    }

    /** Whether maintenance also verifies the info items: never, in this stand-in. */
    public boolean isPerformInfoVerification () {
        return mPerformInfoVerification;
    }

    public void performMaintenance (boolean pGetLock, GSARepository pRepository, Object pScope,
                                    boolean pFlag, boolean pPerformInfoVerification) {
        maintain(pGetLock + ", repository, " + pScope + ", " + pFlag + ", " + pPerformInfoVerification, pRepository);
    }

    public void performMaintenance (GSARepository pRepository, Object pScope) {
        maintain("repository, " + pScope, pRepository);
    }
}
