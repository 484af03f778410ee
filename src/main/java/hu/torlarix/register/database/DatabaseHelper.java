package hu.torlarix.register.database;

import com.orm.SugarRecord;

import hu.torlarix.register.model.User;

/**
 * Keeps the logged-in user in the Sugar ORM database, so a login survives a restart of the app.
 * At most one user is stored at a time.
 */
public class DatabaseHelper {

    private static DatabaseHelper instance;

    private DatabaseHelper() {
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    /**
     * Replaces whatever user was stored before, so the given one is the only row.
     */
    public void insertLoggedInUser(User user) {
        SugarRecord.deleteAll(User.class);
        user.save();
    }

    /**
     * Returns null when nobody is logged in.
     */
    public User readLoggedInUser() {
        return SugarRecord.first(User.class);
    }

    public void removeLoggedInUser() {
        SugarRecord.deleteAll(User.class);
    }
}
