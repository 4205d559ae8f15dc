package kd.bos.form;

/**
 * Stands in for the host platform's page cache: text values an open page keeps between its
 * requests, by key.
 */
public interface IPageCache {

    /** The value under the key, or null. */
    String get(String key);

    void put(String key, String value);
}
