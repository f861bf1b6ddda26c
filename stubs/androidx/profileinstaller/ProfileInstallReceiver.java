// Stand-in for androidx.profileinstaller's receiver: it installs no profile, and its result code is the broadcast's.
package androidx.profileinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ProfileInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ProfileInstallReceiver", "onReceive(" + intent + ")");
    }
}
