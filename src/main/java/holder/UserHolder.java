/*
 * Holds the signed-in user in one shared instance, starting with a User whose uid is empty;
 * setUser replaces it.
 */
package holder;

import model.User;

public class UserHolder {
    private static UserHolder instance;

    private User user = new User();

    public static UserHolder getInstance() {
        if (instance == null) {
            instance = new UserHolder();
        }
        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
