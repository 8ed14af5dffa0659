package com.github.Veldetia.DropSwap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class DropSwap extends JavaPlugin implements Listener {

    //class global variables
    Logger log;
    boolean perms = false; // boolean indicating if permissions are required
    boolean explosions = false;
    float explosionYield = 0.3f;

    Permission dropswapPerm = new Permission("dropswap.*");
    Permission dropswapAnyPerm = new Permission("dropswap.any");
    Permission dropswapAllPerm = new Permission("dropswap.all");

    /**
     * Keyed by the resolved type. UNKNOWN holds the ALL rules and AIR holds the ANY rules.
     */
    HashMap<EntityType, DropSwapEntity> dropSwapEntities = new HashMap();
    HashMap<Material, DropSwapBlock> dropSwapBlocks = new HashMap();


    @Override
    public void onEnable() {
        try {
            log = getLogger();
            // Everything is logged until setLogLevel applies the configured level.
            log.setLevel(Level.ALL);

            log.info("ENABLE DROPSWAP");

            //copy default config.yml if missing
            getConfig().options().copyDefaults(true);
            // Saving with copyDefaults writes any missing default keys into config.yml.
            saveConfig();

            //set debug log level
            setLogLevel();

            //read permission and drop swap configuration from config.yml
            loadDropSwapMaps();

            //register class for callback events
            getServer().getPluginManager().registerEvents(this, this);

            //register dropswap permissions
            getServer().getPluginManager().addPermission(dropswapPerm);
            getServer().getPluginManager().addPermission(dropswapAnyPerm);
            getServer().getPluginManager().addPermission(dropswapAllPerm);

        } catch (Exception e) {
            //write the exception to standard output
            System.out.println("EXCEPTION ENABLING DROPSWAP: " + e.getMessage());
        }
    }

    @Override
    public void onDisable() {
        log.info("Disable DropSwap");
        dropSwapEntities.clear();
    }

    //Function: setLogLevel
    //Purpose: set logging level
    //Parameters: none
    //Returns: none
    private void setLogLevel() {
        // The logging value must be a java.util.logging level name such as INFO or FINE. A missing
        // or unknown value is logged and the level stays ALL.
        try {
            //get log level string from config and parse into level
            log.setLevel(Level.parse(getConfig().getString("logging")));
            log.info("LOG LEVEL SET TO " + log.getLevel().toString());

        } catch (Exception e) {
            //log the exception
            log.info("EXCEPTION SETTING LOG LEVEL: " + e.getMessage());
        }
    }

    //Function: loadDropSwapMaps
    //Purpose: read plugin configuration
    //Parameters: none
    //Returns: none
    private void loadDropSwapMaps() {

        log.info("LOADING CONFIG FILE");
        // Only TRUE, in any case, turns permissions on. If the permissions key has no value,
        // getString gives null and the exception ends loading before any dropswap entry is read.
        try {
            //read permissions string from config, only TRUE enables permissions
            if (getConfig().getString("permissions").equalsIgnoreCase("TRUE")) {
                perms = true;
            }

            //allow dropswap permissions to be overridden individually, even 'any' permissions
            dropswapAnyPerm.addParent(dropswapPerm, true);
            // Both nodes are children of dropswap.* with value true, so granting dropswap.* grants
            // both. Either child can still be set false individually.
            dropswapAllPerm.addParent(dropswapPerm, true);

            //retrieve string list to populate the drop swap entity and block maps
            List<String> dropSwapEntries = getConfig().getStringList("dropswap");
            // Each entry is target, action, then one or more values. Entries with fewer than three
            // comma fields are skipped without a log. Each entry has its own try, so one bad entry
            // does not stop the rest.
            for (String dropSwapEntry : dropSwapEntries) {
                try {
                    log.info("CREATE NEW DROPSWAP ENTRY: ");

                    //break out each drop swap entry by delimiters
                    List<String> dropSwapList = Arrays.asList(dropSwapEntry.split(","));

                    //confirm at least three values
                    if (dropSwapList.size() > 2) {
                        String entityType = dropSwapList.get(0).trim(); //entity or block type

                        log.info("  entity/block: " + entityType);

                        String action = dropSwapList.get(1).trim(); //swap, add or remove

                        log.info("  action: " + action);

                        List<String> values = dropSwapList.subList(2, dropSwapList.size()); //remaining values

                        log.info("  values: " + values.toString());

                        setDropSwapAction(entityType, action, values);
                    }
                } catch (Exception e) {
                    //log the exception
                    log.severe("EXCEPTION PARSING CONFIG.YML: " + e.getMessage());
                    log.severe("  entry: " + dropSwapEntry.toString());
                }
            }

        } catch (Exception e) {
            //log the exception
            log.info("EXCEPTION LOADING CONFIG.YML: " + e.getMessage());
        }
    }


    private boolean setDropSwapAction(String entityType, String action, List<String> values) {
        // ALL, or a name that EntityType.fromName accepts, is an entity, and anything else goes
        // to the block path. Actions match removeItem, swapItem and addItem case-insensitively.
        // Any other action leaves the rules unchanged but still returns true.
        if (entityType.equalsIgnoreCase("ALL") || EntityType.fromName(entityType) != null) {
            //get or create the drop swap entity object
            DropSwapEntity dropSwapEntity = addDropSwapEntity(entityType);
            if (dropSwapEntity != null) {
                if (action.equalsIgnoreCase("removeItem")) {
                    dropSwapEntity.removeDrop(values);
                }
                if (action.equalsIgnoreCase("swapItem")) {
                    dropSwapEntity.swapDrop(values);
                }
                if (action.equalsIgnoreCase("addItem")) {
                    dropSwapEntity.addDrop(values);
                }
                return true;
            } else {
                return false;
            }

        } else {
            //get or create the drop swap block object
            DropSwapBlock dropSwapBlock = addDropSwapBlock(entityType);
            if (dropSwapBlock != null) {
                if (action.equalsIgnoreCase("removeItem")) {
                    dropSwapBlock.removeDrop(values);
                }
                if (action.equalsIgnoreCase("swapItem")) {
                    dropSwapBlock.swapDrop(values);
                }
                if (action.equalsIgnoreCase("addItem")) {
                    dropSwapBlock.addDrop(values);
                }
                return true;
            } else {
                return false;
            }
        }

    }


    private DropSwapBlock addDropSwapBlock(String blockType) {

        DropSwapBlock dropSwapBlock = null;

        //'ANY' is stored under AIR
        Material newMaterial = null;
        // ANY has no material of its own, so it is keyed under AIR, which is where
        // onBlockBreakEvent looks for it.
        if (blockType.equalsIgnoreCase("ANY")) {
            newMaterial = Material.AIR;
        } else {
            // matchMaterial may accept a name that getMaterial in DropSwapBlock.setBlock rejects.
            // The constructor then throws, nothing is stored and null is returned.
            newMaterial = Material.matchMaterial(blockType);
        }


        if (newMaterial != null) {
            // Get-or-create, so several config entries for the same block add to one object
            // instead of replacing it.
            if (!dropSwapBlocks.containsKey(newMaterial)) {
                try {
                    dropSwapBlock = new DropSwapBlock(blockType);

                    //add to the dropswap blocks hash map
                    dropSwapBlocks.put(newMaterial, dropSwapBlock);
                } catch (Exception e) {
                    //log the exception
                    log.severe("EXCEPTION NEW DROPSWAP BLOCK: " + e.getMessage());
                }
            } else {
                dropSwapBlock = dropSwapBlocks.get(newMaterial);
            }

        } else {
            log.severe("INVALID BLOCK TYPE: " + blockType);
        }

        return dropSwapBlock;

    }


    /**
     * Rules for one block material, or for AIR when the config says ANY. The maps are keyed by the
     * material of a dropped item.
     */
    private class DropSwapBlock {

        //DropSwapBlock object variables
        private Material blockType;

        private DropSwapBlock(String blockName) throws Exception {
            setBlock(blockName);
        }

        private Material getBlock() {
            return blockType;
        }

        public void setBlock(String blockName) throws Exception {
            //create block type variable
            Material newBlockType = null;

            //check for 'any' keyword
            if (blockName.equalsIgnoreCase("ANY")) {
                newBlockType = Material.AIR;
            } else {
                //check for valid material
                newBlockType = Material.getMaterial(blockName);
            }

            //if block type valid set it, otherwise throw exception
            if (newBlockType != null) {
                this.blockType = newBlockType;
            } else {
                throw new Exception("ERROR INVALID BLOCK TYPE: " + blockName);
            }
        }

        //maps to track what drops can be removed or swapped. If items are not contained here they remain the same
        HashMap<Material, DropSwapMaterial> removeDropMap = new HashMap();

        /**
         * Parses material and an optional chance. The chance defaults to 1, so the item is always
         * removed. A later entry for the same material replaces the earlier one; a bad number or
         * material is logged, returns false and stores nothing.
         */
        public boolean removeDrop(List<String> removeValues) {
            try {
                String dropMaterial = null;
                String swapMaterial = null;
                float swapChance = 1.0f;
                int min = 0;
                int max = 0;

                if (removeValues.size() > 0)
                    dropMaterial = removeValues.get(0).trim();
                // Min and max stay 0 because a remove rule has no amount.
                swapMaterial = dropMaterial; //on remove the swap material equals the drop material
                if (removeValues.size() > 1)
                    swapChance = new Float(removeValues.get(1).trim());


                //create drop swap material object
                DropSwapMaterial dropSwap = new DropSwapMaterial(dropMaterial, swapMaterial, swapChance, min, max);
                //test if already contained
                if (removeDropMap.containsKey(dropSwap.getDropMaterial()))
                    removeDropMap.remove(dropSwap.getDropMaterial());

                //add into map
                removeDropMap.put(dropSwap.getDropMaterial(), dropSwap);

                return true;
            } catch (Exception e) {
                log.severe("EXCEPTION: DropSwapEntity.removeDrop: " + e.getMessage());
                return false;
            }
        }

        HashMap<Material, DropSwapMaterial> swapDropMap = new HashMap();

        /**
         * Parses drop, swap, then optional chance and up to two counts. A later entry for the same
         * drop material replaces the earlier one; a bad number or material is logged and returns
         * false.
         */
        public boolean swapDrop(List<String> swapValues) {
            try {
                String dropMaterial = null;
                String swapMaterial = null;
                float swapChance = 1.0f;
                int min = 0;
                int max = 0;

                if (swapValues.size() > 0)
                    dropMaterial = swapValues.get(0).trim();
                if (swapValues.size() > 1)
                    swapMaterial = swapValues.get(1).trim();
                if (swapValues.size() > 2)
                    swapChance = new Float(swapValues.get(2).trim());
                // One count gives the range 1..count, and a second count turns the first into min.
                // Values GRAVEL, SAND, 0.5, 2, 6 give min 2 and max 6. Values GRAVEL, SAND, 0.5, 0
                // give min 1 and max 0, which setMaxSwap raises to 1.
                if (swapValues.size() > 3) {
                    min = 1;
                    max = new Integer(swapValues.get(3).trim());
                }
                if (swapValues.size() > 4) {
                    min = max;
                    max = new Integer(swapValues.get(4).trim());
                }

                //create drop swap material object
                DropSwapMaterial dropSwap = new DropSwapMaterial(dropMaterial, swapMaterial, swapChance, min, max);
                //test if already contained
                if (swapDropMap.containsKey(dropSwap.getDropMaterial()))
                    swapDropMap.remove(dropSwap.getDropMaterial());

                //add into map
                swapDropMap.put(dropSwap.getDropMaterial(), dropSwap);

                return true;
            } catch (Exception e) {
                log.severe("EXCEPTION: DropSwapEntity.swapDrop: " + e.getMessage());
                return false;
            }
        }

        HashMap<Material, DropSwapMaterial> addDropMap = new HashMap();

        /**
         * Parses material, then optional chance and up to two counts. The defaults are chance 1
         * and exactly one item, and counts follow the same rule as swapDrop.
         */
        public boolean addDrop(List<String> addValues) {
            try {
                String dropMaterial = null;
                String swapMaterial = null;
                float swapChance = 1.0f;
                int min = 1;
                int max = 1;

                if (addValues.size() > 0)
                    dropMaterial = addValues.get(0).trim();
                swapMaterial = dropMaterial; //on add the swap material equals the drop material
                if (addValues.size() > 1)
                    swapChance = new Float(addValues.get(1).trim());
                if (addValues.size() > 2) {
                    min = 1;
                    max = new Integer(addValues.get(2).trim());
                }
                if (addValues.size() > 3) {
                    min = max;
                    max = new Integer(addValues.get(3).trim());
                }

                //create drop swap material object
                DropSwapMaterial dropSwap = new DropSwapMaterial(dropMaterial, swapMaterial, swapChance, min, max);
                //test if already contained
                if (addDropMap.containsKey(dropSwap.getDropMaterial()))
                    addDropMap.remove(dropSwap.getDropMaterial());

                //add into map
                addDropMap.put(dropSwap.getDropMaterial(), dropSwap);

                return true;
            } catch (Exception e) {
                log.severe("EXCEPTION: DropSwapEntity.addDrop: " + e.getMessage());
                return false;
            }
        }


        /**
         * One parsed rule. Both materials resolve, chance is within 0..1, and 0 <= min <= max <=
         * 64 after construction.
         */
        public class DropSwapMaterial {
            private Material dropMaterial;
            private Material swapMaterial;
            private float swapChance;
            private int minSwap;
            private int maxSwap;

            public DropSwapMaterial(String drop, String swap, float chance, int min, int max) throws Exception {
                log.info("  NEW DropSwapMaterial:");
                log.info("    drop:   " + drop);
                log.info("    swap:   " + swap);
                log.info("    chance: " + chance);
                log.info("    min:    " + min);
                log.info("    max:    " + max);

                this.setDropMaterial(drop);
                this.setSwapMaterial(swap);
                this.setSwapChance(chance);
                // Min must be set before max, because setMaxSwap raises max to the stored minSwap.
                // In the other order max would be compared against the default 0.
                this.setMinSwap(min);
                this.setMaxSwap(max);
            }

            public Material getDropMaterial() {
                return dropMaterial;
            }

            /**
             * getMaterial needs the exact constant name. An unknown name throws, and the whole
             * entry is logged and not stored.
             */
            public void setDropMaterial(String dropMaterial) throws Exception {
                Material tempMaterial = Material.getMaterial(dropMaterial);
                if (tempMaterial != null) {
                    this.dropMaterial = tempMaterial;
                } else {
                    throw new Exception("Unknown Material: " + dropMaterial);
                }
            }

            public Material getSwapMaterial() {
                return swapMaterial;
            }

            public void setSwapMaterial(String swapMaterial) throws Exception {
                Material tempMaterial = Material.getMaterial(swapMaterial);
                if (tempMaterial != null) {
                    this.swapMaterial = tempMaterial;
                } else {
                    throw new Exception("Unknown Material: " + swapMaterial);
                }

            }

            public float getSwapChance() {
                return swapChance;
            }

            /**
             * Clamped to 0..1. Callers test chance > roll with roll from nextFloat in [0, 1), so 1
             * always fires and 0 never does.
             */
            public void setSwapChance(float swapChance) {
                if (swapChance > 1)
                    swapChance = 1;
                if (swapChance < 0)
                    swapChance = 0;
                this.swapChance = swapChance;
            }

            public int getMinSwap() {
                return minSwap;
            }

            /**
             * Kept within 0..64, so counts 70 and 80 end up as min 64 and max 64.
             */
            public void setMinSwap(int minSwap) {
                if (minSwap < 0)
                    minSwap = 0;
                if (minSwap > 64)
                    minSwap = 64;
                this.minSwap = minSwap;
            }

            public int getMaxSwap() {
                return maxSwap;
            }

            /**
             * Raised to at least minSwap, then capped at 64. Once constructed, 0 <= min <= max <=
             * 64 holds; counts 5 and 3 give min 5 and max 5.
             */
            public void setMaxSwap(int maxSwap) {
                if (maxSwap < minSwap)
                    maxSwap = minSwap;
                if (maxSwap > 64)
                    maxSwap = 64;
                this.maxSwap = maxSwap;
            }
        }
    }


    private DropSwapEntity addDropSwapEntity(String entityType) {
        DropSwapEntity dropSwapEntity = null;

        //set the appropriate entity type, 'ALL' is stored under UNKNOWN
        EntityType newEntityType = null;
        // ALL is keyed under UNKNOWN, which onEntityDeathEvent checks before the entity's own
        // type.
        if (entityType.equalsIgnoreCase("ALL")) {
            newEntityType = EntityType.UNKNOWN;
        } else {
            newEntityType = EntityType.fromName(entityType);
        }

        //if valid add or retrieve object, otherwise notify unknown entity
        if (newEntityType != null) {
            // Get-or-create, so entries for the same entity accumulate in one object.
            if (!dropSwapEntities.containsKey(newEntityType)) {
                try {
                    dropSwapEntity = new DropSwapEntity(entityType);

                    //add to the dropswap entities hash map
                    dropSwapEntities.put(newEntityType, dropSwapEntity);
                } catch (Exception e) {
                    //log the exception
                    log.info("EXCEPTION NEW DROPSWAP ENTRY: " + e.getMessage());
                }
            } else {
                dropSwapEntity = dropSwapEntities.get(newEntityType);
            }

        } else {
            log.severe("INVALID ENTITY TYPE: " + entityType);
        }

        return dropSwapEntity;

    }


    /**
     * Parsing and clamping match DropSwapBlock. Here the rules are applied in place on the event's
     * drop list.
     */
    private class DropSwapEntity {

        //DropSwapEntity object variables
        private EntityType entityType;

        //DropSwapEntity constructor
        private DropSwapEntity(String entity) throws Exception {
            setEntityType(entity);
        }

        public EntityType getEntityType() {
            return entityType;
        }

        public void setEntityType(String entityType) throws Exception {
            //create entity type variable
            EntityType newEntityType = null;

            //check for 'all' keyword
            if (entityType.equalsIgnoreCase("ALL")) {
                newEntityType = EntityType.UNKNOWN;
            } else {
                //check for valid entity type
                newEntityType = EntityType.fromName(entityType);
            }

            //if entity type valid set it, otherwise throw exception
            if (newEntityType != null) {
                this.entityType = newEntityType;
            } else {
                throw new Exception("ERROR INVALID ENTITY TYPE: " + entityType);
            }
        }

        //maps to track what drops can be removed or swapped. If items are not contained here they remain the same
        HashMap<Material, DropSwapMaterial> removeDropMap = new HashMap();

        /**
         * Same format and defaults as DropSwapBlock.removeDrop.
         */
        public boolean removeDrop(List<String> removeValues) {
            try {
                String dropMaterial = null;
                String swapMaterial = null;
                float swapChance = 1.0f;
                int min = 0;
                int max = 0;

                if (removeValues.size() > 0)
                    dropMaterial = removeValues.get(0).trim();
                swapMaterial = dropMaterial; //on remove the swap material equals the drop material
                if (removeValues.size() > 1)
                    swapChance = new Float(removeValues.get(1).trim());


                //create drop swap material object
                DropSwapMaterial dropSwap = new DropSwapMaterial(dropMaterial, swapMaterial, swapChance, min, max);
                //test if already contained
                if (removeDropMap.containsKey(dropSwap.getDropMaterial()))
                    removeDropMap.remove(dropSwap.getDropMaterial());

                //add into map
                removeDropMap.put(dropSwap.getDropMaterial(), dropSwap);

                return true;
            } catch (Exception e) {
                log.severe("EXCEPTION: DropSwapEntity.removeDrop: " + e.getMessage());
                return false;
            }
        }

        HashMap<Material, DropSwapMaterial> swapDropMap = new HashMap();

        /**
         * Same format and count rules as DropSwapBlock.swapDrop.
         */
        public boolean swapDrop(List<String> swapValues) {
            try {
                String dropMaterial = null;
                String swapMaterial = null;
                float swapChance = 1.0f;
                int min = 0;
                int max = 0;

                if (swapValues.size() > 0)
                    dropMaterial = swapValues.get(0).trim();
                if (swapValues.size() > 1)
                    swapMaterial = swapValues.get(1).trim();
                if (swapValues.size() > 2)
                    swapChance = new Float(swapValues.get(2).trim());
                if (swapValues.size() > 3) {
                    min = 1;
                    max = new Integer(swapValues.get(3).trim());
                }
                if (swapValues.size() > 4) {
                    min = max;
                    max = new Integer(swapValues.get(4).trim());
                }

                //create drop swap material object
                DropSwapMaterial dropSwap = new DropSwapMaterial(dropMaterial, swapMaterial, swapChance, min, max);
                //test if already contained
                if (swapDropMap.containsKey(dropSwap.getDropMaterial()))
                    swapDropMap.remove(dropSwap.getDropMaterial());

                //add into map
                swapDropMap.put(dropSwap.getDropMaterial(), dropSwap);

                return true;
            } catch (Exception e) {
                log.severe("EXCEPTION: DropSwapEntity.swapDrop: " + e.getMessage());
                return false;
            }
        }

        HashMap<Material, DropSwapMaterial> addDropMap = new HashMap();

        /**
         * Same format and defaults as DropSwapBlock.addDrop.
         */
        public boolean addDrop(List<String> addValues) {
            try {
                String dropMaterial = null;
                String swapMaterial = null;
                float swapChance = 1.0f;
                int min = 1;
                int max = 1;

                if (addValues.size() > 0)
                    dropMaterial = addValues.get(0).trim();
                swapMaterial = dropMaterial; //on add the swap material equals the drop material
                if (addValues.size() > 1)
                    swapChance = new Float(addValues.get(1).trim());
                if (addValues.size() > 2) {
                    min = 1;
                    max = new Integer(addValues.get(2).trim());
                }
                if (addValues.size() > 3) {
                    min = max;
                    max = new Integer(addValues.get(3).trim());
                }

                //create drop swap material object
                DropSwapMaterial dropSwap = new DropSwapMaterial(dropMaterial, swapMaterial, swapChance, min, max);
                //test if already contained
                if (addDropMap.containsKey(dropSwap.getDropMaterial()))
                    addDropMap.remove(dropSwap.getDropMaterial());

                //add into map
                addDropMap.put(dropSwap.getDropMaterial(), dropSwap);

                return true;
            } catch (Exception e) {
                log.severe("EXCEPTION: DropSwapEntity.addDrop: " + e.getMessage());
                return false;
            }
        }

        /**
         * Same invariants as DropSwapBlock.DropSwapMaterial: chance within 0..1 and 0 <= min <=
         * max <= 64.
         */
        public class DropSwapMaterial {
            private Material dropMaterial;
            private Material swapMaterial;
            private float swapChance;
            private int minSwap;
            private int maxSwap;

            public DropSwapMaterial(String drop, String swap, float chance, int min, int max) throws Exception {
                log.info("  NEW DropSwapMaterial:");
                log.info("    drop:   " + drop);
                log.info("    swap:   " + swap);
                log.info("    chance: " + chance);
                log.info("    min:    " + min);
                log.info("    max:    " + max);

                this.setDropMaterial(drop);
                this.setSwapMaterial(swap);
                this.setSwapChance(chance);
                // Min before max, because setMaxSwap compares against the stored minSwap.
                this.setMinSwap(min);
                this.setMaxSwap(max);
            }

            public Material getDropMaterial() {
                return dropMaterial;
            }

            public void setDropMaterial(String dropMaterial) throws Exception {
                Material tempMaterial = Material.getMaterial(dropMaterial);
                if (tempMaterial != null) {
                    this.dropMaterial = tempMaterial;
                } else {
                    throw new Exception("Unknown Material: " + dropMaterial);
                }
            }

            public Material getSwapMaterial() {
                return swapMaterial;
            }

            public void setSwapMaterial(String swapMaterial) throws Exception {
                Material tempMaterial = Material.getMaterial(swapMaterial);
                if (tempMaterial != null) {
                    this.swapMaterial = tempMaterial;
                } else {
                    throw new Exception("Unknown Material: " + swapMaterial);
                }

            }

            public float getSwapChance() {
                return swapChance;
            }

            /**
             * Clamped to 0..1. With roll in [0, 1), a chance of 1 always fires and 0 never does.
             */
            public void setSwapChance(float swapChance) {
                if (swapChance > 1)
                    swapChance = 1;
                if (swapChance < 0)
                    swapChance = 0;
                this.swapChance = swapChance;
            }

            public int getMinSwap() {
                return minSwap;
            }

            public void setMinSwap(int minSwap) {
                if (minSwap < 0)
                    minSwap = 0;
                if (minSwap > 64)
                    minSwap = 64;
                this.minSwap = minSwap;
            }

            public int getMaxSwap() {
                return maxSwap;
            }

            public void setMaxSwap(int maxSwap) {
                if (maxSwap < minSwap)
                    maxSwap = minSwap;
                if (maxSwap > 64)
                    maxSwap = 64;
                this.maxSwap = maxSwap;
            }
        }
    }

    /**
     * Lists every stored rule, blocks first and then entities. ANY shows as AIR and ALL as UNKNOWN
     * because those are their map keys.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

        if (cmd.getName().equalsIgnoreCase("dropswap")) {

            log.info("onCommand: dropswap");

            sender.sendMessage("DROPSWAP INFORMATION:");

            //display dropSwapBlocks and their materials
            for (Map.Entry<Material, DropSwapBlock> entry : dropSwapBlocks.entrySet()) {
                Material block = entry.getKey();
                DropSwapBlock dropSwapBlock = entry.getValue();
                sender.sendMessage("  Block: " + block);


                //write all the removes
                for (Map.Entry<Material, DropSwapBlock.DropSwapMaterial> removeEntry : dropSwapBlock.removeDropMap.entrySet()) {
                    DropSwapBlock.DropSwapMaterial dropSwapMaterial = removeEntry.getValue();
                    String removeInfo = "    REMOVE: " + dropSwapMaterial.getDropMaterial() + ", CHANCE: " + dropSwapMaterial.getSwapChance();
                    sender.sendMessage(removeInfo);
                }
                //write all the swaps
                for (Map.Entry<Material, DropSwapBlock.DropSwapMaterial> swapEntry : dropSwapBlock.swapDropMap.entrySet()) {
                    DropSwapBlock.DropSwapMaterial dropSwapMaterial = swapEntry.getValue();
                    String swapInfo = "    SWAP: " + dropSwapMaterial.getDropMaterial() +
                            ", TO: " + dropSwapMaterial.getSwapMaterial() +
                            ", CHANCE: " + dropSwapMaterial.getSwapChance() +
                            ", MIN: " + dropSwapMaterial.getMinSwap() +
                            ", MAX: " + dropSwapMaterial.getMaxSwap();
                    sender.sendMessage(swapInfo);
                }
                //write all the additions
                for (Map.Entry<Material, DropSwapBlock.DropSwapMaterial> addEntry : dropSwapBlock.addDropMap.entrySet()) {
                    DropSwapBlock.DropSwapMaterial dropSwapMaterial = addEntry.getValue();
                    String addInfo = "    ADD: " + dropSwapMaterial.getDropMaterial() +
                            ", CHANCE: " + dropSwapMaterial.getSwapChance() +
                            ", MIN: " + dropSwapMaterial.getMinSwap() +
                            ", MAX: " + dropSwapMaterial.getMaxSwap();
                    sender.sendMessage(addInfo);
                }
            }


            //display dropSwapEntities and their materials
            for (Map.Entry<EntityType, DropSwapEntity> entry : dropSwapEntities.entrySet()) {
                EntityType entityType = entry.getKey();
                DropSwapEntity dropSwapEntity = entry.getValue();
                sender.sendMessage("  ENTITY: " + entityType);


                //write all the removes
                for (Map.Entry<Material, DropSwapEntity.DropSwapMaterial> removeEntry : dropSwapEntity.removeDropMap.entrySet()) {
                    DropSwapEntity.DropSwapMaterial dropSwapMaterial = removeEntry.getValue();
                    String removeInfo = "    REMOVE: " + dropSwapMaterial.getDropMaterial() + ", CHANCE: " + dropSwapMaterial.getSwapChance();
                    sender.sendMessage(removeInfo);
                }
                //write all the swaps
                for (Map.Entry<Material, DropSwapEntity.DropSwapMaterial> swapEntry : dropSwapEntity.swapDropMap.entrySet()) {
                    DropSwapEntity.DropSwapMaterial dropSwapMaterial = swapEntry.getValue();
                    String swapInfo = "    SWAP: " + dropSwapMaterial.getDropMaterial() +
                            ", TO: " + dropSwapMaterial.getSwapMaterial() +
                            ", CHANCE: " + dropSwapMaterial.getSwapChance() +
                            ", MIN: " + dropSwapMaterial.getMinSwap() +
                            ", MAX: " + dropSwapMaterial.getMaxSwap();
                    sender.sendMessage(swapInfo);
                }
                //write all the additions
                for (Map.Entry<Material, DropSwapEntity.DropSwapMaterial> addEntry : dropSwapEntity.addDropMap.entrySet()) {
                    DropSwapEntity.DropSwapMaterial dropSwapMaterial = addEntry.getValue();
                    String addInfo = "    ADD: " + dropSwapMaterial.getDropMaterial() +
                            ", CHANCE: " + dropSwapMaterial.getSwapChance() +
                            ", MIN: " + dropSwapMaterial.getMinSwap() +
                            ", MAX: " + dropSwapMaterial.getMaxSwap();
                    sender.sendMessage(addInfo);
                }
            }


            return true;

        } else {
            return false;
        }


    }


    //Function: onBlockBreakEvent
    //Purpose: event handler for when a block is broken
    //Parameters: BlockBreakEvent object
    //Returns: none
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockBreakEvent(BlockBreakEvent event) {

        // HIGHEST priority runs after most other listeners have had a chance to cancel. Cancelled
        // breaks are left alone.
        if (!event.isCancelled()) {
            try {
                // The drops are read from the block before anything here sets it to air.
                Block block = event.getBlock();
                Material material = block.getType();
                Location location = block.getLocation();
                Player player = event.getPlayer();
                String eventName = event.getEventName();
                log.info("ON BLOCK BREAK EVENT: " + eventName);
                log.info("   material: " + material);
                log.info("   location: " + location.toString());

                //get the original set of drops as item stacks, as the player's tool would break it
                List<ItemStack> originalItemStackList = (List<ItemStack>) event.getBlock().getDrops(player != null ? player.getItemInHand() : null);
                //create a new list of drops to eventually apply after changes
                List<ItemStack> modifiedItemStackList = new ArrayList<>();


                for (ItemStack itemStack : originalItemStackList) {
                    log.info("BEFORE - originalItemStackList: " + itemStack.toString());
                }

                // With perms off, drop swapping is granted unless the player has the block's node
                // explicitly set to false. With perms on, it is granted only when hasPermission
                // returns true, either directly or through a parent.
                boolean permission = false;
                //retrieve permission information if player
                if (player != null) {
                    log.info("   player: " + player.getDisplayName());

                    //setup permission for the specific block type
                    String perm = "dropswap." + material.toString().toLowerCase();
                    // The node is dropswap. followed by the material in lower case. As a child of
                    // dropswap.any, which is itself a child of dropswap.*, it is granted by either
                    // parent. It can still be set false on its own.
                    Permission eventPerm = new Permission(perm);
                    log.info("   eventPerm: " + eventPerm.getName());
                    //assign parent to any so child overrides can be false
                    eventPerm.addParent(dropswapAnyPerm, true);

                    // Test when no Perms and Player has the permission set and granted OR
                    // when no Perms and Player does not have the permission defined OR
                    // when Perms and Player has permission
                    if ((!perms && player.isPermissionSet(eventPerm) && player.hasPermission(eventPerm)) ||
                            (!perms && !player.isPermissionSet(eventPerm)) ||
                            (perms && player.hasPermission(eventPerm))) {
                        permission = true;
                    }
                } else {
                    //If no player assume dropswap is correct action
                    permission = true;
                }


                //if permission, then check if dropswap actions apply
                if (permission) {
                    // If neither ANY nor this material has rules, the block is left alone and the
                    // modified list stays empty, so the break keeps its normal drops.
                    log.info("   permission: granted");
                    //retrieve the 'any' block if present
                    if (dropSwapBlocks.containsKey(Material.AIR)) {
                        // ANY rules run first and their result replaces the empty list. Specific
                        // rules below work from the same original drops and are appended, so a
                        // drop matched by both yields a stack from each. Once any rule set
                        // applies, the block is set to air and only the list dropped at the end
                        // reaches the world.
                        DropSwapBlock dropSwapBlock = dropSwapBlocks.get(Material.AIR);

                        //update the drops for the any block type
                        modifiedItemStackList = updateItemStack(dropSwapBlock, originalItemStackList);

                        //destroy the dropping block
                        block.setType(Material.AIR);
                    }
                    //retrieve the specific block if present
                    if (dropSwapBlocks.containsKey(material)) {
                        DropSwapBlock dropSwapBlock = dropSwapBlocks.get(material);

                        //add the drops for the specific block type
                        modifiedItemStackList.addAll(updateItemStack(dropSwapBlock, originalItemStackList));

                        //destroy the dropping block
                        block.setType(Material.AIR);
                    }

                } else {
                    log.info("   permission: denied");
                    //player isn't authorized to perform drop swapping, set block to air
                    block.setType(Material.AIR);
                    originalItemStackList = (List<ItemStack>) block.getDrops();
                }


                for (ItemStack itemStack : modifiedItemStackList) {
                    log.info("AFTER  - modifiedItemStackList: " + itemStack.toString());
                }


                //manually add all drops to the world
                for (ItemStack itemStack : modifiedItemStackList) {
                    // Spawned at the broken block's location. The list is empty when no rule set
                    // matched.
                    event.getBlock().getWorld().dropItemNaturally(location, itemStack);
                }

            } catch (Exception e) {
                log.severe("EXCEPTION ON BLOCK BREAK EVENT: " + e.getMessage());
            }
        }
    }

    //Function: updateItemStack
    //Purpose: apply swap, add and remove rules from dropSwapBlock to the originalItemStackList, returning newly calculated ItemStackList
    //Parameters: DropSwapBlock object, List<ItemStack> object of original drops
    //Returns: Updated List<ItemStack> object with drops modified
    private List<ItemStack> updateItemStack(DropSwapBlock dropSwapBlock, List<ItemStack> originalItemStackList) {
        // Builds a new list and leaves the input untouched. A swap rule takes precedence over a
        // remove rule for the same material. A failed swap roll keeps the original material and
        // amount. Drops with no rule are copied as they are. Each add rule is rolled once and
        // appended.
        List<ItemStack> updatedItemStackList = new ArrayList<>();

        //iterate through the original item stacks determining alterations required
        for (ItemStack itemStack : originalItemStackList) {
            Material itemMaterial = itemStack.getType();

            // check if item is being swapped
            if (dropSwapBlock.swapDropMap.containsKey(itemMaterial)) {
                //lookup instructions and attributes
                DropSwapBlock.DropSwapMaterial dropSwapMaterial = dropSwapBlock.swapDropMap.get(itemMaterial);
                Material dropMaterial = dropSwapMaterial.getDropMaterial();
                Material swapMaterial = dropSwapMaterial.getSwapMaterial();
                float chance = dropSwapMaterial.getSwapChance();
                float roll = new Random().nextFloat();
                int min = dropSwapMaterial.getMinSwap();
                int max = dropSwapMaterial.getMaxSwap();

                // A max of 0 only comes from a swap entry with no counts. In that case the swapped
                // stack keeps the original stack's amount.
                int amount = max == 0 ? itemStack.getAmount() : max;
                // nextInt(max - min) + min gives min through max - 1. With min 2 and max 5 the
                // amount is 2, 3 or 4. With a single count of 3, min is 1 and the amount is 1 or
                // 2. min never exceeds max, so max - min is positive here.
                if (min != max)
                    amount = new Random().nextInt(max - min) + min;

                log.info("SWAP");
                log.info("  dropMaterial: " + dropMaterial);
                log.info("  swapMaterial: " + swapMaterial);
                log.info("  chance: " + chance);
                log.info("  roll: " + roll);
                log.info("  min: " + min);
                log.info("  max: " + max);
                log.info("  amount: " + amount);

                //if chance to swap is true
                if (chance > roll) {
                    //create new itemStack with the swap type and calculated amount
                    updatedItemStackList.add(new ItemStack(swapMaterial, amount));
                    //on failure add the drop back with the drop item
                } else {
                    //create new itemStack with the original drop and same amount as original
                    updatedItemStackList.add(new ItemStack(dropMaterial, itemStack.getAmount()));
                }
            } else {

                // check if item is being removed
                if (dropSwapBlock.removeDropMap.containsKey(itemMaterial)) {
                    //lookup instructions and attributes
                    DropSwapBlock.DropSwapMaterial dropSwapMaterial = dropSwapBlock.removeDropMap.get(itemMaterial);
                    Material dropMaterial = dropSwapMaterial.getDropMaterial();
                    Material swapMaterial = dropSwapMaterial.getSwapMaterial();
                    float chance = dropSwapMaterial.getSwapChance();
                    float roll = new Random().nextFloat();

                    log.info("REMOVE");
                    log.info("  dropMaterial: " + dropMaterial);
                    log.info("  swapMaterial: " + swapMaterial);
                    log.info("  chance: " + chance);
                    log.info("  roll: " + roll);

                    //if chance to remove is true, don't add it to updated dropped list, otherwise add it back in
                    if (!(chance > roll)) {
                        //create new itemStack of same type as original, and amount
                        updatedItemStackList.add(new ItemStack(dropMaterial, itemStack.getAmount()));
                    }
                } else {
                    //create new itemStack of same type as original, and amount
                    updatedItemStackList.add(new ItemStack(itemStack.getType(), itemStack.getAmount()));
                }
            }
        }


        //check for additional item drops. No existing item was actually dropped corresponding to item
        for (Map.Entry<Material, DropSwapBlock.DropSwapMaterial> addEntry : dropSwapBlock.addDropMap.entrySet()) {
            DropSwapBlock.DropSwapMaterial dropSwapMaterial = addEntry.getValue();
            Material dropMaterial = dropSwapMaterial.getDropMaterial();
            Material swapMaterial = dropSwapMaterial.getSwapMaterial();
            float chance = dropSwapMaterial.getSwapChance();
            float roll = new Random().nextFloat();
            int min = dropSwapMaterial.getMinSwap();
            int max = dropSwapMaterial.getMaxSwap();
            // Equal bounds give exactly max, so an addItem entry with no counts drops one item.
            // Otherwise the amount runs from min to max - 1, e.g. counts 2 and 4 give 2 or 3.
            int amount = min != max ? new Random().nextInt(max - min) + min : max;

            log.info("ADD");
            log.info("  dropMaterial: " + dropMaterial);
            log.info("  swapMaterial: " + swapMaterial);
            log.info("  chance: " + chance);
            log.info("  roll: " + roll);
            log.info("  min: " + min);
            log.info("  max: " + max);
            log.info("  amount: " + amount);

            //if additional item was indeed rolled, add drop with the calculated amount
            if (chance > roll) {
                //create new itemStack of same type but random amount
                updatedItemStackList.add(new ItemStack(swapMaterial, amount));
            }
        }

        //return the newly updated dropped list
        return updatedItemStackList;
    }


    //Function: onEntityDeathEvent
    //Purpose: event handler for when an entity dies
    //Parameters: EntityDeathEvent object
    //Returns: none
    @EventHandler
    public void onEntityDeathEvent(EntityDeathEvent event) {
        try {
            // If the entity has no recorded last damage, getLastDamageCause returns null. The
            // exception is then caught below and the drops are left as the server produced them.
            EntityDamageEvent.DamageCause damageCause = event.getEntity().getLastDamageCause().getCause();
            LivingEntity livingEntity = event.getEntity();
            Location location = livingEntity.getLocation();
            String eventName = event.getEventName();
            Player player = event.getEntity().getKiller();
            log.info("ON ENTITY DEATH EVENT: " + eventName);
            log.info("   entity: " + event.getEntityType().toString());
            log.info("   location: " + location.toString());
            log.info("   cause of death: " + damageCause);
            if (player != null)
                log.info("   killer: " + player.getDisplayName());

            //get the original set of drops
            List<ItemStack> originalItemStackList = event.getDrops();
            List<ItemStack> additionalItemStackList = new ArrayList<ItemStack>();

            for (ItemStack itemStack : originalItemStackList) {
                log.info("BEFORE - itemStack: " + itemStack.toString());
            }

            // Same rule as block breaks. With perms off, swapping is granted unless the node is
            // explicitly false; with perms on, hasPermission must be true. This node uses the
            // entity type's toString without lower-casing and is a child of dropswap.all.
            boolean permission = false;
            //retrieve permission information if player
            if (player != null) {
                //setup permission for the specific entity type
                Permission eventPerm = new Permission("dropswap." + event.getEntityType().toString());
                //assign parent to all so child overrides can be false
                eventPerm.addParent(dropswapAllPerm, true);

                // Test when no Perms and Player has the permission set and granted OR
                // when no Perms and Player does not have the permission defined OR
                // when Perms and Player has permission
                if ((!perms && player.isPermissionSet(eventPerm) && player.hasPermission(eventPerm))
                        || (!perms && !player.isPermissionSet(eventPerm))
                        || (perms && player.hasPermission(eventPerm))) {
                    permission = true;
                }
            } else {
                //If no player assume dropswap is allowed
                permission = true;
            }

            //if permission, then check if dropswap actions apply
            if (!permission) {
                // Denied: every original drop is set to air in place, and no extra drops are
                // added.
                log.info("   permission: denied");
                //player isn't authorized to perform drop swapping, set drop to air
                for (ItemStack itemStack : originalItemStackList)
                    itemStack.setType(Material.AIR);
            } else {
                log.info("   permission: granted");
                //retrieve the 'unknown' drop swap object if present
                if (dropSwapEntities.containsKey(EntityType.UNKNOWN)) {
                    DropSwapEntity dropSwapEntity = dropSwapEntities.get(EntityType.UNKNOWN);

                    //update the drops for the unknown entity type
                    additionalItemStackList = updateItemStack(dropSwapEntity, originalItemStackList);
                }
                //retrieve the drop swap object if present
                if (dropSwapEntities.containsKey(event.getEntityType())) {
                    DropSwapEntity dropSwapEntity = dropSwapEntities.get(event.getEntityType());

                    //add the drops for the specific entity type
                    additionalItemStackList.addAll(updateItemStack(dropSwapEntity, originalItemStackList));
                }
            }


            for (ItemStack itemStack : originalItemStackList) {
                log.info("AFTER  - itemStack: " + itemStack.toString());
            }
            for (ItemStack itemStack : additionalItemStackList) {
                log.info("AFTER  - itemStack: " + itemStack.toString());
            }


            //manually add the newly created drops to the world
            for (ItemStack itemStack : additionalItemStackList) {
                // Only the extra stacks are spawned by hand. Changes to the original stacks reach
                // the world through the event's own drop list.
                event.getEntity().getWorld().dropItemNaturally(location, itemStack);
            }


        } catch (Exception e) {
            log.severe("EXCEPTION ON ENTITY DEATH EVENT: " + e.getMessage());
        }
    }


    //Function: updateItemStack
    //Purpose: apply swap and remove rules from dropSwapEntity to the originalItemStackList in place, returning the additional drops
    //Parameters: DropSwapEntity object, List<ItemStack> object of original drops
    //Returns: List<ItemStack> object with the additional drops
    private List<ItemStack> updateItemStack(DropSwapEntity dropSwapEntity, List<ItemStack> originalItemStackList) {
        // Works in place on the event's drop list. A successful swap changes type and amount, and
        // a successful remove turns the stack to air. Only the stacks from add rules are returned,
        // for the caller to drop.
        List<ItemStack> additionalItemStackList = new ArrayList<>();

        //iterate through the original item stacks determining alterations required
        for (ItemStack itemStack : originalItemStackList) {
            // Captured once, before any change. The swap and remove lookups both use it, so a
            // stack swapped away from this material can still be turned to air by a remove rule
            // keyed on it.
            Material itemMaterial = itemStack.getType();

            // check if item is being swapped
            if (dropSwapEntity.swapDropMap.containsKey(itemMaterial)) {
                //lookup instructions and attributes
                DropSwapEntity.DropSwapMaterial dropSwapMaterial = dropSwapEntity.swapDropMap.get(itemMaterial);
                Material dropMaterial = dropSwapMaterial.getDropMaterial();
                Material swapMaterial = dropSwapMaterial.getSwapMaterial();
                float chance = dropSwapMaterial.getSwapChance();
                float roll = new Random().nextFloat();
                int min = dropSwapMaterial.getMinSwap();
                int max = dropSwapMaterial.getMaxSwap();

                // Same rule as the block path. Max 0 keeps the original amount; otherwise the
                // amount runs from min to max - 1, e.g. counts 2 and 5 give 2, 3 or 4.
                int amount = max == 0 ? itemStack.getAmount() : max;
                if (min != max)
                    amount = new Random().nextInt(max - min) + min;

                log.info("SWAP");
                log.info("  dropMaterial: " + dropMaterial);
                log.info("  swapMaterial: " + swapMaterial);
                log.info("  chance: " + chance);
                log.info("  roll: " + roll);
                log.info("  min: " + min);
                log.info("  max: " + max);
                log.info("  amount: " + amount);

                //if chance to swap is true
                if (chance > roll) {
                    //modify the existing itemstack to the new amount and type
                    itemStack.setType(dropSwapMaterial.getSwapMaterial());
                    itemStack.setAmount(amount);
                }
            }

            // check if item is being removed
            if (dropSwapEntity.removeDropMap.containsKey(itemMaterial)) {
                //lookup instructions and attributes
                DropSwapEntity.DropSwapMaterial dropSwapMaterial = dropSwapEntity.removeDropMap.get(itemMaterial);
                Material dropMaterial = dropSwapMaterial.getDropMaterial();
                Material swapMaterial = dropSwapMaterial.getSwapMaterial();
                float chance = dropSwapMaterial.getSwapChance();
                float roll = new Random().nextFloat();

                log.info("REMOVE");
                log.info("  dropMaterial: " + dropMaterial);
                log.info("  swapMaterial: " + swapMaterial);
                log.info("  chance: " + chance);
                log.info("  roll: " + roll);

                //if chance to remove is true set dropped to air, otherwise leave the drop unchanged
                if (chance > roll) {
                    //replace the drop with an air block so nothing appears to drop
                    itemStack.setType(Material.AIR);
                }
            }
        }


        //check for additional item drops. No existing item was actually dropped corresponding to item
        for (Map.Entry<Material, DropSwapEntity.DropSwapMaterial> addEntry : dropSwapEntity.addDropMap.entrySet()) {
            DropSwapEntity.DropSwapMaterial dropSwapMaterial = addEntry.getValue();
            Material dropMaterial = dropSwapMaterial.getDropMaterial();
            Material swapMaterial = dropSwapMaterial.getSwapMaterial();
            float chance = dropSwapMaterial.getSwapChance();
            float roll = new Random().nextFloat();
            int min = dropSwapMaterial.getMinSwap();
            int max = dropSwapMaterial.getMaxSwap();
            // Equal bounds give max. Otherwise the amount runs from min to max - 1, as in the
            // block path.
            int amount = min != max ? new Random().nextInt(max - min) + min : max;

            log.info("ADD");
            log.info("  dropMaterial: " + dropMaterial);
            log.info("  swapMaterial: " + swapMaterial);
            log.info("  chance: " + chance);
            log.info("  roll: " + roll);
            log.info("  min: " + min);
            log.info("  max: " + max);
            log.info("  amount: " + amount);

            //if additional item was indeed rolled
            if (chance > roll) {
                //create a new additional item stack with the swapMaterial and randomized amount
                additionalItemStackList.add(new ItemStack(swapMaterial, amount));
            }
        }


        return additionalItemStackList;
    }


}
