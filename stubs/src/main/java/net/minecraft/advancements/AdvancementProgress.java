// Stand-in for Minecraft's AdvancementProgress: only what the mod calls.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

/** Which criteria of one advancement a player has. */
public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> done = new HashSet<>();

    public AdvancementProgress(Advancement advancement) { this.advancement = advancement; }

    /** Grants a criterion of the advancement; false if unknown or already granted. */
    public boolean grantProgress(String criterion) {
        return advancement.m_138325_().containsKey(criterion) && done.add(criterion);
    }

    /** Done when every requirement group has a granted criterion. */
    public boolean isDone() {
        for (String[] group : advancement.m_138329_()) {
            boolean any = false;
            for (String c : group) any |= done.contains(c);
            if (!any) return false;
        }
        return true;
    }
}
