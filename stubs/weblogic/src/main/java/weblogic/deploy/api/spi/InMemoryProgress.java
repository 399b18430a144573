// Part of the stand-in for Oracle WebLogic's deployment API (no registry serves it): the progress of an action that
// has already finished, completed or failed.
package weblogic.deploy.api.spi;

import javax.enterprise.deploy.shared.ActionType;
import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.status.ClientConfiguration;
import javax.enterprise.deploy.spi.status.DeploymentStatus;
import javax.enterprise.deploy.spi.status.ProgressListener;
import javax.enterprise.deploy.spi.status.ProgressObject;

class InMemoryProgress implements ProgressObject, DeploymentStatus
{
    private final StateType m_state;
    private final String m_message;
    private final TargetModuleID[] m_modules;

    private InMemoryProgress(StateType state, String message, TargetModuleID... modules)
    {
        m_state = state;
        m_message = message;
        m_modules = modules;
    }

    static InMemoryProgress completed(String message, TargetModuleID... modules)
    {
        return new InMemoryProgress(StateType.COMPLETED, message, modules);
    }

    static InMemoryProgress failed(String message)
    {
        return new InMemoryProgress(StateType.FAILED, message);
    }

    @Override public DeploymentStatus getDeploymentStatus() { return this; }
    @Override public TargetModuleID[] getResultTargetModuleIDs() { return m_modules; }
    @Override public ClientConfiguration getClientConfiguration(TargetModuleID module) { return null; }
    @Override public boolean isCancelSupported() { return false; }
    @Override public void cancel() { throw new UnsupportedOperationException(); }
    @Override public boolean isStopSupported() { return false; }
    @Override public void stop() { throw new UnsupportedOperationException(); }
    /**
     * The listener is dropped and never called, because the action has already finished.
     */
    @Override public void addProgressListener(ProgressListener listener) { }
    @Override public void removeProgressListener(ProgressListener listener) { }

    @Override public StateType getState() { return m_state; }
    /**
     * This is always DISTRIBUTE, also for the progress of redeploy and start, where a JSR-88
     * status reports REDEPLOY or START.
     */
    @Override public CommandType getCommand() { return CommandType.DISTRIBUTE; }
    @Override public ActionType getAction() { return ActionType.EXECUTE; }
    @Override public String getMessage() { return m_message; }
    @Override public boolean isCompleted() { return m_state == StateType.COMPLETED; }
    @Override public boolean isFailed() { return m_state == StateType.FAILED; }
    @Override public boolean isRunning() { return m_state == StateType.RUNNING; }
}
