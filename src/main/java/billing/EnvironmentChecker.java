package billing;

// Two switches of the plug-in, on unless the game turns them off
public class EnvironmentChecker {
    /**
     * Both switches start true and change only through writes to the public fields.
     */
    private static EnvironmentChecker instance;

    // The user id goes with the socket URLs
    public boolean allowed = true;
    // The game is told of sign-outs
    public boolean enabled = true;

    public static EnvironmentChecker getInstance() {
        if (instance == null) {
            instance = new EnvironmentChecker();
        }
        return instance;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
