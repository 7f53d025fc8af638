// Stand-in for ManasCore's learned skill (optional mod, not served): the skill it instances.
package io.github.manasmods.manascore.skill.api;

public class ManasSkillInstance {
    private final Object skill;

    public ManasSkillInstance(Object skill) {
        this.skill = skill;
    }

    public Object getSkill() {
        return skill;
    }
}
