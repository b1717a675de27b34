// The example start: plays the deployment agent's part (the host's) for one event, read from a properties file.

import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.adapter.secure.GenericSecuredRepository;
import atg.commerce.catalog.CatalogTools;
import atg.commerce.catalog.StandardCatalogMaintenance;
import atg.commerce.catalog.custom.CatalogMaintenanceService;
import atg.deployment.agent.CatalogMaintenanceHelper;
import atg.deployment.agent.DeploymentAgent;
import atg.deployment.agent.ManifestCatalogMaintenanceHelper;
import atg.deployment.common.event.DeploymentEvent;
import atg.nucleus.Nucleus;

import java.io.FileReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DeploymentExample {

    /**
     * Nucleus path of the catalog, also the source key of the shadow mapping and the default
     * affected repository.
     */
    static final String CATALOG = "/atg/commerce/catalog/ProductCatalog";
    static final String SHADOW = "/atg/commerce/catalog/ShadowProductCatalog";

    /**
     * Reads the properties file named by pArgs[0], builds catalog, shadow, service, helper and
     * agent from it, fires one deployment event and prints each shadow product's parentCategories.
     */
    public static void main (String[] pArgs) throws Exception {
        Properties props = new Properties();
        try (Reader in = new FileReader(pArgs[0])) {
            props.load(in);
        }
        Nucleus nucleus = Nucleus.getGlobalNucleus();

        // the catalog, its secured wrapper and its shadow, seeded alike
        GSARepository catalog = new GSARepository(CATALOG);
        GSARepository shadow = new GSARepository(SHADOW);
        // Each category.<id> key lists product ids split at commas, spaces around them dropped:
        // category.cat1 = prod1, prod2 gives cat1 the childProducts [prod1, prod2] and creates
        // both products, without parentCategories, in both repositories.
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("category.")) {
                List<String> products = Arrays.asList(props.getProperty(key).split("\\s*,\\s*"));
                for (GSARepository repository : new GSARepository[] {catalog, shadow}) {
                    repository.setPropertyValue("category", key.substring("category.".length()), "childProducts", products);
                    for (String product : products) {
                        repository.createItem("product", product);
                    }
                }
            }
        }
        nucleus.addComponent(CATALOG, catalog);
        nucleus.addComponent("/atg/commerce/catalog/SecureProductCatalog", new GenericSecuredRepository(catalog));
        nucleus.addComponent(SHADOW, shadow);

        // the maintenance service at the helper's default path
        CatalogTools tools = new CatalogTools();
        tools.setCatalog(catalog);
        // Only the value standard picks StandardCatalogMaintenance; any other value, or none,
        // picks CatalogMaintenanceService.
        StandardCatalogMaintenance service = "standard".equals(props.getProperty("service"))
            ? new StandardCatalogMaintenance() : new CatalogMaintenanceService();
        service.setStandardCatalogTools(tools);
        // Only manifest picks the manifest helper; its service and agent names give the Nucleus
        // paths registered below.
        CatalogMaintenanceHelper helper = "manifest".equals(props.getProperty("helper"))
            ? new ManifestCatalogMaintenanceHelper() : new CatalogMaintenanceHelper();
        nucleus.addComponent(helper.getCatalogMaintenanceServiceName(), service);

        // the agent: its shadows, status and manifest
        DeploymentAgent agent = new DeploymentAgent();
        // parseBoolean gives false for an absent key, so each flag read this way defaults to off.
        boolean debug = Boolean.parseBoolean(props.getProperty("debug"));
        agent.setLoggingDebug(debug);
        agent.setDebugSCIEvent(debug);
        agent.mShadows.setShadowPath(CATALOG, SHADOW);
        // The same names go into the status, keyed by the repository path, and into the manifest,
        // keyed by the shadow and by its path, so either helper finds them.
        Set<String> names = new HashSet<>(Arrays.asList(props.getProperty("affected", "").split("\\s*,\\s*")));
        Map<String, Set<String>> affected = new HashMap<>();
        affected.put(props.getProperty("repository", CATALOG), names);
        agent.getStatus().setAffectedItemTypes(affected);
        agent.getStatus().setSelectiveCacheInvalidationEnabled(Boolean.parseBoolean(props.getProperty("selectiveCacheInvalidation")));
        agent.mManifest.getAffectedItemDescriptors().put(shadow, names);
        agent.mManifest.getAffectedItemDescriptorNames().put(SHADOW, names);
        nucleus.addComponent(helper.getDeploymentAgentServiceName(), agent);

        // the helper's properties, where the file sets them
        helper.setActive(Boolean.parseBoolean(props.getProperty("active", String.valueOf(helper.isActive()))));
        helper.setGetLock(Boolean.parseBoolean(props.getProperty("getLock", String.valueOf(helper.isGetLock()))));
        if (props.getProperty("extraTriggeringAffectedItemDescriptors") != null) {
            helper.setExtraTriggeringAffectedItemDescriptors(props.getProperty("extraTriggeringAffectedItemDescriptors").split("\\s*,\\s*"));
        }
        // The tests expect an event only with selectiveCacheInvalidation and switchFirstApply both
        // true and some shadow item changed by the run.
        helper.addShadowUpdateEventListener(pEvent ->
            System.out.print("shadow update event: " + SelectiveCacheInvalidationEvent.dumpEvents(pEvent.getSCIEvents())));

        // Defaults: state 703, which the tests show triggering maintenance, mode 0 and no first
        // apply; mode 10 also invalidates the affected repository's caches.
        helper.deploymentEvent(new DeploymentEvent(Integer.parseInt(props.getProperty("newState", "703")),
                                                   Integer.parseInt(props.getProperty("deploymentMode", "0")),
                                                   Boolean.parseBoolean(props.getProperty("switchFirstApply"))));

        // Ids come sorted; after a run with category.cat1 = prod1, prod2, prod1 prints
        // parentCategories=[cat1], and without a run null.
        for (String product : shadow.getItemIds("product")) {
            System.out.println("shadow product " + product + " parentCategories="
                               + shadow.getPropertyValue("product", product, "parentCategories"));
        }
    }
}
