// Stand-in of the host platform: which source and target entries a convert rule links row by row.
package kd.bos.entity.botp;

public class LinkEntityPolicy {
    private String sourceEntryKey;
    private String targetEntryKey;

    public String getSourceEntryKey() {
        return sourceEntryKey;
    }

    public void setSourceEntryKey(String sourceEntryKey) {
        this.sourceEntryKey = sourceEntryKey;
    }

    public String getTargetEntryKey() {
        return targetEntryKey;
    }

    public void setTargetEntryKey(String targetEntryKey) {
        this.targetEntryKey = targetEntryKey;
    }
}
