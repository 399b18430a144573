package com.branerix.gwtui.server.admin.session;

/**
 * Interface for classes that implement a certain functionality behind a Form.
 */
public interface FormAction {

    /**
     * Starts the functionality behind the form.
     */
    void start();

    /**
     * Returns whether the functionality behind the form is busy.
     *
     * @return true if busy
     */
    boolean isBusy();

    /**
     * Returns a proposal for the translated label for this functionality.
     *
     * @return the label
     */
    String getLabel();

    /**
     * Returns the progress report of the action.
     *
     * @return possibly empty String
     */
    String getReport();

    /**
     * Returns whether the functionality (from start() until now) was completed successfully.
     *
     * @return true if success
     */
    boolean isSuccessful();

}
