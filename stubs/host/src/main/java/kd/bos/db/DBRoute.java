package kd.bos.db;

/**
 * Stands in for the host platform's database route. The stand-in keeps all data in one embedded
 * database ({@link kd.bos.host.HostDatabase}), so a route names it whatever its key.
 */
public class DBRoute {

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
