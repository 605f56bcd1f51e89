// The host's part of the start: runs the app as a phone launches it, against the server stand-in, under Robolectric;
// prints each screen it reaches and saves it as target/screens/NN-Name.png. Run it with: bash stubs/start
package server;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.huashiedu.AppTest;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.activity.MainActivity;
import com.welvatro.huashiedu.activity.SplashActivity;
import com.welvatro.huashiedu.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppStart.Here.class)
public class AppStart {
    private int shots;

    /** The phone's geocoder: it names the place the phone stands at (Beijing, Chaoyang). */
    @Implements(Geocoder.class)
    public static class Here {
        /**
         * Ignores latitude, longitude and max, and always returns this one Beijing address,
         * whereas Android's Geocoder looks up addresses near the given point and returns up to max
         * of them, or none when nothing is found.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("北京市");
            a.setSubLocality("朝阳区");
            a.setAddressLine(0, "北京市朝阳区建国路");
            return Collections.singletonList(a);
        }
    }

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.908);
        fix.setLongitude(116.459);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            show(start);
            SplashActivity splash = AppTest.next(start, SplashActivity.class);
            show(splash);
            ViewPager pager = splash.findViewById(R.id.viewpager_splash);
            for (int i = 1; i < pager.getAdapter().getCount(); i++) pager.setCurrentItem(i);
            show(splash);
            splash.findViewById(R.id.tv_splash_enter).performClick();
            show(AppTest.next(splash, MainActivity.class));
        } finally {
            server.stop();
        }
    }

    /** Waits until the screen has stopped changing (its data and pictures have landed), then prints and saves it. */
    private void show(Activity screen) throws Exception {
        String seen = "";
        for (int same = 0, i = 0; same < 15 && i < 300; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            String now = state(screen.getWindow().getDecorView(), new ArrayList<>()).toString();
            same = now.equals(seen) ? same + 1 : 0;
            seen = now;
        }
        View decor = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        for (String s : state(decor, new ArrayList<>())) if (!s.startsWith("@")) texts.add(s);
        String name = String.format("%02d-%s", ++shots, screen.getClass().getSimpleName());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + ": " + texts.subList(0, Math.min(12, texts.size())) + " -> " + png);
    }

    /** The visible texts, and a mark for each visible picture, in view order. */
    private static List<String> state(View v, List<String> out) {
        if (!v.isShown()) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ImageView) out.add("@" + System.identityHashCode(((ImageView) v).getDrawable()));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) state(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
