// Stand-in for the package manager's provider list (Robolectric's queryContentProviders gives null): lists the providers of installed packages, so the history scan finds an app's search-suggestion provider.
package stubs;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shadow (use with @Config(shadows = ...)) whose queryContentProviders returns every provider the
 * installed packages declare, as the real package manager does for a null process name.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SearchSuggestPackageManager extends ShadowApplicationPackageManager {
    @Implementation
    protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
        // processName, uid and flags are ignored: the platform would keep only that process's
        // providers when processName is non-null.
        List<ProviderInfo> result = new ArrayList<>();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PROVIDERS)) {
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    result.add(provider);
                }
            }
        }
        return result;
    }
}
