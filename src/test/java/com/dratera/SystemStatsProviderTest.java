/*
 * Builds a provider and waits up to ten seconds for total memory to become nonzero. It then checks
 * that the first sample has a real CPU name and consistent memory figures, and shuts the provider
 * down.
 */
package com.dratera;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SystemStatsProviderTest {

    @Test
    void firstSampleHoldsRealFigures() throws InterruptedException {
        SystemStatsProvider stats = new SystemStatsProvider();
        for(int i = 0; i < 200 && stats.getTotalMemoryMB() == 0; i++) Thread.sleep(50);
        assertNotEquals("Chargement...", stats.getCpuName());
        assertTrue(stats.getTotalMemoryMB() > 0);
        assertTrue(stats.getUsedMemoryMB() <= stats.getTotalMemoryMB());
        assertTrue(stats.getJvmHeapMaxMB() > 0);
        stats.shutdown();
    }
}
