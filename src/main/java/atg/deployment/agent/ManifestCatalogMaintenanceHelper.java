package atg.deployment.agent;

import atg.adapter.gsa.GSARepository;
import atg.commerce.catalog.CatalogTools;
import atg.commerce.catalog.StandardCatalogMaintenance;
import atg.commerce.catalog.custom.CatalogMaintenanceService;
import atg.deployment.common.RConstants;
import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.manifest.Manifest;
import atg.deployment.manifest.ManifestException;
import atg.repository.Repository;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A CMSHelper for use with file-based manifest deployment.
 *
 * @see atg.deployment.agent.CatalogMaintenanceHelper
 * @see atg.deployment.manifest.Manifest
 */

public class ManifestCatalogMaintenanceHelper
    extends CatalogMaintenanceHelper {

    //-------------------------------------
    //  CLASS_VERSION
    //-------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DCS/version/10.0.3/templates/DCS/PublishingAgent/classes/atg/deployment/agent/ManifestCatalogMaintenanceHelper.java#2 $$Change: 651448 $";

    /**
     * Takes the affected data from the agent's manifest instead of the agent status. The catalog
     * is used as returned by the tools, with no secured-repository unwrapping.
     */
    void runMaintenanceService (DeploymentEvent pEvent) {

        StandardCatalogMaintenance cms = getCatalogMaintenanceService();
        DeploymentAgent agent = getDeploymentAgent();
        Manifest manifest = agent.mManifest;

        // First we will check to see whether the Catalog Maintenance Service should even be run.
        // figure out the catalog-repository
        CatalogTools catalogTools;
        if( cms instanceof CatalogMaintenanceService )    {
            catalogTools = ((CatalogMaintenanceService) cms).getCatalogTools();
        }
        else    {
            catalogTools = cms.getStandardCatalogTools();
        }

        // get the SOURCE repository
        Repository rawCatalog = catalogTools.getCatalog();
        if (!(rawCatalog instanceof GSARepository)) return; // repository is not a GSARepository
        GSARepository gsaCatalog = (GSARepository) rawCatalog;

        // Resolve the SHADOW catalog repository
        GSARepository shadowCatalog;
        try {
            shadowCatalog = agent.mShadows.resolveRepository(gsaCatalog.getAbsoluteName());
            if (shadowCatalog == null) {
                return;
            }
        }
        catch (ManifestException me) {
            if (agent.isLoggingError()) agent.logError(RConstants.CMS_RESOLVE_FAILED, me);
            return;
        }

        // loop through the affected item types to see if any are managed by the CMS
        Set repositories = manifest.getAffectedItemDescriptors().keySet();
        Iterator i = repositories.iterator();
        while (i.hasNext()) {
            // Keys of the manifest's affected item descriptors are repository objects, not paths.
            GSARepository r = (GSARepository) i.next();
            // if the paths point to the same object, we know this deployment affected the catalog
            if (shadowCatalog.getAbsoluteName().equals(r.getAbsoluteName())) {
                if (agent.isLoggingDebug())
                    agent.logDebug("found CMS catalog in deployment : " + shadowCatalog.getAbsoluteName() + " = " + r.getAbsoluteName());
                Map m = manifest.getAffectedItemDescriptorNames();
                Set names = (Set) m.get(shadowCatalog.getAbsoluteName());
                // This set has no catalogFolder entry, so only the extra descriptors can make
                // catalogFolder trigger maintenance.
                Set defaults = new HashSet();
                defaults.add("catalog");
                defaults.add("category");
                defaults.add("categoryInfo");
                defaults.add("product");
                defaults.add("productInfo");
                defaults.add("sku");
                defaults.add("skuInfo");

                Set extraPlusDefaults = new HashSet();
                extraPlusDefaults.addAll(defaults);

                // What if there are additional item descriptor names
                // that affect the data the CMS uses?
                if (getExtraTriggeringAffectedItemDescriptors() != null) {
                    extraPlusDefaults.addAll(Arrays.asList(getExtraTriggeringAffectedItemDescriptors()));
                }

                // True only when at least one affected descriptor name is a default or extra
                // trigger name.
                if (extraPlusDefaults.removeAll(names)) {
                    if (agent.isLoggingDebug()) agent.logDebug("CMS maintained item affected by deployment : CMS will be run");

                    // The GetLock property is not consulted on either branch.
                    if( cms instanceof CatalogMaintenanceService )    {
                        ((CatalogMaintenanceService) cms).performMaintenance (shadowCatalog, null);
                    }
                    else    {
                        cms.performMaintenance (false);
                    }

                    // Maintenance runs at most once per event. If no repository matches, nothing
                    // runs.
                    break;
                }
            }
        }
    }
}
