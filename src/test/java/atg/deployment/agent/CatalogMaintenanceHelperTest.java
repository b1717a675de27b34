/*
 * Tests CatalogMaintenanceHelper and ManifestCatalogMaintenanceHelper against an in-memory
 * catalog, shadow, maintenance service and deployment agent that setUp registers in the global
 * Nucleus. Each test names the affected item descriptors through affect, fires deployment events,
 * and checks the service's recorded runs, shadow property values, the errors the agent logged and
 * the events mListener caught. A run line names the overload called, its arguments and whether
 * firstPhase was set during the call, so it shows which path the helper took.
 */
package atg.deployment.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.adapter.secure.GenericSecuredRepository;
import atg.commerce.catalog.CatalogTools;
import atg.commerce.catalog.StandardCatalogMaintenance;
import atg.commerce.catalog.custom.CatalogMaintenanceService;
import atg.deployment.common.RConstants;
import atg.deployment.common.event.DeploymentEvent;
import atg.nucleus.Nucleus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

public class CatalogMaintenanceHelperTest {

    static final String CATALOG = "/test/ProductCatalog";
    static final String SHADOW = "/test/ShadowProductCatalog";
    static final String SERVICE = "/atg/commerce/catalog/CatalogMaintenanceService";

    Nucleus mNucleus = Nucleus.getGlobalNucleus();
    GSARepository mCatalog = new GSARepository(CATALOG);
    GSARepository mShadow = new GSARepository(SHADOW);
    CatalogTools mTools = new CatalogTools();
    CatalogMaintenanceService mService = new CatalogMaintenanceService();
    List<String> mErrors = new ArrayList<>();
    /**
     * Collects the message of each logError(String, Throwable) call, so a test can check which
     * errors were logged.
     */
    DeploymentAgent mAgent = new DeploymentAgent() {
        public void logError (String pMessage, Throwable pThrowable) {
            mErrors.add(pMessage);
        }
    };
    List<ShadowUpdateEvent> mEvents = new ArrayList<>();
    ShadowUpdateEventListener mListener = mEvents::add;

    /** The host's part: catalog, shadow (prod1 and prod2 in cat1, prod2 maintained), service and agent. */
    @Before
    public void setUp () {
        // cat1 holds prod1 and prod2 while only prod2 already has parentCategories {cat1}, so the
        // first run rewrites just prod1: hence 1 items changed.
        mShadow.setPropertyValue("category", "cat1", "childProducts", Arrays.asList("prod1", "prod2"));
        mShadow.createItem("product", "prod1");
        mShadow.setPropertyValue("product", "prod2", "parentCategories", new TreeSet<>(Set.of("cat1")));
        mNucleus.addComponent(CATALOG, mCatalog);
        mNucleus.addComponent(SHADOW, mShadow);
        mTools.setCatalog(mCatalog);
        mService.setStandardCatalogTools(mTools);
        mNucleus.addComponent(SERVICE, mService);
        mAgent.mShadows.setShadowPath(CATALOG, SHADOW);
        mNucleus.addComponent("/atg/epub/DeploymentAgent", mAgent);
    }

    /** Names pNames as affected in the status and the manifest. */
    void affect (String... pNames) {
        // Set.of rejects duplicates, so each name may be passed once.
        Set<String> names = Set.of(pNames);
        mAgent.getStatus().setAffectedItemTypes(Map.of(CATALOG, names));
        mAgent.mManifest.getAffectedItemDescriptors().put(mShadow, names);
        mAgent.mManifest.getAffectedItemDescriptorNames().put(SHADOW, names);
    }

    /** Fires a first-apply event of state 703 in mode pMode; returns the service's runs. */
    List<String> fire (CatalogMaintenanceHelper pHelper, int pMode) {
        // Returns the service's whole run list, which grows across calls within a test, so later
        // assertions count earlier runs too.
        pHelper.deploymentEvent(new DeploymentEvent(703, pMode, true));
        return mService.getRuns();
    }

    @Test
    public void statusDeploymentMaintainsShadowWithLock () {
        affect("product");
        // The plain helper, lock wanted, calls the five-argument overload on the shadow, with
        // firstPhase set while it runs.
        assertEquals(List.of("performMaintenance(true, repository, null, true, false) on " + SHADOW + ", firstPhase=true: 1 items changed"),
                     fire(new CatalogMaintenanceHelper(), 0));
        assertEquals(Set.of("cat1"), mShadow.getPropertyValue("product", "prod1", "parentCategories"));
    }

    @Test
    public void manifestDeploymentMaintainsShadow () {
        affect("sku");
        // The manifest helper, with sku affected, calls the two-argument overload and leaves
        // firstPhase unset.
        assertEquals(List.of("performMaintenance(repository, null) on " + SHADOW + ", firstPhase=false: 1 items changed"),
                     fire(new ManifestCatalogMaintenanceHelper(), 0));
    }

    @Test
    public void firstApplyWithSelectiveCacheInvalidationSendsChangedIds () {
        CatalogMaintenanceHelper helper = new CatalogMaintenanceHelper();
        helper.addShadowUpdateEventListener(mListener);
        mAgent.getStatus().setSelectiveCacheInvalidationEnabled(true);
        affect("product");
        fire(helper, 0);
        assertEquals(1, mEvents.size());
        SelectiveCacheInvalidationEvent[] events = mEvents.get(0).getSCIEvents();
        assertEquals(1, events.length);
        assertEquals(CATALOG, events[0].getRepositoryPath());
        // The event names the catalog's path, not the shadow's, and only prod1, the one item the
        // run changed.
        assertEquals(Map.of("product", Set.of("prod1")), events[0].getItemDescriptorToIdsMap());
    }

    @Test
    public void runsOnlyOnStateWhileActiveForMaintainedOrExtraNames () {
        CatalogMaintenanceHelper helper = new CatalogMaintenanceHelper();
        affect("product");
        helper.deploymentEvent(new DeploymentEvent(702, 0, true));
        helper.setActive(false);
        fire(helper, 0);
        helper.setActive(true);
        affect("promotion");
        // Empty after three events: state 702, an inactive helper, and promotion, a name that does
        // not trigger; naming it as extra then gives the first run.
        assertEquals(List.of(), fire(helper, 0));
        helper.setExtraTriggeringAffectedItemDescriptors(new String[] {"promotion"});
        assertEquals(1, fire(helper, 0).size());
    }

    @Test
    public void manifestBuiltInSetHasNoCatalogFolder () {
        affect("catalogFolder");
        // catalogFolder triggers the plain helper but not the manifest one.
        assertEquals(List.of(), fire(new ManifestCatalogMaintenanceHelper(), 0));
        assertEquals(1, fire(new CatalogMaintenanceHelper(), 0).size());
    }

    @Test
    public void securedWrappersArePeeledAndUnresolvedPathsSkipped () {
        mTools.setCatalog(new GenericSecuredRepository(new GenericSecuredRepository(mCatalog)));
        mNucleus.addComponent("/test/SecureProductCatalog", new GenericSecuredRepository(mCatalog));
        Map<String, Set<String>> affected = new LinkedHashMap<>();
        // The unresolved path comes first in insertion order, so it is met before the secured one,
        // and one run still follows.
        affected.put("/test/Nothing", Set.of("product"));
        affected.put("/test/SecureProductCatalog", Set.of("product"));
        mAgent.getStatus().setAffectedItemTypes(affected);
        assertEquals(1, fire(new CatalogMaintenanceHelper(), 0).size());
    }

    @Test
    public void lockFlagAndServiceTypeSelectTheOverload () {
        affect("product");
        CatalogMaintenanceHelper helper = new CatalogMaintenanceHelper();
        helper.setGetLock(false);
        assertEquals("performMaintenance(repository, null) on " + SHADOW + ", firstPhase=true: 1 items changed",
                     fire(helper, 0).get(0));

        StandardCatalogMaintenance standard = new StandardCatalogMaintenance();
        standard.setStandardCatalogTools(mTools);
        mNucleus.addComponent(SERVICE, standard);
        helper = new CatalogMaintenanceHelper();
        helper.setGetLock(false);
        helper.deploymentEvent(new DeploymentEvent(703, 0, true));
        new ManifestCatalogMaintenanceHelper().deploymentEvent(new DeploymentEvent(703, 0, true));
        // The standard service has no five-argument overload: the plain helper maintains the
        // shadow with performMaintenance(false, repository), showing 0 changes since the run above
        // set prod1, and the manifest helper maintains the service's own empty catalog with
        // firstPhase unset.
        assertEquals(List.of("performMaintenance(false, repository) on " + SHADOW + ", firstPhase=true: 0 items changed",
                             "performMaintenance(false) on " + CATALOG + ", firstPhase=false: 0 items changed"),
                     standard.getRuns());
    }

    @Test
    public void deploymentModeTenInvalidatesAffectedCaches () {
        affect("product");
        CatalogMaintenanceHelper helper = new CatalogMaintenanceHelper();
        fire(helper, 0);
        assertEquals(0, mCatalog.getCacheInvalidationCount());
        fire(helper, 10);
        // Mode 0 leaves the count at 0; mode 10 raises it to 1.
        assertEquals(1, mCatalog.getCacheInvalidationCount());
    }

    @Test
    public void runEndsPhaseAndReleasesShadowAndNeedsAResolvedShadow () {
        affect("product");
        CatalogMaintenanceHelper helper = new CatalogMaintenanceHelper();
        fire(helper, 0);
        assertFalse(mService.isFirstPhase());
        // After a run firstPhase is reset and the shadow destinations are released.
        assertTrue(mAgent.mShadows.getShadowDestinations().isEmpty());

        mAgent.mShadows = new ShadowRepositories();
        fire(helper, 0);
        mAgent.mShadows.setShadowPath(CATALOG, "/test/Missing");
        // Still the one run from above: with no shadow path set, neither a run nor an error
        // follows; with a path to no component, one CMS_RESOLVE_FAILED error is logged instead of
        // a run.
        assertEquals(1, fire(helper, 0).size());
        assertEquals(List.of(RConstants.CMS_RESOLVE_FAILED), mErrors);
    }

    @Test
    public void noEventWithoutSelectiveInvalidationFirstApplyOrChanges () {
        CatalogMaintenanceHelper helper = new CatalogMaintenanceHelper();
        helper.addShadowUpdateEventListener(mListener);
        affect("product");
        mAgent.getStatus().setSelectiveCacheInvalidationEnabled(true);
        helper.deploymentEvent(new DeploymentEvent(703, 0, false));
        mShadow.setPropertyValue("product", "prod1", "parentCategories", null);
        mAgent.getStatus().setSelectiveCacheInvalidationEnabled(false);
        fire(helper, 0);
        mAgent.getStatus().setSelectiveCacheInvalidationEnabled(true);
        // Runs: one without first apply, one with selective invalidation off that restores prod1's
        // parentCategories, and one that changes nothing; none meets all conditions, so no event
        // is sent.
        assertEquals(3, fire(helper, 0).size());
        assertEquals(List.of(), mEvents);
    }

    @Test
    public void listenersAreAddedOnceRemovableAndIsolated () {
        CatalogMaintenanceHelper helper = new CatalogMaintenanceHelper();
        List<ShadowUpdateEvent> removedGot = new ArrayList<>();
        ShadowUpdateEventListener removed = removedGot::add;
        // The throwing listener comes first, yet mListener, added twice, gets exactly one event
        // and the removed listener none.
        helper.addShadowUpdateEventListener(pEvent -> { throw new IllegalStateException(); });
        helper.addShadowUpdateEventListener(mListener);
        helper.addShadowUpdateEventListener(mListener);
        helper.addShadowUpdateEventListener(removed);
        helper.removeShadowUpdateEventListener(removed);
        helper.sendShadowUpdateEvent(new ShadowUpdateEvent());
        assertEquals(1, mEvents.size());
        assertEquals(List.of(), removedGot);
    }
}
