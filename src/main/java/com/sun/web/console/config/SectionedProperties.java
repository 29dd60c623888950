/*
 * Keeps named property blocks sorted by name and can copy out the blocks whose names share a
 * prefix.
 */
package com.sun.web.console.config;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Named blocks of properties, kept sorted by name.
 */
public class SectionedProperties {

    /**
     * A TreeMap keeps the names in ascending order, so blockNames and select iterate in that
     * order, and setBlock with a name already present replaces its block.
     */
    private TreeMap<String, Properties> blocks = new TreeMap<String, Properties>();

    public void setBlock(String name, Properties block) {
        blocks.put(name, block);
    }

    public Properties getBlock(String name) {
        return blocks.get(name);
    }

    public int size() {
        return blocks.size();
    }

    public Iterator<String> blockNames() {
        return blocks.keySet().iterator();
    }

    /**
     * The blocks whose names start with prefix.
     */
    public SectionedProperties select(String prefix) {
        SectionedProperties sp = new SectionedProperties();
        for (Map.Entry<String, Properties> e : blocks.entrySet()) {
            // For example, prefix "jar-" keeps "jar-a-1" and "jar-b-2" but not "webapp-a-1"; an
            // empty prefix keeps every block.
            if (e.getKey().startsWith(prefix)) {
                // The same Properties object is put into the result, so a change to a selected
                // block is seen through both instances.
                sp.setBlock(e.getKey(), e.getValue());
            }
        }
        return sp;
    }
}
