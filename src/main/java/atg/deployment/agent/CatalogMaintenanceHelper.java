package atg.deployment.agent;

import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.adapter.secure.GenericSecuredRepository;
import atg.commerce.catalog.CatalogTools;
import atg.commerce.catalog.StandardCatalogMaintenance;
import atg.commerce.catalog.custom.CatalogMaintenanceService;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.RConstants;
import atg.deployment.common.Status;
import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;
import atg.deployment.manifest.ManifestException;
import atg.nucleus.Nucleus;
import atg.repository.Repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * This class responds to deployment events and invokes the Catalog Maintenance Service
 * in response to relevant actions by the DeploymentAgent
 * <p>
 * It acts as a DeploymentEventListener and responds to a particular deployment state.
 * It checks to see if the deployment has affected the GSA repository that is
 * maintained by the CMS. If so, it invokes the CMS on the shadow catalog.
 */
public class CatalogMaintenanceHelper
    implements DeploymentEventListener, Constants, ShadowUpdateEventSender
{

    //-------------------------------------
    //  CLASS_VERSION
    //-------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DCS/version/10.0.3/templates/DCS/PublishingAgent/classes/atg/deployment/agent/CatalogMaintenanceHelper.java#2 $$Change: 651448 $";


    //-------------------------------------
    // Properties
    //-------------------------------------

    //-------------------------------------
    // property: DeploymentAgentServiceName
    //-------------------------------------
    String mDeploymentAgentServiceName = "/atg/epub/DeploymentAgent";

    /**
     * Name of the DeploymentAgent service
     */
    public void setDeploymentAgentServiceName (String pDeploymentAgentServiceName) {
        // Null or empty names are ignored, so the default Nucleus path is kept.
        if ((pDeploymentAgentServiceName != null) && (pDeploymentAgentServiceName.length() > 0)) {
            mDeploymentAgentServiceName = pDeploymentAgentServiceName;
        }
    }

    public String getDeploymentAgentServiceName () {
        return (mDeploymentAgentServiceName);
    }

    //-------------------------------------
    // property: DeploymentAgent
    //-------------------------------------
    DeploymentAgent mDeploymentAgent;

    /**
     * Resolved lazily from the global Nucleus and cached. A null result is not cached, so the
     * lookup is retried on every call until it succeeds.
     */
    public DeploymentAgent getDeploymentAgent () {
        if (mDeploymentAgent == null) {
            Nucleus nuke = Nucleus.getGlobalNucleus();
            mDeploymentAgent = (DeploymentAgent) nuke.resolveName (getDeploymentAgentServiceName(), true);
        }
        return (mDeploymentAgent);
    }


    //-------------------------------------
    // property: CatalogMaintenanceServiceName
    //-------------------------------------
    String mCatalogMaintenanceServiceName = "/atg/commerce/catalog/CatalogMaintenanceService";

    /**
     * Name of the CatalogMaintenanceService component
     */
    public void setCatalogMaintenanceServiceName (String pCatalogMaintenanceServiceName) {
        // Null or empty names are ignored, so the default Nucleus path is kept.
        if ((pCatalogMaintenanceServiceName != null) && (pCatalogMaintenanceServiceName.length() > 0)) {
            mCatalogMaintenanceServiceName = pCatalogMaintenanceServiceName;
        }
    }

    public String getCatalogMaintenanceServiceName () {
        return (mCatalogMaintenanceServiceName);
    }

    //-------------------------------------
    // property: CatalogMaintenanceService
    //-------------------------------------
    StandardCatalogMaintenance mCatalogMaintenanceService;

    /**
     * Resolved lazily like the DeploymentAgent. Until it resolves to a non-null component,
     * deploymentEvent does nothing.
     */
    public StandardCatalogMaintenance getCatalogMaintenanceService () {
        if (mCatalogMaintenanceService == null) {
            Nucleus nuke = Nucleus.getGlobalNucleus();
            mCatalogMaintenanceService = (StandardCatalogMaintenance) nuke.resolveName (getCatalogMaintenanceServiceName(), true);
        }
        return (mCatalogMaintenanceService);
    }

    //-------------------------------------------------
    // property: ExtraTriggeringAffectedItemDescriptors
    //-------------------------------------------------

    String[] mExtraTriggeringAffectedItemDescriptors = null;

    /**
     * Extra affectedItemDescriptor names besides those used by the CMS
     * that will trigger maintenance because they affect the data used by CMS.
     * <p>
     * Additional item-descriptor names for items that should trigger
     * the maintenance service to run. The default set of item descriptors
     * is the list of descriptors that are actually managed by the CMS.
     * <p>
     * You can use this mechanism to trigger maintenance when a
     * change to an item managed by a different repository results in an
     * update to a CMS managed descriptor.  You do this by setting
     * this property to the item-descriptor names for the items that should
     * trigger the maintenance service.
     * <p>
     * Note: Items managed by the CMS will always trigger the maintenance
     * service, whether or not those item-descriptors are included in this
     * property. These item descriptor names are hard coded
     * into the CatalogMaintenanceHelper itself.
     * <p>
     * If the CMS should be triggered by changes to CountryState in the
     * location repository, add the extra item descriptor name countryState
     * to this list.
     */
    public String[] getExtraTriggeringAffectedItemDescriptors () {
        // May be null, which means only the built-in descriptor names trigger maintenance.
        return mExtraTriggeringAffectedItemDescriptors;
    }

    public void setExtraTriggeringAffectedItemDescriptors (String[] pExtraTriggeringAffectedItemDescriptors) {
        mExtraTriggeringAffectedItemDescriptors = pExtraTriggeringAffectedItemDescriptors;
    }


    //-------------------------------------
    // property: Active
    //-------------------------------------
    boolean mActive = true;

    /**
     * Determines whether the CMS Maintenance Helper runs
     * the Catalog Maintenance Service on deployment events.
     */
    public void setActive (boolean pActive) {
        mActive = pActive;
    }

    public boolean isActive () {
        return (mActive);
    }

    //-------------------------------------
    // property: GetLock
    //-------------------------------------
    boolean mGetLock = true;

    /**
     * Determines how the helper invokes the CMS maintenance service:
     * the value is passed to the CMS as its lock flag when running maintenance.
     */
    public void setGetLock (boolean pGetLock) {
        mGetLock = pGetLock;
    }

    public boolean isGetLock () {
        return (mGetLock);
    }

    //-------------------------------------
    // property: ShadowUpdateEventListener
    //-------------------------------------
    LinkedList mShadowUpdateEventListeners = new LinkedList(); // ShadowUpdateEventListener
    /**
     * Copy-on-write snapshot rebuilt under the list lock on every add or remove.
     * sendShadowUpdateEvent iterates it without locking, so registration changes never disturb a
     * broadcast in progress.
     */
    ShadowUpdateEventListener[] mShadowUpdateEventListenersArray = new ShadowUpdateEventListener[0];


    public void addShadowUpdateEventListener( ShadowUpdateEventListener pListener ) {
        synchronized(mShadowUpdateEventListeners) {
            // Adding a listener that is already registered has no effect.
            if (!mShadowUpdateEventListeners.contains(pListener)) {
                mShadowUpdateEventListeners.add(pListener);
                mShadowUpdateEventListenersArray = (ShadowUpdateEventListener[]) mShadowUpdateEventListeners.
                    toArray(new ShadowUpdateEventListener[0]);
            }
        }
    }
    public ShadowUpdateEventListener[] getShadowUpdateEventListeners() {
        return mShadowUpdateEventListenersArray;
    }
    public void removeShadowUpdateEventListener( ShadowUpdateEventListener pListener ) {
        synchronized(mShadowUpdateEventListeners) {
            if (mShadowUpdateEventListeners.contains(pListener)){
                mShadowUpdateEventListeners.remove(pListener);
                mShadowUpdateEventListenersArray = (ShadowUpdateEventListener[]) mShadowUpdateEventListeners.
                    toArray(new ShadowUpdateEventListener[0]);
            }
        }
    }

    public void sendShadowUpdateEvent (ShadowUpdateEvent pShadowUpdateEvent) {
        ShadowUpdateEventListener[] listeners = getShadowUpdateEventListeners();
        if (listeners == null || listeners.length <= 0) {
            // there are no listeners
            return;
        }
        // A listener that throws is skipped so the remaining listeners still receive the event.
        for (ShadowUpdateEventListener listener : listeners) {
            try {
                listener.receiveEvent(pShadowUpdateEvent);
            } catch (Throwable exc) { /* keep processing listeners */ }
        }
    }

    // -------------------------------------------------------------------------
    //                              D E P L O Y M E N T   E V E N T S
    // -------------------------------------------------------------------------

    public void deploymentEvent(DeploymentEvent pEvent) {
        // Maintenance runs only for state 703, while active, and only when both components
        // resolve. Every other state is ignored.
        if (isActive() &&
            (getDeploymentAgent() != null) &&
            (getCatalogMaintenanceService() != null) &&
            pEvent.getNewState() == 703) {
            runMaintenanceService(pEvent);
        }
        return;
    }

    /**
     * Runs the catalog maintenance service on the shadow catalog
     * if the deployment affected items maintained by the CMS
     */
    void runMaintenanceService (DeploymentEvent pEvent) {

        StandardCatalogMaintenance cms = getCatalogMaintenanceService();
        DeploymentAgent agent = getDeploymentAgent();

        // figure out the catalog-repository
        CatalogTools catalogTools;
        // The catalog tools come from getCatalogTools for a CatalogMaintenanceService and from
        // getStandardCatalogTools otherwise.
        if( cms instanceof CatalogMaintenanceService )    {
            catalogTools = ((CatalogMaintenanceService) cms).getCatalogTools();
        }
        else    {
            catalogTools = cms.getStandardCatalogTools();
        }

        // get the SOURCE repository, unwrapping any secured repositories
        Repository rawCatalog;
        // Empty-bodied loop that peels nested GenericSecuredRepository wrappers until it reaches
        // the underlying repository.
        for (rawCatalog = catalogTools.getCatalog();
             rawCatalog instanceof GenericSecuredRepository;
             rawCatalog = ((GenericSecuredRepository) rawCatalog).getRepository());
        if (!(rawCatalog instanceof GSARepository)) return; // repository is not a GSARepository
        GSARepository catalog = (GSARepository) rawCatalog;

        // get the status for this set of switchings
        Status agentStatus = agent.getStatus();
        // validate the status
        if (agentStatus.getAffectedItemTypes() == null) {
            // With no affected item types recorded, there is nothing to compare against the
            // catalog.
            return;
        }
        boolean isSCIEnabled = agentStatus.isSelectiveCacheInvalidationEnabled();
        boolean isFirstApply = pEvent.isSwitchFirstApply();

        // Should we listen for changes the shadow repository item properties
        // made by the StandardCatalogMaintenanceService and turn them into
        // Selective-Cache-Invalidation events to flush the cache of the matching
        // items on the shadow repository.
        boolean listenPropertyChanged = false;
        // Changes are recorded for cache invalidation only when selective cache invalidation is
        // enabled and this is the first apply. In every other case the listeners list stays null
        // and is never touched.
        if (isSCIEnabled && isFirstApply) {
            listenPropertyChanged = true;
        }

        ArrayList<ShadowRepositoryPropertiesChangedListener> listeners = null;
        if (listenPropertyChanged) {
            listeners = new ArrayList<>();
        }

        // loop through the affected item types to see if any are managed by the CMS
        Set repositories = agentStatus.getAffectedItemTypes().keySet();
        Iterator i = repositories.iterator();
        while (i.hasNext()) {
            String gsaPath = (String) i.next();
            // ResolveName the name to find the target repository
            Object r;
            // Keys are Nucleus paths. They are unwrapped the same way as the catalog, and a path
            // that resolves to null fails the GSARepository test below, so it is skipped.
            for (r = Nucleus.getGlobalNucleus().resolveName(gsaPath);
                 r instanceof GenericSecuredRepository;
                 r = ((GenericSecuredRepository) r).getRepository());

            if (!(r instanceof GSARepository)) continue; // repository is not a GSARepository

            GSARepository affectedRepository = (GSARepository) r;
            // if the paths point to the same object, we know this deployment affected the source catalog
            if (catalog.getAbsoluteName().equals(affectedRepository.getAbsoluteName())) {

                // Resolve the SHADOW catalog repository
                GSARepository shadowCatalog = null;
                try {
                    // If the shadow cannot be resolved, or resolving it throws, the whole run ends
                    // and no further repositories are examined.
                    shadowCatalog = agent.mShadows.resolveRepository(catalog.getAbsoluteName(), true);
                    if (shadowCatalog == null) {
                        return;
                    }
                }
                catch (ManifestException me) {
                    if (agent.isLoggingError()) agent.logError(RConstants.CMS_RESOLVE_FAILED, me);
                    return;
                }

                try {
                    // Found the target repository in the deployment, now see if the Catalog Maintenance Service
                    // will be affected
                    if (agent.isLoggingDebug())
                        agent.logDebug("found CMS catalog in deployment : " + catalog.getAbsoluteName() + " = " + shadowCatalog.getAbsoluteName());

                    Map m = agentStatus.getAffectedItemTypes();
                    Set names = (Set) m.get(gsaPath);
                    Set defaults = new HashSet();
                    defaults.add("catalog");
                    defaults.add("catalogFolder");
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

                    // removeAll returns true only if at least one name was removed, which means
                    // the two sets intersect. For example, if the extra descriptors are
                    // countryState and names is {promotion, sku}, then sku is removed, the call
                    // returns true, and maintenance runs. A continue here still passes through the
                    // finally block below.
                    if (!extraPlusDefaults.removeAll(names)) {
                        // no CMS maintained item affected, keep looking
                        continue;
                    }

                    if (agent.isLoggingDebug()) agent.logDebug("CMS maintained item affected by deployment : CMS will be run");
                    // In this deployment mode the caches of the affected repository are invalidated here
                    if (pEvent.getDeploymentMode() == 10) {
                        affectedRepository.invalidateCaches();
                    }

                    ShadowRepositoryPropertiesChangedListener listener = null;
                    if (listenPropertyChanged) {
                        // One listener is created per maintenance run, and its item map is read
                        // only after performMaintenance returns.
                        listener = new ShadowRepositoryPropertiesChangedListener(
                                shadowCatalog, catalog.getAbsoluteName());
                        listeners.add(listener);
                    }

                    // Invoke the maintenance service, and then get out
                    cms.setFirstPhase(isFirstApply);
                    if( cms instanceof CatalogMaintenanceService ) {
                        CatalogMaintenanceService catalogMaintenanceService = (CatalogMaintenanceService) cms;
                        // The GetLock property selects the overload. The lock overload also
                        // forwards the service's own info-verification setting.
                        if (isGetLock()) {
                            catalogMaintenanceService.performMaintenance (true, shadowCatalog, null, true, catalogMaintenanceService.isPerformInfoVerification ());
                        } else {
                            catalogMaintenanceService.performMaintenance (shadowCatalog, null);
                        }
                    } else {
                        cms.performMaintenance (isGetLock(), shadowCatalog);
                    }

                    // Now the CMS is done updating the properties of the shadow catalog,
                    // we are going to broadcast the Selective Cache Invalidation events that
                    // will update the caches of the shadow catalog
                    if (listenPropertyChanged) {
                        ArrayList<SelectiveCacheInvalidationEvent> sciEvents = new ArrayList<>();
                        for (ShadowRepositoryPropertiesChangedListener shadowListener : listeners) {
                            Map<String, Set<String>> itemDescriptorToIdsMap = shadowListener.getItemDescriptorToIdsMap();
                            // Listeners that recorded nothing produce no event, and nothing is
                            // broadcast if every listener's map is empty.
                            if (!itemDescriptorToIdsMap.isEmpty()) {
                                SelectiveCacheInvalidationEvent sciEvent = new SelectiveCacheInvalidationEvent();
                                sciEvent.setRepositoryPath(shadowListener.getRepositoryPath());
                                sciEvent.setItemDescriptorToIdsMap(shadowListener.getItemDescriptorToIdsMap());
                                sciEvents.add(sciEvent);
                            }
                        }

                        if (!sciEvents.isEmpty()) {
                            SelectiveCacheInvalidationEvent [] events =
                                sciEvents.toArray(new SelectiveCacheInvalidationEvent[0]);
                            ShadowUpdateEvent shadowUpdateEvent = new ShadowUpdateEvent();
                            shadowUpdateEvent.setSCIEvents(events);
                            if (agent.isLoggingDebug() && agent.isDebugSCIEvent()) {
                                agent.logDebug("CMS sendShadowUpdateEvent: sciEvents=");
                                agent.logDebug(SelectiveCacheInvalidationEvent.dumpEvents(events));
                            }
                            sendShadowUpdateEvent(shadowUpdateEvent);
                        }
                    }
                }
                finally {
                    // the CMS phase is over
                    if (cms.isFirstPhase()) {
                        cms.setFirstPhase(false);
                    }
                    // Release the shadow destinations used for this round
                    try {
                        agent.mShadows.resetShadowDestinations();
                    }
                    catch (DeploymentException e) {
                        if (agent.isLoggingError()) agent.logError(e);
                    }
                }
                // Only the first repository that matches the catalog is processed. Later entries
                // are not examined.
                break;
            }
        }
    }
}
