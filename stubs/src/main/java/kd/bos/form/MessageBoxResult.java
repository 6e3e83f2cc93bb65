// Stand-in of the host platform: the answer given to a message box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes,
    No
}
