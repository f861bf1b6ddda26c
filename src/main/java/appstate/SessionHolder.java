/*
 * The current app session, restored from preferences by DispatchTask's id 16.
 */
package appstate;

public final class SessionHolder {
    public static volatile SessionRecord currentSession;
}
