// Stand-in for the maker's receiver of "com.torverel.ivorysdk.SEND" broadcasts: passes the named event on to the Ivory event listeners.
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torverel.ivorysdk.core.Ivory_Java;

public final class SendBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra("event");
        if (event != null) Ivory_Java.Instance.Events.Emit(event);
    }
}
