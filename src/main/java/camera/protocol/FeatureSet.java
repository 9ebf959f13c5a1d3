/*
 * Keeps the set of supported command numbers, which update rebuilds and isSupported queries, both
 * synchronized on this object.
 */
package camera.protocol;

import java.util.HashSet;
import java.util.Set;

/**
 * The commands a device supports, from its function list.
 */
public class FeatureSet {
    private final Set<Integer> supported = new HashSet<Integer>();

    /**
     * Clears first, so commands missing from a newer list stop being supported; duplicate commands
     * collapse into one.
     */
    public synchronized void update(FunctionList list, int loginFlag) {
        supported.clear();
        for (int command : list.commands) {
            supported.add(command);
        }
    }

    public synchronized boolean isSupported(int feature) {
        return supported.contains(feature);
    }
}
