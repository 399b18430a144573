/*
 * Tests how SynchronizerContainer starts from a configuration retriever, stops, and reports a
 * start failure into a diagnostics buffer.
 */
package com.branerix.pim.synchronizer.configportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.config.Configuration;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SynchronizerContainerTest {

    @Test
    public void containerStartsTheRetrievedConfigurationOnceAndStops() throws Exception {
        // The retriever lambda increments this counter on each call, so the test can count how
        // often start fetches the configuration.
        final AtomicInteger retrievals = new AtomicInteger();
        SynchronizerContainer container = new SynchronizerContainer();
        container.setConfigurationRetriever(() -> {
            retrievals.incrementAndGet();
            return new Configuration();
        });

        container.start();
        // A second start on a running container must not fetch again; the assertion below expects
        // exactly one retrieval.
        container.start();
        assertTrue(container.isRunning());
        assertEquals(1, retrievals.get());

        container.stop();
        assertFalse(container.isRunning());
        assertEquals(SynchronizerStatus.STOPPED, container.getStatus());
    }

    @Test
    public void failingRetrievalIsReportedAndLeavesTheContainerStopped() throws Exception {
        SynchronizerContainer container = new SynchronizerContainer();
        container.setConfigurationRetriever(() -> {
            // The retriever fails on every call, so start never gets a configuration.
            throw new DataIntegritySynchronizationException("LN not reachable");
        });
        StringBuilder diagnostics = new StringBuilder();

        // Per the expected text, the failure is written as the exception's simple class name, ";
        // ", then its message.
        container.start(diagnostics);
        // Even after stop, the status stays START_FAILING rather than STOPPED.
        container.stop();

        assertEquals(SynchronizerStatus.START_FAILING, container.getStatus());
        assertEquals("DataIntegritySynchronizationException; LN not reachable", diagnostics.toString());
    }
}
