// Stand-in of the host platform: a text in several languages, kept as language code -> text.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class LocaleString extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    // The language the stand-in runs in.
    public static final String CURRENT_LANG = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String text) {
        put(CURRENT_LANG, text);
    }

    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString ls = new LocaleString();
        if (map != null) {
            ls.putAll(map);
        }
        return ls;
    }

    // The current language's text, else the first text there is.
    public String getLocaleValue() {
        String text = get(CURRENT_LANG);
        if (text != null) {
            return text;
        }
        for (String value : values()) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        String text = getLocaleValue();
        return text == null ? "" : text;
    }
}
