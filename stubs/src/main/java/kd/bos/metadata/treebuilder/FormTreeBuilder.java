// Stand-in of the host platform: builds an entity's property tree from its metadata.
package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.tree.TreeNode;

/**
 * The root is the entity (id = its number); under it the head's fields, then a node per entry (not link
 * entries) holding its fields and its child entries. A node's id is the field key, prefixed by its entry
 * ("billentry.qty") with includeEntryEntityAsKeyPrefix; a basedata field holds its basedata's head fields
 * ("material.number") when the option includes basedata references. Entry nodes left with no field are dropped.
 */
public class FormTreeBuilder {
    public static TreeNode buildDynamicPropertyTree(MainEntityType entityType, PropTreeBuildOption option) {
        TreeNode root = node(entityType.getName(), null, entityType.getDisplayName().getLocaleValue());
        fill(root, entityType, option, entityType.getName());
        return root;
    }

    private static void fill(TreeNode parent, EntityType type, PropTreeBuildOption option, String mainName) {
        boolean head = !(type instanceof EntryType);
        String prefix = head || !option.isIncludeEntryEntityAsKeyPrefix() ? "" : type.getName() + ".";
        boolean fieldsShown = shown(type, option, mainName);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                continue;
            }
            if (fieldsShown && accepted(p, option, head)) {
                TreeNode field = node(prefix + p.getName(), parent.getId(), p.getDisplayName().getLocaleValue());
                if (p instanceof BasedataProp && includeRefs(option)) {
                    MainEntityType ref = EntityMetadataCache.getDataEntityType(((BasedataProp) p).getBaseEntityId());
                    for (IDataEntityProperty rp : ref.getProperties()) {
                        if (!(rp instanceof DynamicCollectionProperty) && accepted(rp, option, true)) {
                            field.addChild(node(field.getId() + "." + rp.getName(), field.getId(), rp.getDisplayName().getLocaleValue()));
                        }
                    }
                }
                parent.addChild(field);
            }
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) p).getItemType() instanceof EntryType
                    && !(((DynamicCollectionProperty) p).getItemType() instanceof LinkEntryType)) {
                EntityType entry = (EntityType) ((DynamicCollectionProperty) p).getItemType();
                if (option instanceof EntityFieldTreeBuildOption && ((EntityFieldTreeBuildOption) option).isOnlyBillHead()) {
                    continue;
                }
                TreeNode node = node(entry.getName(), parent.getId(), entry.getDisplayName().getLocaleValue());
                fill(node, entry, option, mainName);
                if (!node.getChildren().isEmpty()) {
                    parent.addChild(node);
                }
            }
        }
    }

    private static boolean includeRefs(PropTreeBuildOption option) {
        return option instanceof EntityFieldTreeBuildOption && ((EntityFieldTreeBuildOption) option).isIncludeBDRefProp()
                && ((EntityFieldTreeBuildOption) option).getMatchedProperty() == null
                && ((EntityFieldTreeBuildOption) option).getMatchedClassTypes().isEmpty();
    }

    /** Whether the fields of this entity are offered: all, or the current entity with its parents and/or children. */
    private static boolean shown(EntityType type, PropTreeBuildOption option, String mainName) {
        if (!(option instanceof EntityFieldTreeBuildOption)) {
            return true;
        }
        EntityFieldTreeBuildOption o = (EntityFieldTreeBuildOption) option;
        String current = o.getCurrentEntity();
        if (current == null || current.isEmpty()) {
            return true;
        }
        if (current.equals(type.getName())) {
            return true;
        }
        for (Object up = type.getParent(); up instanceof EntityType; up = ((EntityType) up).getParent()) {
            if (current.equals(((EntityType) up).getName())) {
                return o.isIncludeChildEntity();
            }
        }
        EntityType currentType = EntityMetadataCache.getDataEntityType(mainName).getAllEntities().get(current);
        for (Object up = currentType == null ? null : currentType.getParent(); up instanceof EntityType;
                up = ((EntityType) up).getParent()) {
            if (((EntityType) up).getName().equals(type.getName())) {
                return o.isIncludeParentEntity();
            }
        }
        return false;
    }

    private static boolean accepted(IDataEntityProperty p, PropTreeBuildOption option, boolean head) {
        if (p instanceof PKFieldProp) {
            return option.isIncludePKField() && !(option instanceof EntityFieldTreeBuildOption
                    && (((EntityFieldTreeBuildOption) option).getMatchedProperty() != null
                    || !((EntityFieldTreeBuildOption) option).getMatchedClassTypes().isEmpty()
                    && !((EntityFieldTreeBuildOption) option).getMatchedClassTypes().contains(PKFieldProp.class)));
        }
        if (!(option instanceof EntityFieldTreeBuildOption)) {
            return true;
        }
        EntityFieldTreeBuildOption o = (EntityFieldTreeBuildOption) option;
        for (Class<?> invalid : o.getInvalidClassTypes()) {
            if (invalid.isInstance(p)) {
                return false;
            }
        }
        if (o.getMatchedProperty() instanceof BasedataProp) {
            return p instanceof BasedataProp && ((BasedataProp) p).getBaseEntityId()
                    .equals(((BasedataProp) o.getMatchedProperty()).getBaseEntityId());
        }
        return o.getMatchedClassTypes().isEmpty() || o.getMatchedClassTypes().contains(p.getClass());
    }

    private static TreeNode node(String id, String parentId, String text) {
        TreeNode node = new TreeNode();
        node.setId(id);
        node.setParentid(parentId);
        node.setText(text);
        return node;
    }
}
