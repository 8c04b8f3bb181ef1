// Stand-in for the platform's metadata cache: an entity type for each key.
package kd.bos.entity;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String name) {
        return new MainEntityType(name);
    }
}
