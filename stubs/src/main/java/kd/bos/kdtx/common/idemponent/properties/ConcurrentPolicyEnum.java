// Stand-in of the host platform: what a repeated call does while the first one still runs.
package kd.bos.kdtx.common.idemponent.properties;

public enum ConcurrentPolicyEnum {
    QUICK_RETURN
}
