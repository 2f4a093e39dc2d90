// Stand-in for the Paper API: an item's name, lore, model, attributes and stored data.
package org.bukkit.inventory.meta;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private PersistentDataContainer container = new PersistentDataContainer();
    private Multimap<Attribute, AttributeModifier> modifiers = LinkedHashMultimap.create();
    private boolean unbreakable;
    private Component displayName;
    private int customModelData;
    private List<Component> lore;

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    public boolean isUnbreakable() {
        return unbreakable;
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    /**
     * Empty body: the name is dropped, unlike Bukkit, which stores it.
     */
    public void setLocalizedName(String name) {
    }

    public int getCustomModelData() {
        return customModelData;
    }

    /**
     * Null throws here on unboxing, where Paper takes null to clear the model data.
     */
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    public boolean hasAttributeModifiers() {
        return !modifiers.isEmpty();
    }

    /** A copy: the caller may remove modifiers while it walks it. */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers() {
        // With no modifiers this gives an empty map; Paper gives null.
        return LinkedHashMultimap.create(modifiers);
    }

    public Collection<AttributeModifier> getAttributeModifiers(Attribute attribute) {
        return new ArrayList<>(modifiers.get(attribute));
    }

    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        return modifiers.put(attribute, modifier);
    }

    public boolean removeAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        return modifiers.remove(attribute, modifier);
    }

    /** Null when there is none. */
    public List<Component> lore() {
        return lore;
    }

    public void lore(List<Component> lore) {
        this.lore = List.copyOf(lore);
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.container = new PersistentDataContainer(container);
            copy.modifiers = getAttributeModifiers();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
