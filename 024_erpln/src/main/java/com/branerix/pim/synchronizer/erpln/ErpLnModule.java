package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.IModule;
import com.branerix.pim.synchronizer.ISource;
import com.branerix.pim.synchronizer.ITarget;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.UserDetails;

/**
 * The ERP LN module: source and target of the objects of one type. Each reader,
 * session and getter works on a connection of its own, closed when it is closed.
 *
 * @param <T> type of object used for synchronization
 */
public abstract class ErpLnModule<T> implements IModule<T>, ISource<T>, ITarget<T> {

    private final IErpLnServiceProvider erpLnServiceProvider;
    private final ModuleState state;

    /**
     * @param erpLnServiceProvider provides the LN services
     * @param state the module state
     */
    protected ErpLnModule(IErpLnServiceProvider erpLnServiceProvider, ModuleState state) {
        this.erpLnServiceProvider = erpLnServiceProvider;
        this.state = state;
    }

    /**
     * @return a service on a new LN connection
     * @throws DataIntegritySynchronizationException when no connection can be made
     */
    protected IErpLnService getErpLnService() throws DataIntegritySynchronizationException {
        return erpLnServiceProvider.getService();
    }

    @Override
    public boolean isReadOnly() {
        return ModuleState.READ_ONLY.equals(state);
    }

    @Override
    public ModuleState getModuleState() {
        return state;
    }

    @Override
    public ISource<T> getSource() {
        return this;
    }

    @Override
    public ITarget<T> getTarget() {
        return this;
    }

    @Override
    public void unregisterPushNotification() {
        // no notification registration is held by default
    }

    /**
     * @return null: LN objects carry no synchronization category
     */
    @Override
    public String getSynchronizationCategory() {
        return null;
    }

    /**
     * @return null: the LN module connects with the module properties, not per user
     */
    @Override
    public UserDetails getUserDetails() {
        return null;
    }
}
