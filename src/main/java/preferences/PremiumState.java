/*
 * Static flag held only in memory, so it is false again at each process start.
 */
package preferences;

/**
 * Whether the premium features are unlocked in this run of the app.
 */
public class PremiumState {
    public static boolean unlocked = false;
}
