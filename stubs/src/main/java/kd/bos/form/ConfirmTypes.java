// Stand-in of the host platform: kind of a confirm message box.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
