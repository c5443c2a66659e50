package model;

// The signed-in user, which the game hands in
public class User {
    /**
     * Starts empty rather than null, and SDKUtils also maps a null back to empty.
     */
    public String uid = "";
}
