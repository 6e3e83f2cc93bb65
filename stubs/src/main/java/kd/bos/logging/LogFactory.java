// Stand-in of the host platform: hands out Logs that write through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new JulLog(Logger.getLogger(clazz.getName()));
    }

    private static final class JulLog implements Log {

        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void info(String message, Object... args) {
            log(Level.INFO, message, args);
        }

        @Override
        public void info(String message, Throwable t) {
            logger.log(Level.INFO, message, t);
        }

        @Override
        public void warn(String message, Object... args) {
            log(Level.WARNING, message, args);
        }

        @Override
        public void error(String message, Object... args) {
            log(Level.SEVERE, message, args);
        }

        @Override
        public void error(String message, Throwable t) {
            logger.log(Level.SEVERE, message, t);
        }

        @Override
        public void error(Throwable t) {
            logger.log(Level.SEVERE, String.valueOf(t), t);
        }

        @Override
        public boolean isErrorEnabled() {
            return logger.isLoggable(Level.SEVERE);
        }

        // A trailing Throwable left over after the placeholders are filled is logged as the cause.
        private void log(Level level, String message, Object... args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            Object[] values = args == null ? new Object[0] : args;
            StringBuilder sb = new StringBuilder();
            int used = 0;
            int from = 0;
            String text = String.valueOf(message);
            int at;
            while ((at = text.indexOf("{}", from)) >= 0 && used < values.length) {
                sb.append(text, from, at).append(values[used++]);
                from = at + 2;
            }
            sb.append(text.substring(from));
            Throwable cause = null;
            if (used < values.length && values[values.length - 1] instanceof Throwable) {
                cause = (Throwable) values[values.length - 1];
            }
            logger.log(level, sb.toString(), cause);
        }
    }
}
