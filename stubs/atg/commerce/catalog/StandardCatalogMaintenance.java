// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.commerce.catalog;

import atg.adapter.gsa.GSARepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Catalog maintenance: sets each product's parentCategories to the ids of the categories whose
 * childProducts hold it.
 */
public class StandardCatalogMaintenance {

    CatalogTools mStandardCatalogTools;
    boolean mFirstPhase;
    List<String> mRuns = new ArrayList<>();

    /** The tools that name this service's own catalog. */
    public void setStandardCatalogTools (CatalogTools pStandardCatalogTools) {
        mStandardCatalogTools = pStandardCatalogTools;
    }

    public CatalogTools getStandardCatalogTools () {
        return mStandardCatalogTools;
    }

    /** Set while the first apply of a deployment is maintained. */
    public void setFirstPhase (boolean pFirstPhase) {
        mFirstPhase = pFirstPhase;
    }

    public boolean isFirstPhase () {
        return mFirstPhase;
    }

    /** The line printed for each maintenance run, in order. */
    public List<String> getRuns () {
        return mRuns;
    }

    /** Maintains this service's own catalog. */
    public void performMaintenance (boolean pGetLock) {
        maintain(String.valueOf(pGetLock), (GSARepository) getStandardCatalogTools().getCatalog());
    }

    public void performMaintenance (boolean pGetLock, GSARepository pRepository) {
        maintain(pGetLock + ", repository", pRepository);
    }

    /** Maintains pRepository, then prints and records a line naming the call's arguments pArgs. */
    protected void maintain (String pArgs, GSARepository pRepository) {
        int changed = 0;
        Set<String> categoryIds = pRepository.getItemIds("category");
        for (String productId : pRepository.getItemIds("product")) {
            Set<String> parents = new TreeSet<>();
            for (String categoryId : categoryIds) {
                Collection children = (Collection) pRepository.getPropertyValue("category", categoryId, "childProducts");
                if ((children != null) && children.contains(productId)) {
                    parents.add(categoryId);
                }
            }
            if (pRepository.setPropertyValue("product", productId, "parentCategories", parents)) {
                changed++;
            }
        }
        String run = "performMaintenance(" + pArgs + ") on " + pRepository.getAbsoluteName()
            + ", firstPhase=" + isFirstPhase() + ": " + changed + " items changed";
        mRuns.add(run);
        System.out.println(run);
    }
}
