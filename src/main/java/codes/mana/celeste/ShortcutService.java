/*
 * Offers a bindable service whose onBind returns the same LocalBinder instance to every client;
 * LocalBinder declares no members.
 */
package codes.mana.celeste;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class ShortcutService extends Service {
    public final LocalBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
