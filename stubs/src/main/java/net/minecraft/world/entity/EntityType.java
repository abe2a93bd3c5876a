// Stand-in for Minecraft's EntityType: only what the mod calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    @FunctionalInterface public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    public static final EntityType<Zombie> f_20501_ = register("zombie", Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F)); // ZOMBIE
    /**
     * Husks are built with the Zombie constructor here, whereas the game gives them their own Husk
     * class.
     */
    public static final EntityType<Zombie> f_20458_ = register("husk", Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F)); // HUSK
    public static final EntityType<Pig> f_20510_ = register("pig", Builder.<Pig>m_20704_(Pig::new, MobCategory.CREATURE).m_20699_(0.9F, 0.9F)); // PIG
    public static final EntityType<ArmorStand> f_20529_ = register("armor_stand", Builder.<ArmorStand>m_20704_(ArmorStand::new, MobCategory.MISC).m_20699_(0.5F, 1.975F)); // ARMOR_STAND
    public static final EntityType<Display.ItemDisplay> f_268643_ = register("item_display", Builder.<Display.ItemDisplay>m_20704_(Display.ItemDisplay::new, MobCategory.MISC).m_20699_(0, 0)); // ITEM_DISPLAY
    public static final EntityType<ItemEntity> f_20461_ = register("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F)); // ITEM
    public static final EntityType<ExperienceOrb> f_20570_ = register("experience_orb", Builder.<ExperienceOrb>m_20704_(ExperienceOrb::new, MobCategory.MISC).m_20699_(0.5F, 0.5F)); // EXPERIENCE_ORB
    /**
     * No type here sets a tracking range or update interval, so every one reports the builder
     * defaults of 5 and 3; in the game each of these types sets its own values, for instance
     * players use 32 and 2 and also cannot be summoned.
     */
    public static final EntityType<Player> f_20532_ = register("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20716_()); // PLAYER

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> b) {
        EntityType<T> t = b.m_20712_(id);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(id), t);
        return t;
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean serialize, fireImmune;
    private final int trackingRange, updateInterval;
    private final String builtId;

    EntityType(Builder<T> b, String id) {
        factory = b.factory; category = b.category; dimensions = b.dimensions; serialize = b.serialize;
        fireImmune = b.fireImmune; trackingRange = b.trackingRange; updateInterval = b.updateInterval; builtId = id;
    }

    @Nullable public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); } // create
    public EntityDimensions m_20680_() { return dimensions; } // getDimensions
    public MobCategory m_20674_() { return category; } // getCategory
    public boolean m_20672_() { return fireImmune; } // fireImmune
    public boolean m_20584_() { return serialize; } // canSerialize
    public int m_20681_() { return trackingRange; } // clientTrackingRange
    public int m_20682_() { return updateInterval; } // updateInterval
    /** getKey: the registry name (else the id it was built with). */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        ResourceLocation k = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return k != null ? k : new ResourceLocation(type.builtId);
    }
    public String m_20675_() { ResourceLocation k = m_20613_(this); return "entity." + k.m_135827_() + "." + k.m_135815_(); } // getDescriptionId
    public ResourceLocation m_20677_() { ResourceLocation k = m_20613_(this); return new ResourceLocation(k.m_135827_(), "entities/" + k.m_135815_()); } // getDefaultLootTable
    @Override public String toString() { return m_20613_(this).toString(); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean serialize = true, fireImmune;
        private int trackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); } // of
        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) { return new Builder<>(null, category); } // createNothing
        public Builder<T> m_20699_(float w, float h) { dimensions = EntityDimensions.m_20395_(w, h); return this; } // sized
        public Builder<T> m_20702_(int r) { trackingRange = r; return this; } // clientTrackingRange
        public Builder<T> m_20717_(int i) { updateInterval = i; return this; } // updateInterval
        public Builder<T> m_20716_() { serialize = false; return this; } // noSave
        public Builder<T> m_20719_() { fireImmune = true; return this; } // fireImmune
        public EntityType<T> m_20712_(String id) { return new EntityType<>(this, id); } // build
    }
}
