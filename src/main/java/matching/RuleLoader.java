/*
 * Rule matching is on once DispatchTask's default branch has loaded the rules.
 */
package matching;

public final class RuleLoader {
    public static final RuleLoader INSTANCE = new RuleLoader();
    public static volatile boolean enabled;
}
