// Stand-in of the host platform: the type of an entry (rows under a bill or under another entry).
package kd.bos.entity;

public class EntryType extends EntityType {
}
