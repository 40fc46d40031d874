/*
 * START COMMAND of the app (not a stand-in): runs the launcher activity under Robolectric with the
 * stand-ins in place. It starts the WI server stand-in (wistub.WiServer) on a free loopback port,
 * saves one account pointing at it (127.0.0.1:<port>, user alice) the way the server list saves
 * accounts, starts MainActivity as on a first start (storage permission held, terms agreed in
 * LawActivity), prints what the main screen shows and saves a picture of it to
 * target/main-screen.png. Then it taps the selected account and prints where the login leads.
 *
 * Run: mvn -B -q test -Dtest=MainScreen -Dsurefire.failIfNoSpecifiedTests=false
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.LawActivity;
import com.huawei.ahdp.MainActivity;
import com.huawei.ahdp.utils.WccCrypter;
import com.huawei.ahdp.wi.ServerListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import wistub.WiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreen {

    @Test
    public void run() throws Exception {
        WiServer wi = new WiServer(new File("stubs/wi-data.json"));
        wi.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            String address = "127.0.0.1:" + wi.getPort();
            WccCrypter.initBusinessKey(app.getFilesDir().getAbsolutePath());
            ServerListAdapter db = new ServerListAdapter(app);
            db.open();
            db.insertData("Stand-in WI", WccCrypter.encrypt(address), WccCrypter.encrypt("alice"),
                    WccCrypter.encrypt("alice-pass"), 1, 0, "", "", 1);
            db.close();
            // A device: storage mounted and granted; this host has no wlan0, so the MAC comes from
            // the one the app caches (ID_MAC).
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            app.getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE).edit()
                    .putString("ID_MAC", "02-00-00-00-00-01").commit();

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent terms = shadowOf(main).getNextStartedActivityForResult().intent;
            LawActivity law = Robolectric.buildActivity(LawActivity.class, terms).setup().get();
            System.out.println("Terms screen: " + ((TextView) law.findViewById(R.id.signup_txt_agreeTerms)).getText()
                    + " -> Agree");
            law.findViewById(R.id.btn_agree).performClick();
            shadowOf(main).receiveResult(terms, shadowOf(law).getResultCode(), shadowOf(law).getResultIntent());
            shadowOf(main).clearNextStartedActivities();
            shadowOf(Looper.getMainLooper()).idle();

            ListView list = main.findViewById(R.id.mylist);
            int selected = list.getFirstVisiblePosition() + 1;
            System.out.println("Main screen (WI stand-in at https://" + address + "):");
            System.out.println("  " + ((TextView) main.findViewById(R.id.ItemTitle)).getText());
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println((i == selected ? "> " : "  ") + "row " + i + ": \"" + list.getItemAtPosition(i) + "\"");
            }
            System.out.println("  buttons: " + ((TextView) main.findViewById(R.id.user_txt)).getText() + ", "
                    + ((TextView) main.findViewById(R.id.settings_txt)).getText());
            File png = new File("target/main-screen.png");
            save(main, png);
            System.out.println("Picture: " + png.getPath());

            list.performItemClick(null, selected, selected);
            Intent next = null;
            for (int i = 0; i < 400 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(main).getNextStartedActivity();
            }
            System.out.println("Tap on the selected account opens: "
                    + (next == null ? "nothing" : next.getComponent().getClassName() + " with "
                    + next.getIntExtra("vmcount", 0) + " desktops and " + next.getIntExtra("appcount", 0) + " apps"));
        } finally {
            wi.stop();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
