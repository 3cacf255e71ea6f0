/*
 * Record of one saved network: its row id, name, user, password and last-update text, exposed only
 * through getters and never changed after construction.
 */
package objects;

/**
 * One stored WIFI network, as NetworkDao reads it.
 */
public class LoginRecord {

    private int id;
    /**
     * lastUpdate is kept as text; nothing here parses it.
     */
    private String name, user, password, lastUpdate;

    public LoginRecord(int id, String name, String user, String password, String lastUpdate) {
        this.id = id;
        this.name = name;
        this.user = user;
        this.password = password;
        this.lastUpdate = lastUpdate;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }
}
