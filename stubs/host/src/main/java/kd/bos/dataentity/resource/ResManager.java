package kd.bos.dataentity.resource;

/**
 * Stands in for the host platform's resource (translation) manager: there are no resource files
 * here, so the text given is the text shown.
 */
public class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
