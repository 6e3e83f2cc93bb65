// Stand-in of the host platform: a logger; "{}" placeholders in messages are filled by the args.
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void info(String message, Throwable t);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void error(String message, Throwable t);

    void error(Throwable t);

    boolean isErrorEnabled();
}
