// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.commerce.catalog;

import atg.repository.Repository;

/**
 * Names the product catalog.
 */
public class CatalogTools {

    Repository mCatalog;

    /** The product catalog repository, possibly secured. */
    public void setCatalog (Repository pCatalog) {
        mCatalog = pCatalog;
    }

    public Repository getCatalog () {
        return mCatalog;
    }
}
