// Stand-in of the host platform: the string cache of one open page.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
