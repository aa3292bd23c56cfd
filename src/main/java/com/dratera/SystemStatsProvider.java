/*
 * Collects CPU, memory, JVM heap and graphics-card figures through OSHI on one low-priority daemon
 * thread, and offers them through getters that the HUD reads each frame. The constructor schedules
 * init 500 ms later. Init reads the hardware names and starts collect once a second on the same
 * thread, but only if it finishes without an exception. The results are kept in volatile fields,
 * so reader threads see the latest write. Until the first collect, the numbers read 0.
 */
package com.dratera;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.GlobalMemory;
import oshi.hardware.GraphicsCard;

public class SystemStatsProvider {

    // Valeurs mises à jour par le thread de fond
    private volatile double cpuUsage = 0;
    private volatile long   ramUsedMB = 0;
    private volatile long   ramTotalMB = 0;
    private volatile double ramPct = 0;
    private volatile long   jvmUsedMB = 0;
    private volatile long   jvmMaxMB  = 0;
    private volatile String cpuName   = "Chargement...";
    private volatile String gpuName   = "Chargement...";
    private volatile long   gpuVramMB = 0;

    /**
     * A single thread means init and each collect never run at the same time, so prevTicks needs
     * no locking. Marking it as a daemon keeps it from holding the JVM open.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "StatsOverlay-Worker");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    private SystemInfo si;
    private CentralProcessor cpu;
    private GlobalMemory     memory;
    private long[]           prevTicks;
    private boolean          initialized = false;

    public SystemStatsProvider() {
        // Init retardée de 500ms, exécutée sur le thread de fond
        scheduler.schedule(this::init, 500, TimeUnit.MILLISECONDS);
    }

    private void init() {
        try {
            si     = new SystemInfo();
            cpu    = si.getHardware().getProcessor();
            memory = si.getHardware().getMemory();
            // This first tick snapshot becomes the baseline for the first load reading in collect.
            prevTicks = cpu.getSystemCpuLoadTicks();

            cpuName = abbrev(cpu.getProcessorIdentifier().getName(), 30);

            List<GraphicsCard> cards = si.getHardware().getGraphicsCards();
            if(!cards.isEmpty()) {
                gpuName = abbrev(cards.get(0).getName(), 30);
                long vram = cards.get(0).getVRam();
                // The card reports bytes, and two divisions by 1024 turn that into MiB; for
                // example, 8589934592 becomes 8192.
                gpuVramMB = vram > 0 ? vram / 1024 / 1024 : 0;
            } else {
                gpuName = "Non détecté";
            }

            initialized = true;

            // Démarre la collecte périodique
            scheduler.scheduleAtFixedRate(this::collect, 0, 1000, TimeUnit.MILLISECONDS);

        } catch (Exception e) {
            // After a failure collect is never scheduled, so all numbers stay 0.
            cpuName = "Erreur OSHI";
            gpuName = "Erreur OSHI";
        }
    }

    private void collect() {
        if(!initialized) return;
        try {
            // CPU
            double load = cpu.getSystemCpuLoadBetweenTicks(prevTicks);
            prevTicks = cpu.getSystemCpuLoadTicks();
            cpuUsage  = Math.max(0, Math.min(100, load * 100));

            // RAM système
            long total = memory.getTotal();
            long avail = memory.getAvailable();
            ramUsedMB  = (total - avail) / 1024 / 1024;
            ramTotalMB = total / 1024 / 1024;
            // Used means total minus available. For example, 16384 MiB total with 4096 MiB
            // available gives 12288 MiB, or 75%.
            ramPct     = total > 0 ? ((double)(total - avail) / total) * 100 : 0;

            // JVM heap
            Runtime rt  = Runtime.getRuntime();
            jvmUsedMB   = (rt.totalMemory() - rt.freeMemory()) / 1024 / 1024;
            jvmMaxMB    = rt.maxMemory() / 1024 / 1024;

        } catch (Exception ignored) {}
    }

    /** Appelé proprement à l'arrêt du client via ClientLifecycleEvents */
    public void shutdown() {
        scheduler.shutdownNow();
    }

    public double getCpuUsage()             { return cpuUsage; }
    public String getCpuName()              { return cpuName; }
    public long   getUsedMemoryMB()         { return ramUsedMB; }
    public long   getTotalMemoryMB()        { return ramTotalMB; }
    public double getMemoryUsagePercent()   { return ramPct; }
    public long   getJvmHeapUsedMB()        { return jvmUsedMB; }
    public long   getJvmHeapMaxMB()         { return jvmMaxMB; }
    public String getGpuName()              { return gpuName; }
    public long   getGpuVramMB()            { return gpuVramMB; }

    private String abbrev(String s, int max) {
        if(s == null) return "N/A";
        // The name is trimmed, then every character outside printable ASCII is removed.
        s = s.trim().replaceAll("[^\\x20-\\x7E]", "");
        // A longer name is cut to max - 1 characters plus an ellipsis, so it is exactly max
        // characters long.
        return s.length() <= max ? s : s.substring(0, max - 1) + "…";
    }
}
