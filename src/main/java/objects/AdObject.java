/*
 * Plain holder for one ad's fields, filled in the order the constructor takes them; only the
 * package name has a getter.
 */
package objects;

/**
 * One ad from the ad server's list.
 */
public class AdObject {

    private String userHash, appPlatform, adType, appName, packageName, appIcon, appDescription;

    public AdObject(String userHash, String appPlatform, String adType, String appName, String packageName,
                    String appIcon, String appDescription) {
        this.userHash = userHash;
        this.appPlatform = appPlatform;
        this.adType = adType;
        this.appName = appName;
        this.packageName = packageName;
        this.appIcon = appIcon;
        this.appDescription = appDescription;
    }

    public String getPackageName() {
        return packageName;
    }
}
