// Stand-in of the host platform: how a conditional-value item is selected (always, or by its condition).
package kd.bos.entity.botp;

public enum CRValByConditionType {
    Default,
    ByCondition
}
