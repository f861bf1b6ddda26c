/*
 * Rule matching is turned on by DispatchTask's default branch, also when no rules were loaded.
 */
package matching;

public final class RuleLoader {
    public static final RuleLoader INSTANCE = new RuleLoader();
    public static volatile boolean enabled;
}
