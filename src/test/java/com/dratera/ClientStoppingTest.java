/*
 * Starts the host, runs it for one second so the mod's worker thread exists, then stops the host
 * and checks that thread finishes within five seconds.
 */
package com.dratera;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import host.GameHost;

class ClientStoppingTest {

    @Test
    void stoppingEndsTheWorkerThread() throws Exception {
        GameHost.launch();
        GameHost.run(1);
        // orElseThrow fails the test when no thread with that name is running after the first
        // second.
        Thread worker = Thread.getAllStackTraces().keySet().stream()
            .filter(t -> t.getName().equals("StatsOverlay-Worker")).findFirst().orElseThrow();
        GameHost.stop();
        worker.join(5000);
        assertFalse(worker.isAlive());
    }
}
