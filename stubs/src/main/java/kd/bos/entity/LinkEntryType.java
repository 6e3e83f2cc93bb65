// Stand-in of the host platform: the type of a link entry (the rows that record a row's source rows).
package kd.bos.entity;

public class LinkEntryType extends EntryType {
}
