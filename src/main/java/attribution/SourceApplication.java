/*
 * The app that opened this one, and whether it did so through an app link.
 */
package attribution;

public final class SourceApplication {
    public final String callingApplicationPackage;
    public final boolean openedByApplink;

    public SourceApplication(String callingApplicationPackage, boolean openedByApplink) {
        this.callingApplicationPackage = callingApplicationPackage;
        this.openedByApplink = openedByApplink;
    }
}
