// Stand-in of the host platform: a user-defined function that a formula may call by name.
package kd.bos.entity.function;

public interface BOSUDFunction {
}
